package com.norvafen.edit.montage.loginAndVip.model

import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R

/** The release channel that the server's per-channel answers (the privacy page) are keyed by. */
object ChannelIdConfig {
    @JvmStatic
    fun getValue(): String = App.getContext().getString(R.string.app_umeng_channel)
}
