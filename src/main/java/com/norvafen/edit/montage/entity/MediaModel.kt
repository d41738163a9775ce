package com.norvafen.edit.montage.entity

import java.io.Serializable

/** A video handed to EditActivity and VediohmpjActivity: its path and its length in milliseconds. */
class MediaModel(var path: String = "", var durationV: Long = 0) : Serializable
