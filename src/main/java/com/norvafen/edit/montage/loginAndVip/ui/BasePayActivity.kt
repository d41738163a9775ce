/*
 * Runs the VIP purchase flow that subclass screens share. It loads the price list from
 * VipConfigCache or the queryVipPriceByKey endpoint, picks a default product, then calls the
 * subclass hooks onVipGoodsReady and loadVipData. When a subclass calls startPay, a coupon may
 * lower the price, and the order goes to an H5 page, Alipay or WeChat. A reported success leads to
 * updateVipOrder, which informs the server and retries with a shared counter. H5 results come back
 * through payResultLauncher and EventBus user events. getPageType decides most branches, and init
 * must run first because it creates spUtils and the launcher that later calls need.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.content.Intent
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.common.alipay.AliPay
import com.norvafen.edit.montage.common.alipay.PayOrderUtils
import com.norvafen.edit.montage.activity.MainActivity
import com.norvafen.edit.montage.ad.AdConfig
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.entity.event.EventBusBean
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.loginAndVip.model.CouponModel
import com.norvafen.edit.montage.loginAndVip.model.User
import com.norvafen.edit.montage.loginAndVip.model.UserEvent
import com.norvafen.edit.montage.loginAndVip.model.UserRefreshEvent
import com.norvafen.edit.montage.loginAndVip.model.VipConfigModel
import com.norvafen.edit.montage.loginAndVip.model.VipGoodsModel
import com.norvafen.edit.montage.loginAndVip.wechatpay.WechatModel
import com.norvafen.edit.montage.loginAndVip.wechatpay.WechatPayTools
import com.norvafen.edit.montage.util.SpanUtils
import com.norvafen.edit.montage.util.DecimalUtils
import com.norvafen.edit.montage.util.SpUtils
import com.norvafen.edit.montage.util.ToastUtils
import com.norvafen.edit.montage.util.VipConfigCache
import com.norvafen.edit.montage.view.CommonTipsDialog
import com.norvafen.edit.montage.view.ProgressLoadingDialog

import io.reactivex.rxjava3.functions.Consumer

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import com.norvafen.edit.montage.R

import com.rxjava.rxlife.RxLife

import rxhttp.wrapper.param.RxHttp
import rxhttp.wrapper.param.RxHttpFormParam

abstract class BasePayActivity : BaseActivity() {
    /**
     * 倒计时结束
     */
    open fun onCountdownEnd() {}

    /**
     * Each type value is compared against getPageType(). Dialog types (3 and 4) switch messages to
     * toasts and use payDialog, and type 1 returns to MainActivity instead of finishing with a
     * result.
     */
    enum class PageTypeEnum(val type: Int) {
        PAGE_TYPE_NEW_USER_VIP(1), // 新人欢迎页专属
        PAGE_TYPE_VIP(2), // 会员页
        PAGE_TYPE_DIALOG_VIP(3), // vip 弹窗
        PAGE_TYPE_DIALOG_RETENTION_VIP(4) // 挽留弹窗
    }

    /**
     * Created only on dialog pages by showLoadingDialog. dismissLoading closes it together with
     * the base loading view, so either kind of loading can be dismissed without knowing which one
     * is showing.
     */
    private var payDialog: ProgressLoadingDialog? = null
    private lateinit var payResultLauncher: ActivityResultLauncher<Intent>
    /**
     * Both app-pay flags are copied from the loaded VipConfigModel in handleVipConfig and read by
     * startPay to choose between the H5 path and the app SDK.
     */
    private var isWechatAppPay = 0 // 0 : H5支付   1:微信官方app
    private var isAliAppPay = 0 // 0 : H5支付   1:支付宝官方app
    protected lateinit var spUtils: SpUtils
    /**
     * Set by handleVipConfig and possibly replaced by subclasses. updateVipOrder and the retry
     * fallbacks read productKey from it, so it should still point at the product that was paid
     * for.
     */
    protected var selectedGoods: VipGoodsModel? = null
    private val vipGoodsList: ArrayList<VipGoodsModel> = ArrayList()
    /**
     * Overwritten by startH5Pay and sent both in the URL and to H5PayActivity.
     */
    private var payType: String = "wxpay"
    protected var couponFlag: Boolean = false
    /**
     * Shared by onPayError and onQueryResult, so network errors and non-200 replies draw from one
     * budget. startWechatPay resets it to 3 for each new payment.
     */
    private var retryCount = 3 // 最大重试次数
    /**
     * Read once in init from the same key that saveTime writes. calcRemainderTime uses it when id
     * is 1.
     */
    private var activityStartTime: Long = 0L
    private var priceKey: String = ""

    protected abstract fun getPageType(): Int
    protected abstract fun initPageView()
    protected abstract fun loadVipData(outTradeNo: Int)

    protected abstract fun getTipsView(): View

    /**
     * 保存指定 key 的时间戳到本地存储
     * @param key 要保存的键名
     */
    private fun saveTime(key: String) {
        val currentTime = System.currentTimeMillis()
        spUtils.putLong(key, currentTime)
    }

    open fun onVipGoodsReady() {
        // 子类可以在此处添加定制逻辑
    }

    open fun onNetError(outTradeNo: Int) {
        // 子类可以在此处添加定制逻辑
    }

    open fun onDataError(outTradeNo: Int) {
        // 子类可以在此处添加定制逻辑
    }

    /**
     * 获取当前使用的优惠券信息
     * @return 优惠券对象，如果没有则返回null
     */
    open fun getCurrentCoupon(): CouponModel? {
        return null
    }

    /**
     * The order matters here: spUtils must exist before activityStartTime is read. The result
     * launcher must be registered before the activity is started, and startH5Pay uses this
     * lateinit launcher, so it must be created here.
     */
    override fun init() {
        registerEventBus()
        spUtils = SpUtils(mContext, "sp_name_constant")
        activityStartTime = spUtils.getLong("key_activity_start_time", 0L)
        initPageView()
        payResultLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onPayActivityResult(result) }
        
        // 检查是否有缓存的VIP配置数据
        val cachedConfig = VipConfigCache.getVipConfig()
        // Cached goods are reused only on the VIP dialog page, and only if the cached list is
        // non-empty. Every other page, or an empty cache, falls through to a fresh load.
        if (cachedConfig != null && getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type && cachedConfig.obj!=null && cachedConfig.obj!!.isNotEmpty()) {
            // 使用缓存的VIP数据
             vipGoodsList.clear()
             vipGoodsList.addAll(cachedConfig.obj!!)
             handleVipConfig(cachedConfig)
              return
        }
        // 判断是否为挽留弹窗
        if (getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type) {
            // The retention dialog skips the price query entirely, so vipGoodsList stays as loaded
            // so far and the subclass gets outTradeNo 10000 rather than 10002.
            loadVipData(10000)
        } else {
            queryVipPrice()
        }
    }

    /**
     * 获取商品价格
     *
     * @return 商品价格
     */
    protected fun getProductPrice(): String {
        // Goods are matched by accName against the current list. With no selection or no match the
        // result stays "0", and startPay rejects "0" as a failed load.
        var price = "0"
        val size = vipGoodsList.size
        for (i in 0..<size) {
            val temp = vipGoodsList[i]
            if (TextUtils.equals(selectedGoods?.accName, temp.accName)) {
                price = temp.productPrice
                break
            }
        }
        return price
    }

    /**
     * 查询会员价格
     */
    protected fun queryVipPrice(needShowLoading: Boolean = true) {
        if (needShowLoading) {
            showLoadingDialog()
        }

        // RxLife.toMain delivers both callbacks on the main thread and ties the subscription to
        // this activity's lifecycle.
        val r = RxHttp.postForm("api/queryVipPriceByKey")
        r.v("key", priceKey)
        r.v("userId", UserManager.getInstance().getUserId())
        r.v("isNewOld", 1)
        r.v("bullet", "welcome_page")
        r.asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { vipPriceModel: VipConfigModel -> this.isVipPriceSuccess(vipPriceModel) },
                Consumer { throwable: Throwable -> this.isVipPriceError(throwable) })
    }

    /**
     * A network failure closes loading, shows the fail dialog, then passes 10002 to the subclass
     * hook.
     */
    private fun isVipPriceError(throwable: Throwable) {
        dismissLoading()
        showLoadFailDialog()
        onNetError(10002)
    }

    private fun dismissLoading(){
        payDialog?.dismiss()
        hideLoading()
    }

    /**
     * A reply with a code other than 200 is treated like a network failure, except that
     * onDataError is called instead of onNetError.
     */
    private fun isVipPriceSuccess(model: VipConfigModel) {
        if (model.code == 200) {
            handleVipConfig(model)
        } else {
            showLoadFailDialog()
            onDataError(10002)
        }
        dismissLoading()
    }

    private fun handleVipConfig(model: VipConfigModel){
        // The reply is cached before it is checked, so the next VIP dialog can open without a
        // request.
        VipConfigCache.saveVipConfig(model)
        isWechatAppPay = model.isWechatAppPay
        isAliAppPay = model.isAliAppPay
        vipGoodsList.clear()
        vipGoodsList.addAll(model.obj)
        if (vipGoodsList.isEmpty()) {
            showLoadFailDialog()
        } else {
            // The loop does not break, so the last product flagged isSelect == 1 wins. For
            // example, if items 0 and 2 are both flagged, item 2 is selected. If none is flagged,
            // an earlier selectedGoods is kept, and only a null one falls back to the first item.
            for (i in vipGoodsList.indices) {
                if (vipGoodsList[i].isSelect == 1) {
                    selectedGoods = vipGoodsList[i]
                }
            }
            if (selectedGoods == null) {
                selectedGoods = vipGoodsList[0]  // 默认第一个
            }
            onVipGoodsReady()
            loadVipData(10002)
        }
    }

    /**
     * 显示加载中
     */
    private fun showLoadingDialog(loadingStr: String = "", isCancelable: Boolean = false) {
        // Dialog pages get their own ProgressLoadingDialog because the base loading view is used
        // on full pages. Both are closed by dismissLoading.
        if (isDialogPage()) {
            payDialog = ProgressLoadingDialog(mContext, loadingStr, isCancelable)
            payDialog!!.show()
        } else {
            if (isCancelable) {
                showCancelableLoading(loadingStr)
            } else {
                showLoading(loadingStr)
            }
        }
    }

    /**
     * 显示加载失败弹窗
     */
    private fun showLoadFailDialog() {
        // The new-user page never shows the retry dialog. Any load failure there sends the user on
        // to MainActivity.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_NEW_USER_VIP.type) {
            this.gotoMainActivity()
            return
        }
        CommonTipsDialog.showDialog(mContext, content = "会员数据加载失败",
            rightText = "", listener = object : CommonTipsDialog.TipListener {
                override fun doLeftEvent(dialog: CommonTipsDialog) {
                    finish()
                }

                // The right button re-runs the price query with loading shown, so the whole load
                // path starts again.
                override fun doRightEvent(dialog: CommonTipsDialog) {
                    this@BasePayActivity.queryVipPrice()
                }
            }
        )
    }

    /**
     * 调用支付宝支付
     */
    private fun startAliPay(aliPrice: Double,selectGoods: VipGoodsModel?) {
        val code: String = generateOutTradeNo()
        if (TextUtils.isEmpty(code)) {
            this.finish()
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            return
        }

        // 订单标题
        val title = getString(R.string.app_name) + '-' + selectGoods?.accName
        val body: String = ""
        // 订单价格
        val price: String = aliPrice.toString()

        // The order title combines the app name and accName. The price is the Double's string
        // form, so 30.0 is sent as "30.0".
        val mPayOrderInfo = PayOrderUtils.buildOrderParamMap(
            body, true, App.getContext().packageName,
            price, title, code
        )

        // param（含参数）的完整订单信息
        val payParam = (PayOrderUtils.buildOrderParam(mPayOrderInfo) + "&"
                + PayOrderUtils.getSign(
            mPayOrderInfo,
            "",
            true
        ))

        showLoadingDialog("正在支付，请稍后...")
        val builder = AliPay.Builder(this@BasePayActivity)
        builder.setPayParam(payParam)
        // Only status "9000" is treated as paid and moves on to updateVipOrder with the same order
        // code. Every other status closes loading and shows a warning.
        builder.setPayCallback { status, _, _ ->
            if (status == "9000") {
                updateVipOrder(code)
            } else if (status == "6001") {
                dismissLoading()
                showWarning("")
            } else {
                dismissLoading()
                showWarning("")
            }
        }
        builder.setShowLoading(true)
        builder.pay()
    }

    /**
     * 启动H5支付
     */
    private fun startH5Pay(price: String, type: String = "wxpay", selectGoods: VipGoodsModel? = selectedGoods) {
        payType = type
        val outTradeNo: String = generateOutTradeNo()
        val title: String = selectGoods?.accName + "-" + getString(R.string.app_name)
        // An empty cardDayNum is sent as 0. Otherwise its text goes into the vipTimes parameter as
        // is.
        val vipTimes: Any? =
            if (TextUtils.isEmpty(selectGoods?.cardDayNum)) 0 else selectGoods?.cardDayNum

        val userInfo = UserManager.getInstance().getUser()
        
        // The values are joined into the query string as they are, without URL encoding.
        val url = (App.getServer() + "m/orderApi/view?code=" + outTradeNo +
                "&amount=" + price +
                "&name=" + title +
                "&remark=" + title +
                "" + selectGoods?.productKey +
                "&vipTimes=" + vipTimes +
                "&username=" + userInfo.username +
                "&userid=" + userInfo.id +
                "&type=" + payType)

        // 使用新的Activity Result API
        val intent = H5PayActivity.createIntent(mContext, url, payType)
        // The payment page's result comes back in onPayActivityResult.
        payResultLauncher.launch(intent)
    }

    /**
     * 启动微信支付
     *
     * @param selectGoods 产品
     * @param wechatPrice 微信支付价格
     */
    private fun startWechatPay(wechatPrice: Double, selectGoods: VipGoodsModel?) {
        val code: String = generateOutTradeNo()
        if (TextUtils.isEmpty(code)) {
            Toast.makeText(this, "", Toast.LENGTH_SHORT).show()
            this.finish()
            return
        }

        // Without a selected product no WeChat order can be built. In that case the activity shows
        // a message and closes instead of paying.
        val wechatModel = if (selectGoods != null) WechatModel(
            code,
            wechatPrice.toString(),
            selectGoods.accName + "-" + getString(R.string.app_name),
            packageName,
            "https://www.baidu.com/"
        ) else null

        if (wechatModel == null) {
            Toast.makeText(this, "会员信息获取失败", Toast.LENGTH_SHORT).show()
            this.finish()
            return
        }

        showLoadingDialog("正在支付，请稍后...")
        // Each new payment starts with a full retry budget for the later updateVipOrder calls.
        retryCount = 3

        // 发起支付请求
        WechatPayTools.wechatPayUnifyOrder(
            this@BasePayActivity,
            "",
            "",
            "",
            wechatModel
        ) { errCode: Int, message: String ->
            this@BasePayActivity.runOnUiThread {
                // The callback is moved onto the UI thread, so dialogs and tips are touched on the
                // main thread whatever thread the SDK reports from.
                onWechatPayResult(
                    errCode,
                    code, message
                )
            }
        }
    }

    /**
     * 微信支付结果回调
     */
    private fun onWechatPayResult(errcode: Int, code: String, message: String) {
        // An errcode of 0 is the only value that leads to updating the VIP order. Any other code
        // shows the SDK's message.
        if (errcode == 0) {
            updateVipOrder(code)
        } else {
            dismissLoading()
            showError(message)
        }
    }

    /**
     * VIP开通成功处理
     */
    private fun onVipOpenSuccess(datas: User) {
        // On the new-user page, the 1050 ms post on the tips view leaves time for the success tip
        // to show before switching to MainActivity. Other pages return RESULT_OK to their caller
        // straight away. Both branches save the user and turn off insert ads.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_NEW_USER_VIP.type) {
            showSuccess("免费试用领取成功")
            UserManager.getInstance().saveUser(datas)
            AdConfig.isShowInsert = false
            getTipsView().postDelayed(
                { this@BasePayActivity.jumpToMainAfterDelay() }, 1050
            )
        } else {
            // 通用
            showSuccess("会员开通成功")
            UserManager.getInstance().saveUser(datas)
            AdConfig.isShowInsert = false
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * 生成订单号
     */
    private fun generateOutTradeNo(): String {
        // 四位随机数
        val randomNumber = ((Math.random() * 9 + 1) * 1000).toInt()

        // The random part always has four digits: Math.random() falls in [0,1), so (r*9+1)*1000
        // falls in [1000,10000). For example, r = 0.5 gives 5.5*1000, which is 5500. The
        // millisecond timestamp comes first, then this number, then the text of a string resource.
        return System.currentTimeMillis().toString() + "_" + randomNumber + "_" + getString(
            2131820583
        )
    }

    /**
     * 跳转主页
     */
    private fun jumpToMainAfterDelay() {
        gotoMainActivity()
    }

    /**
     * 更新会员状态
     */
    protected fun updateVipOrder(outTradeNo: String) {
        var r: RxHttpFormParam? = null

        // The new-user page calls a different endpoint with fixed vipType 8, vipTimes 1 and
        // orderNo "welcome_page". outTradeNo is still passed to the callbacks so that retries
        // reuse it.
        if (getPageType() == PageTypeEnum.PAGE_TYPE_NEW_USER_VIP.type) {
            // 【欢迎页专属】
            r = RxHttp.postForm("api/login/updateVipTimes")
            r.v("appid", "")
            r.v("username", UserManager.getInstance().getUser().username)
            r.v("", UserManager.getInstance().getUser().password)
            r.v("vipType", 8)
            r.v("vipTimes", 1)
            r.v("orderNo", "welcome_page")
        } else {
            // 【会员页，公共接口】
            r = RxHttp.postForm("api/updateVip")
            r.v("appid", "")
            r.v("username", UserManager.getInstance().getUser().username)
            r.v("", UserManager.getInstance().getUser().password)
            // For normal pages the server is told which product was bought through
            // selectedGoods.productKey, together with the generated order number.
            r.v("vipType", selectedGoods?.productKey)
            r.v("orderNo", outTradeNo)
        }

        // A reply goes to onQueryResult and a transport error goes to onPayError. Both share
        // retryCount.
        r.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model: ApiModel -> this.onQueryResult(outTradeNo, model) },
                Consumer { throwable: Throwable -> this.onPayError(outTradeNo, throwable) })
    }

    protected fun gotoMainActivity() {
        startActivity<MainActivity>()
        finish()
    }

    /**
     * 未开启广告时是否选中了 productKey 为 "11" 的商品
     */
    protected fun isSpecialGoodsSelected(): Boolean {
        if (!AdConfig.isShowAd()) {
            if (TextUtils.equals(selectedGoods?.productKey, "11")) {
                return true
            }
        }
        return false
    }

    /**
     * 是否为弹窗页面
     */
    private fun isDialogPage(): Boolean {
        // Both dialog types count as dialog pages. This check picks toasts over tips and payDialog
        // over the base loading view.
        return getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_VIP.type || getPageType() == PageTypeEnum.PAGE_TYPE_DIALOG_RETENTION_VIP.type
    }

    private fun onPayError(outTradeNo: String, throwable: Throwable?) {
        dismissLoading()
        // With retryCount at 3 a failure retries up to three times, 1000 ms apart, so
        // updateVipOrder runs at most four times per payment. The delay is posted on the tips
        // view, so it needs that view to exist.
        if (retryCount > 0) {
            retryCount--
            getTipsView().postDelayed(
                { retryQueryOrder(outTradeNo) }, 1000
            )
        } else {
            dismissLoading()
            // When retries run out, the locally stored user is marked VIP with the paid product
            // and order number. isOpenVipFaild is set to true, and the user is saved through the
            // normal success path.
            val datas = UserManager.getInstance().getUser()
            datas.isVip = 1
            datas.vipType = selectedGoods?.productKey
            datas.orderNo = outTradeNo
            // 标记会员开通失败
            datas.isOpenVipFaild = true
            onVipOpenSuccess(datas)
        }
    }

    private fun retryQueryOrder(outTradeNo: String) {
        updateVipOrder(outTradeNo)
    }

    private fun onQueryResult(outTradeNo: String, model: ApiModel) {
        dismissLoading()
        if (model.code == 200) {
            // The stored password is copied onto the returned user before onVipOpenSuccess saves
            // it.
            val datas = model.obj
            datas.password = UserManager.getInstance().getUser().password
            onVipOpenSuccess(datas)
        } else {
            // A code other than 200 uses the same retry budget and 1000 ms delay as a network
            // error.
            if (retryCount > 0) {
                retryCount--
                getTipsView().postDelayed(
                    { this@BasePayActivity.retryUpdateVip(outTradeNo) }, 1000
                )
            } else {
                dismissLoading()
                // This fallback matches onPayError: the local user is marked VIP with
                // isOpenVipFaild set, then saved through onVipOpenSuccess.
                val datas = UserManager.getInstance().getUser()
                datas.isVip = 1
                datas.vipType = selectedGoods?.productKey
                datas.orderNo = outTradeNo
                // 标记会员开通失败
                datas.isOpenVipFaild = true
                onVipOpenSuccess(datas)
            }
        }
    }

    private fun retryUpdateVip(outTradeNo: String) {
        updateVipOrder(outTradeNo)
    }

    private fun onPayActivityResult(result: ActivityResult) {
        // Only RESULT_OK triggers a user refresh. The loading shown here is closed by
        // doUserRefreshEvent, and doUserEvent handles the switch to VIP.
        if (result.resultCode == RESULT_OK) {
            showLoadingDialog()
            // H5支付成功，更新会员信息
            UserManager.getInstance().refreshUserInfo()
        }
    }

    /**
     * 创建价格显示的SpannableStringBuilder
     */
    protected fun createPriceSpan(price: String): SpannableStringBuilder {
        val spanUtils = SpanUtils()
        spanUtils.append("")
        spanUtils.setFontSize(14, true)
        spanUtils.append(price)
        return spanUtils.create()
    }

    protected fun showError(msg: String) {
        // Dialog pages use a toast, while full pages show the tip on the subclass's tips view.
        if (isDialogPage()) {
            ToastUtils.showError(msg)
        } else {
            showErrorTip(getTipsView(), msg)
        }
    }

    protected fun showWarning(msg: String) {
        if (isDialogPage()) {
            ToastUtils.showWarning(msg)
        } else {
            showWarningTip(getTipsView(), msg)
        }
    }

    protected fun showSuccess(msg: String) {
        if (isDialogPage()) {
            ToastUtils.showSuccess(msg)
        } else {
            showSuccessTip(getTipsView(), msg)
        }
    }

    /**
     * 开始支付
     *
     * @param price    支付金额
     * @param isWechat 是否微信支付
     */
    protected fun startPay(price: String, isWechat: Boolean, selectGoods: VipGoodsModel?) {
        var newPrice = price
        // 检查当前是否使用环节券
        if (couponFlag) {
            val couponModel = getCouponModel()
            if ((couponModel?.couponStartTime ?: 0L) >= 1000L) {
                newPrice = applyCoupon(price)
            }
        }

        // An empty price or exactly "0" stops payment, which covers getProductPrice's not-found
        // result.
        if (TextUtils.isEmpty(newPrice) || TextUtils.equals("0", newPrice)) {
            showError("会员数据加载失败")
            return
        }

        if (isWechat) {
            // 微信支付 (微信有两种方式：H5（走自己服务器） 微信开发者接口 两种支付方式)
            if (isWechatAppPay != 0 && "".isNotEmpty()) {
                // The app path is given the price multiplied by 100, so "9.9" becomes 990.0, while
                // the H5 path keeps the original string.
                startWechatPay(newPrice.toDouble() * 100, selectGoods)
            } else {
                startH5Pay(newPrice, selectGoods = selectGoods)
            }
        } else {
            // 支付宝支付 (支付宝有两种方式：H5（走自己服务器） 支付宝开发者接口 两种支付方式)
            if (isAliAppPay != 0 && "".isNotEmpty()) {
                startAliPay(newPrice.toDouble(), selectGoods)
            } else {
                startH5Pay(newPrice, "alipay", selectGoods)
            }
        }
    }

    /**
     * 应用优惠券到原始价格
     *
     * @param originPrice 原始价格
     * @return 应用优惠券后的价格
     */
    protected fun applyCoupon(originPrice: String): String {
        // An empty input returns "" at once, and startPay then rejects it.
        if (TextUtils.isEmpty(originPrice)) {
            return ""
        }
        val couponModel = getCurrentCoupon()
        val couPrice = if (couponModel?.price != null) couponModel.price else ""
        var result: String?

        try {
            result = DecimalUtils.subtract(originPrice.toDouble(), couPrice.toDouble(), 2)
        } catch (e: Exception) {
            // 如果计算出错，返回原始价格
            result = originPrice
        }

        // A negative or empty result falls back to the original price. For example, "30" minus
        // coupon "10" gives 20 at two decimals, but "5" minus "10" gives -5, so "5" is returned.
        return if (result != null && result.isNotEmpty() && !(result.toDouble() < 0.0)) {
            result
        } else {
            originPrice
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(bean: EventBusBean) {
        // A tag of 10000 closes this page. No other tag has any effect here.
        if (bean.tag == 10000) {
            // 关闭当前页
            finish()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserEvent(bean: UserEvent) {
        // Any UserEvent is checked against the current VIP state, and nothing happens if the user
        // is not VIP. The new-user page goes to MainActivity and other pages return RESULT_OK.
        if (UserManager.getInstance().isVip()) { // 开通会员成功
            if (getPageType() == PageTypeEnum.PAGE_TYPE_NEW_USER_VIP.type) {
                Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
                AdConfig.isShowInsert = false
                gotoMainActivity()
            } else {
                Toast.makeText(this, "会员开通成功", Toast.LENGTH_SHORT).show()
                AdConfig.isShowInsert = false
                setResult(RESULT_OK)
                finish()
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doUserRefreshEvent(bean: UserRefreshEvent) {
        // This closes the loading that onPayActivityResult opened before refreshing the user.
        dismissLoading()
    }

    /**
     * 获取优惠券信息（由子类实现）
     *
     * @return 优惠券模型
     */
    open fun getCouponModel(): CouponModel? {
        return null
    }

    /**
     * 获取VIP产品列表（由子类使用）
     *
     * @return VIP产品列表
     */
    protected fun getVipGoodsList(): ArrayList<VipGoodsModel> {
        // The live list is returned rather than a copy. A subclass's changes are seen by
        // getProductPrice and are cleared on the next handleVipConfig.
        return vipGoodsList
    }

    protected fun calcRemainderTime(
        couponTime: Long,
        id: Int,
        couponStartTime: Long = getCurrentCoupon()?.couponStartTime ?: 0L
    ): Long {
        var couponTime = couponTime
        // id 1 measures from the stored activity start time. Any other id measures from the coupon
        // start time.
        val mStartTime = if (id == 1) activityStartTime else couponStartTime

        var currentTime = System.currentTimeMillis()

        val timePassed = currentTime - mStartTime

        // The remaining time is the full duration minus the elapsed time. For example, a 60000 ms
        // duration started 20000 ms ago returns 40000. Once elapsed time reaches the duration, the
        // full value is returned unchanged. id 1 then stores the current time under the key that
        // init reads, and other ids call onCountdownEnd.
        if (timePassed < couponTime) {
            couponTime -= timePassed
        } else {
            if (id == 1) {
                this.saveTime("key_activity_start_time")
            } else {
                onCountdownEnd()
            }
        }
        return couponTime
    }
}
