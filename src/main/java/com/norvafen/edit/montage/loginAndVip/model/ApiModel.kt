package com.norvafen.edit.montage.loginAndVip.model

/**
 * The backend's answer for register, login and VIP updates. obj starts as an empty User, so a reply
 * without one can still be read.
 */
class ApiModel {
    var code: Int = 0
    var msg: String = ""
    var obj = User()
}
