package com.norvafen.edit.montage.loginAndVip.model

/**
 * The SMS service's answer: obj is the code that was sent, desc the reason of a failure.
 */
class CodeLoginModel {
    var code: Int = 0
    var msg: String = ""
    var desc: String = ""
    var obj: String = ""
}
