package com.norvafen.edit.montage.loginAndVip.wechatpay

/**
 * WeChat's user info; errcode is set only when the request failed.
 */
class WechatUserInfo {
    var openid: String = ""
    var nickname: String = ""
    var errcode: String? = null
}
