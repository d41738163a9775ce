/*
 * Shows one of three legal documents in a web view, picked by the integer "type" extra that start
 * puts in the intent. For type 0 it first asks the server for the privacy page address. On a
 * non-200 reply or a failed request it falls back to a bundled asset and records that in
 * useLocalPolicy. Every finished page load goes through onPageFinished, which uses pageType and
 * useLocalPolicy to decide whether applyWebScripts fills text into the page.
 */
package com.norvafen.edit.montage.activity

import android.content.Context
import android.view.View
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.ad.AdConfig2
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.loginAndVip.model.ChannelIdConfig
import com.norvafen.edit.montage.loginAndVip.model.PolicyInfoModel
import com.norvafen.edit.montage.view.ProgressWebView
import org.jetbrains.anko.startActivity
import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.parse.SimpleParser

class PrivacyActivity : BaseActivity() {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * 0 is the privacy policy, 2 the purchase agreement, and any other value the user agreement.
     */
    private var pageType = 0
    /**
     * Set only on the type 0 fallback paths, always before the asset load starts, so
     * onPageFinished already sees true for that page.
     */
    private var useLocalPolicy = false

    class PolicyInfoParser : SimpleParser<PolicyInfoModel>()

    private fun loadPolicyInfo() {
        val activity = this
        showLoading("加载中...")

        val request = RxHttp.postForm("api/getPolicyInfo")
        request.v("umengid", "com.norvafen.edit.montage")
        request.v("channelId", ChannelIdConfig.getValue())

        /**
         * RxLife.toMain delivers the result on the main thread and binds the subscription to this
         * activity's lifecycle.
         */
        request.asParser(PolicyInfoParser())
            .to(RxLife.toMain(this))
            .subscribe(
                { model -> onPolicyLoaded(activity, model) },
                { error -> onPolicyError(activity, error) }
            )
    }

    private fun onPolicyLoaded(activity: PrivacyActivity, model: PolicyInfoModel) {
        activity.hideLoading()
        println("onNext: $model")
        // On 200 the page URL is the server base + "m/" + pageUrl; for example, a pageUrl of
        // "p.html" gives the server base followed by "m/p.html".
        if (model.code == 200) {
            (activity.findCachedView(R.id.webView) as ProgressWebView).loadUrl(App.getServer() + "m/" + model.obj.pageUrl)
        } else {
            activity.useLocalPolicy = true
            (activity.findCachedView(R.id.webView) as ProgressWebView).loadUrl("file:///android_asset/privacy_policy.html")
        }
    }

    /**
     * Any request or parse failure ends on the same bundled asset as a non-200 reply, with the
     * loading indicator hidden first.
     */
    private fun onPolicyError(activity: PrivacyActivity, error: Throwable) {
        activity.hideLoading()
        activity.useLocalPolicy = true
        error.printStackTrace()
        println("onError: ${Unit}")
        (activity.findCachedView(R.id.webView) as ProgressWebView).loadUrl("file:///android_asset/privacy_policy.html")
    }

    private fun onBackClick(activity: PrivacyActivity, view: View) {
        activity.finish()
    }

    // The remote privacy page is used as is; only local pages get the scripts applied
    private fun onPageFinished(activity: PrivacyActivity) {
        if (activity.pageType == 0) {
            if (activity.useLocalPolicy) {
                activity.applyWebScripts()
            }
        } else {
            // Types other than 0 always show bundled assets, so they always get the scripts.
            activity.applyWebScripts()
        }
    }

    /**
     * Calls page-side JavaScript functions by name with the text inside single quotes, in this
     * order: company, app name, VIP text, then the two conditional lines. Each result goes to a
     * handler with an empty body, so the returned values are not used.
     */
    private fun applyWebScripts() {
        val activity = this
        (activity.findCachedView(R.id.webView) as ProgressWebView)
            .evaluateJavascript("setCompany('${getString(com.norvafen.edit.montage.R.string.app_default_name)}')") { value ->
                activity.onCompanyScript(value)
            }

        (activity.findCachedView(R.id.webView) as ProgressWebView)
            .evaluateJavascript("textModify('${getString(R.string.app_name)}')") { value ->
                activity.onAppNameScript(value)
            }

        (activity.findCachedView(R.id.webView) as ProgressWebView)
            .evaluateJavascript("setVipContent('视频制作，全能视频工具，无广告打扰')") { value ->
                activity.onVipScript(value)
            }

        // The notice line is sent only when AdConfig2.opNoticeState() returns true.
        val noticeEnabled = AdConfig2.opNoticeState()
        if (noticeEnabled) {
            (activity.findCachedView(R.id.webView) as ProgressWebView)
                .evaluateJavascript("setNotice('6.若您不想接受个性化广告服务，您可以在【我的-个性化推荐】进行关闭管理。若您选择关闭，您看到的广告数量不会减少，但本产品将不再向您展示个性化广告，您看到的广告将可能与您的偏好相关度降低')") { value ->
                    activity.onNoticeScript(value)
                }
        }

        // The contact line is sent only when the app_umeng_channel string matches one fixed
        // channel value.
        if ("xiaomi" == activity.getString(com.norvafen.edit.montage.R.string.app_umeng_channel)) {
            (activity.findCachedView(R.id.webView) as ProgressWebView)
                .evaluateJavascript("setQQ('或者添加QQ：123456789与我们取得联系。')") { value ->
                    activity.onQqScript(value)
                }
        }
    }

    companion object {
        @JvmStatic
        fun start(context: Context?, type: Int) {
            context?.startActivity<PrivacyActivity>(
                "type" to type
            )
        }
    }

    /**
     * The page-finished listener is set before any load starts, so the first load already reaches
     * onPageFinished.
     */
    override fun init() {
        val activity = this
        (activity.findCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton()
            .setOnClickListener { view -> activity.onBackClick(activity, view) }

        // A missing extra gives 0, making the privacy policy the default.
        pageType = activity.intent.getIntExtra("type", 0)

        (activity.findCachedView(R.id.webView) as ProgressWebView).getSettings()
            .setDefaultTextEncodingName("UTF-8")

        (activity.findCachedView(R.id.webView) as ProgressWebView)
            .setOnPageFinishedListener { activity.onPageFinished(activity) }

        when (pageType) {
            0 -> {
                (activity.findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("隐私政策")
                loadPolicyInfo()
            }
            2 -> {
                (activity.findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("购买协议")
                (activity.findCachedView(R.id.webView) as ProgressWebView)
                    .loadUrl("file:///android_asset/vip.html")
            }
            else -> {
                (activity.findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("用户协议")
                (activity.findCachedView(R.id.webView) as ProgressWebView)
                    .loadUrl("file:///android_asset/user_agreement.html")
            }
        }
    }

    private fun onCompanyScript(s1: String?) {
    }

    private fun onAppNameScript(s1: String?) {
    }

    private fun onVipScript(s1: String?) {
    }

    private fun onNoticeScript(s1: String?) {
    }

    private fun onQqScript(s1: String?) {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_privacy
    }

    /**
     * Returns the memoized view, or looks it up and stores it. A null result is not stored, so the
     * lookup repeats on later calls.
     */
    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }
}
