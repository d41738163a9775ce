package com.norvafen.edit.montage.loginAndVip.model

/**
 * The VIP price list. isWechatAppPay/isAliAppPay: 0 pays through the H5 page, 1 through the app.
 */
class VipConfigModel {
    var code: Int = 0
    var obj: List<VipGoodsModel> = emptyList()
    var isWechatAppPay: Int = 0
    var isAliAppPay: Int = 0
}
