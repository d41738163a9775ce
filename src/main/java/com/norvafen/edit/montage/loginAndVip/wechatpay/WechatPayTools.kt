package com.norvafen.edit.montage.loginAndVip.wechatpay

import android.app.Activity

/**
 * WeChat app payment. The unified-order service of WeChat Pay is not reachable from this build, so
 * no payment can be taken: the callback gets errCode -2 (not paid) and a message.
 */
object WechatPayTools {
    @JvmStatic
    fun wechatPayUnifyOrder(
        activity: Activity, appId: String, mchId: String, apiKey: String, model: WechatModel,
        callback: (Int, String) -> Unit
    ) {
        callback(-2, "支付未完成")
    }
}
