package com.norvafen.edit.montage.common.alipay

import android.app.Activity

/**
 * Alipay app payment. The Alipay SDK is not part of this build, so no payment can be taken: pay
 * answers status "6001" (not paid, cancelled) to the callback (status, result, memo).
 */
class AliPay {
    class Builder(private val activity: Activity) {
        private var callback: ((String, String, String) -> Unit)? = null

        /** The signed order string; without the SDK there is nothing to hand it to. */
        fun setPayParam(param: String) = this

        fun setPayCallback(callback: (String, String, String) -> Unit) = apply { this.callback = callback }

        /** Nothing is waited for, so there is no loading to show. */
        fun setShowLoading(show: Boolean) = this

        fun pay() {
            activity.runOnUiThread { callback?.invoke("6001", "", "支付未完成") }
        }
    }
}
