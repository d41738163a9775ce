/*
 * Shows an order's payment page and tells the caller, once the user leaves, whether the order was
 * paid. createIntent packs the page URL and pay type as extras, and init reads them back to title
 * the bar and load the page. handleBackPress, also reached from the top bar's back button, takes
 * the order code from the URL's query, asks the order-status service, and ends the page through
 * finishWith.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.view.ProgressWebView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * The payment page of an order in a WebView. Leaving it asks the payment service whether the order
 * is paid: RESULT_OK if so, else RESULT_CANCELED.
 */
class H5PayActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.activity_h5_pay

    override fun hasTopBar(): Boolean = true

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        // Any payType other than "alipay" gets the WeChat title.
        topBar.setTitle(if (intent.getStringExtra("payType") == "alipay") "支付宝支付" else "微信支付")
        topBar.addLeftBackImageButton().setOnClickListener { handleBackPress() }
        findViewById<ProgressWebView>(R.id.webView).loadUrl(intent.getStringExtra("url")!!)
    }

    override fun handleBackPress() {
        val code = Uri.parse(intent.getStringExtra("url")).getQueryParameter("code")
        showLoading("正在查询支付结果...")
        // The reply is read as a map, and only a paid value of exactly Boolean true counts as
        // paid; a failed request also ends as not paid.
        RxHttp.get("m/orderApi/status?code=$code").asClass(Map::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ finishWith(it["paid"] == true) }, { finishWith(false) })
    }

    private fun finishWith(paid: Boolean) {
        setResult(if (paid) RESULT_OK else RESULT_CANCELED)
        finish()
    }

    companion object {
        @JvmStatic
        fun createIntent(context: Context, url: String, payType: String): Intent =
            Intent(context, H5PayActivity::class.java).putExtra("url", url).putExtra("payType", payType)
    }
}
