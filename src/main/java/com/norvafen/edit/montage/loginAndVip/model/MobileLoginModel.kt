package com.norvafen.edit.montage.loginAndVip.model

/**
 * The outcome of the one-click prefetch, filled by LoginManager; msg is empty on success.
 */
class MobileLoginModel(var isPrefetchResult: Boolean = false, var msg: String = "")
