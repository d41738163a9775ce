package com.norvafen.edit.montage.loginAndVip.model

/**
 * The VIP promo card; no imageUrl means no promo.
 */
class VipCardConfigModel {
    var code: Int = 0
    var obj = Obj()

    class Obj {
        var imageUrl: String? = null
    }
}
