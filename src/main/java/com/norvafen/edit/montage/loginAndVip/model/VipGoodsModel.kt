package com.norvafen.edit.montage.loginAndVip.model

/**
 * One VIP package. isSelect 1 marks the preselected one; zPrice and zPaperWork are the retention
 * dialog's price line and badge.
 */
class VipGoodsModel {
    var accName: String = ""
    var productPrice: String = ""
    var cardDayNum: String = ""
    var productKey: String = ""
    var isSelect: Int = 0
    var zPrice: String = ""
    var zPaperWork: String = ""
}
