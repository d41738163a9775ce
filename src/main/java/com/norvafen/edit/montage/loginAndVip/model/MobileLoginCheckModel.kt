package com.norvafen.edit.montage.loginAndVip.model

/**
 * The one-click check's answer; data.phone is the verified number when code is 200.
 */
class MobileLoginCheckModel {
    var code: Int = 0
    var msg: String = ""
    var data = Data()

    class Data {
        var phone: String = ""
    }
}
