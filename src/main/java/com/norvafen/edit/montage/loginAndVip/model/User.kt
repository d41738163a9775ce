package com.norvafen.edit.montage.loginAndVip.model

/**
 * The signed-in user as the backend sends it. password is filled in by the app with the token it
 * sent; isOpenVipFaild marks a VIP granted locally after the server could not confirm the order.
 */
class User {
    var id: Int = 0
    var username: String = ""
    var password: String = ""
    var nickName: String = ""
    var loginType: String = ""
    var isVip: Int = 0
    var vipType: String? = null
    var orderNo: String? = null
    var isOpenVipFaild: Boolean = false
}
