package com.norvafen.edit.montage.loginAndVip.wechatpay

/**
 * WeChat's OAuth access-token answer.
 */
class WechatLoginModel {
    var openid: String = ""
    var access_token: String = ""
}
