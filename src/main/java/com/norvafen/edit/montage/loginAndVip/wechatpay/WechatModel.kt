package com.norvafen.edit.montage.loginAndVip.wechatpay

/**
 * One WeChat app-pay order: trade number, price in fen, description, package name and notify URL.
 */
class WechatModel(
    val outTradeNo: String,
    val totalFee: String,
    val body: String,
    val packageName: String,
    val notifyUrl: String
)
