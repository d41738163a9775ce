/*
 * Drives the login screen, where the user must tick the agreement box before signing in by one-tap
 * phone-number login or by WeChat authorization, or may open LoginCodeActivity for another method.
 * One-tap login runs from the prefetch result to a token request, then a signed server-side token
 * check, then registerUser. WeChat login runs from the auth code to an access token, then user
 * info, then registerUser. registerUser falls back to loginWithPassword with the same credentials
 * when the server answers code 1, and both success paths save the user, may open VipCenterActivity
 * and close the screen. prefetchState is written by the prefetch observer and read by the
 * mobile-login click.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Observer

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.sdk.Unicorn.base.module.manager.SDKManager
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.common.CryptoUtil
import com.norvafen.edit.montage.util.LoginManager
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.util.WechatAuthHelper
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.loginAndVip.model.MobileLoginCheckModel
import com.norvafen.edit.montage.loginAndVip.model.MobileLoginModel
import com.norvafen.edit.montage.loginAndVip.wechatpay.WechatLoginModel
import com.norvafen.edit.montage.loginAndVip.wechatpay.WechatUserInfo

import io.reactivex.rxjava3.functions.Consumer

import java.util.HashMap
import java.util.UUID

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

/**
 * 登录界面
 */
class LoginIndexActivity : BaseActivity() {

    companion object {
        /**
         * 启动Activity
         * @param context Context
         * @param isBuy Boolean 是否是购买
         */
        @JvmStatic
        fun start(context: Context?, isBuy: Boolean) {
            // A null context makes this a no-op; the isBuy extra is read back in init under the
            // same key.
            context?.let { ctx->
                ctx.startActivity<LoginIndexActivity>(
                    "isBuy" to isBuy
                )
            }
        }
    }

    //是否购买
    private var isBuy = false

    //预取号状态: 0 未获取, 1 预取成功, 2 预取失败
    private var prefetchState = 0

    //其他方式登录
    private lateinit var mOtherLogin: ActivityResultLauncher<Intent>

    override fun isStatusBarTransparent() = true
    override fun getLayoutId() = R.layout.activity_login_index

    override fun init() {
        // The left button gets the id backlogin and closes the screen through onBackClick.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(R.mipmap.back, R.id.backlogin)
            .setOnClickListener { view->
                onBackClick(this, view)
            }
        // Alpha 0 makes the bar background fully transparent, matching the transparent status bar
        // declared by isStatusBarTransparent.
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)

        // Defaults to false, so only launches that pass true lead to the VIP-center redirect after
        // a successful login.
        isBuy = intent.getBooleanExtra("isBuy",false)

        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result->
            onOtherLoginResult(result)
        }

        //微信授权
        initWechatSDK()

        //易盾初始化
        initYidunSDK()

        // The Activity Result API only allows registration before the activity reaches STARTED, so
        // this launcher must stay in init and not move into a click handler; the login_other entry
        // launches it.
        mOtherLogin = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {result->
            onOtherLoginActivityResult(this, result)
        }
    }

    /**
     * 初始化微信的SDK
     */
    private fun initWechatSDK() {
        val appid = "YOUR_WECHAT_APP_ID"
        // With an empty ID the WeChat entry is hidden entirely; otherwise the app ID is registered
        // with the WeChat SDK so later auth requests can reach the WeChat client.
        if(appid.isEmpty()) {
            findViewById<LinearLayout>(R.id.login_wechat).visibility = View.GONE
        } else {
            WXAPIFactory.createWXAPI(this, appid, false).registerApp(appid)
        }
    }

    /**
     * 易盾初始化
     */
    private fun initYidunSDK() {
        // 观察本机号码一键登录预取号结果
        LoginManager.getInstance().getPrefetchResult().observe(this, Observer { model->
            onPrefetchResult(this, model)
        })
        // 预取号
        LoginManager.getInstance().prefetch()
    }

    /**
     * The when compares v with each looked-up view by equality, so a view that matches no branch
     * is ignored; every branch looks its view up again on each click.
     */
    fun loginIndexBtnClick(v: View) {
        when(v) {
            // 微信登录
            findViewById<LinearLayout>(R.id.login_wechat) -> startWechatLogin()

            // 手机登录
            findViewById<QMUIAlphaTextView>(R.id.login_mobile) -> {
                onMobileLoginClick()
            }

            // 其他方式登录
            findViewById<QMUIAlphaTextView>(R.id.login_other) -> {
                // isBuy is forwarded so the other login screen can apply the same purchase flow;
                // its RESULT_OK closes this screen too.
                mOtherLogin.launch(Intent(mContext,
                    LoginCodeActivity::class.java).apply {
                    putExtra("isBuy", isBuy)
                })
            }

            // 隐私政策
            findViewById<TextView>(R.id.login_privacy_policy) -> PrivacyActivity.start(mContext, 0)

            // 用户协议
            findViewById<TextView>(R.id.login_user_agreement) -> PrivacyActivity.start(mContext, 1)

            // 同意协议
            findViewById<LinearLayout>(R.id.login_policy) -> {
                // The selected state of this icon is the only record of agreement, and both
                // startWechatLogin and onMobileLoginClick read it; for example, the first tap sets
                // it to true and shows the select image, and a second tap clears it.
                val policyIcon = findViewById<ImageView>(R.id.login_policy_agree)
                policyIcon.isSelected = policyIcon.isSelected.not()
                if(policyIcon.isSelected) {
                    policyIcon.setImageResource(R.mipmap.select)
                } else {
                    policyIcon.setImageResource(R.mipmap.checkbox)
                }
            }
        }
    }
    /**
     * 其他登录
     * @param result ActivityResult
     */
    private fun onOtherLoginResult(result: ActivityResult) {
        result.data ?: return
    }

    /**
     * 其他方式登录返回，登录成功则关闭当前页面
     * @param activity LoginIndexActivity
     * @param result ActivityResult
     */
    private fun onOtherLoginActivityResult(activity: LoginIndexActivity, result: ActivityResult) {
        // Any other result code, such as a cancel, keeps this screen open so the user can pick
        // another method.
        if(result.resultCode == RESULT_OK) {
            activity.finish()
        }
    }

    /**
     * 移动登录
     */
    private fun onMobileLoginClick() {
        // 判断是否有同意协议
        if(!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        // 预取结果状态
        when(prefetchState) {
            // 未预取到本机号码
            0 -> showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "获取本机号码失败, 请稍后再试")
            // 预取号成功
            1 -> {
                // This loading dialog stays up through the whole chain and is hidden by whichever
                // callback ends it: cancel, token error, verify failure, or the register or login
                // result.
                showLoading("正在登录")
                startOneClickLogin()
            }
            2 -> {// 预取失败, 尝试重新预取
                // Shows the message from the last prefetch model, or a default hint about mobile
                // data when that message is empty.
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), LoginManager.getInstance().getPrefetchModel().msg.ifEmpty {
                    """获取本机号码失败
请检查移动数据是否开启""" })

                // Resetting to 0 first means a click during the retry gets the "not fetched" tip
                // instead of starting another retry; the observer sets 1 or 2 once the new
                // prefetch reports back.
                prefetchState = 0
                // The connection is released and the manager is reset before prefetch runs again,
                // so the retry starts from a fresh state.
                SDKManager.releaseConnect(App.getContext())
                LoginManager.getInstance().reset()
                LoginManager.getInstance().prefetch()
            }
        }
    }

    /**
     * 一键登录
     */
    private fun startOneClickLogin() {
        LoginManager.getInstance().requestToken(object: QuickLoginTokenListener() {

            // 用户取消获取ydToken/accessCode
            override fun onCancelGetToken() {
                hideLoading()
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "取消本机号码一键登录")
            }

            // The auth page is closed and the connection released before verifying; loading is
            // left visible because verifyOneClickToken continues the chain.
            override fun onGetTokenSuccess(YDToken: String, accessCode: String) {
                println("MobileLogin: onGetTokenSuccess")
                LoginManager.getInstance().closeAuthPage()
                SDKManager.releaseConnect(App.getContext())
                verifyOneClickToken(YDToken, accessCode)
            }

            // A reset here lets the next attempt request a fresh token; an empty msg falls back to
            // a generic failure text.
            override fun onGetTokenError(YDToken: String, msg: String) {
                println("MobileLogin: onGetTokenError: $msg")
                hideLoading()
                LoginManager.getInstance().closeAuthPage()
                SDKManager.releaseConnect(App.getContext())
                LoginManager.getInstance().reset()
                showErrorTip(
                    findViewById<QMUITopBarLayout>(R.id.topBar),
                    if(msg.isEmpty()) "登陆失败" else msg
                )
            }
        })
    }

    /**
     * 一键验证token
     * @param token String
     * @param accessToken String
     */
    private fun verifyOneClickToken(token: String, accessToken: String) {
        // These form fields are sent to the token check, and the signature is computed from this
        // same map with the secret key.
        val map = HashMap<String, String>()
        map["token"] = token
        map["accessToken"] = accessToken
        map["secretId"] = "YOUR_YIDUN_SECRET_ID"
        map["businessId"] = "YOUR_YIDUN_BUSINESS_ID"
        map["version"] = "v1"
        // The timestamp is in milliseconds, and the nonce is a random UUID with its four hyphens
        // removed, so it holds 32 hex characters out of the original 36.
        map["timestamp"] = System.currentTimeMillis().toString()
        map["nonce"] = UUID.randomUUID().toString().replace("-", "")

        // RxLife.toMain delivers the response on the main thread and ties the subscription to this
        // activity's lifecycle, so callbacks do not run after it is destroyed.
        RxHttp.postForm("https://ye.dun.163.com/v1/oneclick/check").apply {
            w(map)
            v(
                "signature",
                CryptoUtil.genSignature(
                    "YOUR_YIDUN_SECRET_KEY",
                    map
                )
            )
        }.asClass(MobileLoginCheckModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model->
                onVerifyResult(this@LoginIndexActivity, model)
            }, Consumer { e->
                onVerifyError(this@LoginIndexActivity, e)
            })
    }

    /**
     * 预取号结果
     * @param activity LoginIndexActivity
     * @param model MobileLoginModel
     */
    private fun onPrefetchResult(activity: LoginIndexActivity, model: MobileLoginModel?) {
        model ?: return
        // A true flag maps to 1 and false to 2; a null model leaves the state as it was, which is
        // 0 before the first result.
        activity.prefetchState = if(model.isPrefetchResult)  1 else 2
    }

    /**
     * 验证结果
     * @param activity LoginIndexActivity
     * @param model MobileLoginCheckModel
     */
    private fun onVerifyResult(activity: LoginIndexActivity, model: MobileLoginCheckModel) {
        // Code 200 means the token check passed and the phone number is used as nickname, username
        // and password with loginType "5"; any other code shows the code and message joined, for
        // example "415, msg".
        when(model.code) {
            200 -> {
                val phone = model.data.phone
                activity.registerUser(phone, phone, phone, "5")
            }
            else -> {
                activity.hideLoading()
                activity.showNormalTip(
                    activity.findViewById<QMUITopBarLayout>(R.id.topBar),
                    model.code.toString()+", "+model.msg
                )
            }

        }
    }

    /**
     * 验证结果异常
     * @param activity LoginIndexActivity
     * @param e Throwable
     */
    private fun onVerifyError(activity: LoginIndexActivity, e: Throwable) {
        // The error itself is not shown; any failure of the check request gives the same network
        // tip.
        activity.hideLoading()
        activity.showErrorTip(
            activity.findViewById<QMUITopBarLayout>(R.id.topBar),
            "网络异常，请重试！"
        )
    }

    //---------------------------------------------- 微信授权登录开始 -----------------------------------------
    // 微信登录
    private fun startWechatLogin() {
        // 判断是否同意协议
        if(!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showNormalTip(
                findViewById<QMUITopBarLayout>(R.id.topBar),
                "请阅读并同意隐私政策和用户协议"
            )
            return
        }
        // The helper is initialised with the app ID on every tap, right before login is requested.
        WechatAuthHelper.init(this, "YOUR_WECHAT_APP_ID")
        WechatAuthHelper.getInstance().login(object: WechatAuthHelper.WechatAuthListener {

            // Only the success path shows loading, inside requestWechatAccessToken, so the error
            // and cancel tips need no hideLoading.
            override fun onSuccess(code: String) =
                requestWechatAccessToken(code)

            override fun onError() =
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败")

            override fun onCancel() =
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "用户取消")
        })
    }

    /**
     * 获取AccessToken
     * @param code String
     */
    private fun requestWechatAccessToken(code: String) {
        // This loading dialog covers the token, user-info and register requests, and is hidden by
        // the first failure or by the final register or login result.
        showLoading("正在登录")
        // The auth code from WeChat is inserted into the query with the app ID and secret, and the
        // code is exchanged for an access token and openid.
        String.format(
            "https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code",
            "YOUR_WECHAT_APP_ID",
            "YOUR_WECHAT_APP_SECRET",
            code
        ).let { url-> RxHttp.get(url) }
        .asClass(WechatLoginModel::class.java)
        .to(RxLife.toMain(this))
        .subscribe(Consumer { model->
            onAccessTokenResult(this@LoginIndexActivity, model)
        }, Consumer { e->
            onAccessTokenError(this@LoginIndexActivity, e)
        })
    }

    // 获取AccessToken异常
    private fun onAccessTokenError(activity: LoginIndexActivity, e: Throwable) =
        activity.run {
            hideLoading()
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败，请重试")
        }

    // 获取AccessToken结果
    private fun onAccessTokenResult(activity: LoginIndexActivity, response: WechatLoginModel) {
        // Both values from the token response go straight into the user-info request.
        val openid = response.openid
        val accessToken = response.access_token
        activity.requestWechatUserInfo(openid, accessToken)
    }

    /**
     * 获取用户信息
     * @param openid String
     * @param accessToken String
     */
    private fun requestWechatUserInfo(openid: String, accessToken: String) {
        // The lang parameter asks WeChat for user-info fields in simplified Chinese.
        String.format("https://api.weixin.qq.com/sns/userinfo?access_token=%s&openid=%s&lang=zh_CN",
            accessToken,
            openid).let { url-> RxHttp.get(url) }
            .asClass(WechatUserInfo::class.java)
        .to(RxLife.toMain(this))
        .subscribe(Consumer { info->
            onUserInfoResult(this@LoginIndexActivity, info)
        }, Consumer { e->
            onUserInfoError(this@LoginIndexActivity, e)
        })
    }

    // 获取用户信息异常
    private fun onUserInfoError(activity: LoginIndexActivity, e: Throwable) {
        activity.run {
            hideLoading()
            showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败，请重试")
        }
    }

    // 用户信息回调
    private fun onUserInfoResult(activity: LoginIndexActivity, response: WechatUserInfo) {
        // A non-empty errcode means WeChat rejected the request; a null or empty errcode is taken
        // as success.
        if(response.errcode.isNullOrEmpty().not()) {
            activity.run {
                hideLoading()
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败，请重试")
            }
            return
        }
        // The openid serves as both username and password with loginType "2", and the WeChat
        // nickname becomes the account nickname.
        activity.registerUser(response.nickname, response.openid, response.openid, "2")
    }
    //---------------------------------------------- 微信授权登录结束 -----------------------------------------

    /**
     * 注册用户
     * @param nickName String
     * @param username String
     * @param pwd String
     * @param loginType String
     */
    private fun registerUser(nickName: String, username: String, pwd: String, loginType: String) {
        // Only the hash is sent here, while the plain pwd is passed on to onRegisterResult,
        // because loginWithPassword hashes it again itself; passing the hash instead would hash it
        // twice.
        val md5Token = CryptoUtil.md5(pwd)
        RxHttp.postForm("api/doRegister").apply {
            v("appid","YOUR_APP_ID")
            v("username",username)
            v("pwd",md5Token)
            v("loginType",loginType)
            v("nickName",nickName)
            // The package name and fixed appid go with every register request, the same as in
            // loginWithPassword.
            v("packageName",App.getContext().packageName)
        }.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model->
                onRegisterResult(this, md5Token, username, pwd, model)
            }, Consumer { e->
                onRegisterError(this, e)
            })
    }

    /**
     * 注册用户异常回调
     * @param activity LoginIndexActivity
     * @param e Throwable
     */
    private fun onRegisterError(activity: LoginIndexActivity, e: Throwable) =
        activity.run {
            hideLoading()
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
        }

    /**
     * 注册结果回调
     * @param activity LoginIndexActivity
     * @param md5Token String
     * @param username String
     * @param pwd String
     * @param model ApiModel
     */
    private fun onRegisterResult(
        activity: LoginIndexActivity,
        md5Token: String,
        username: String,
        pwd:String,
        model: ApiModel
    ) {
        // 登录成功
        if(model.code == 200) {
            // On code 200 the hashed password is stored on the returned user object before it is
            // saved, so UserManager keeps the hash and never the plain value.
            activity.hideLoading()
            LoginManager.getInstance().reset()
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
            val obj = model.obj
            obj.password = md5Token
            // 设置用户信息
            UserManager.getInstance().saveUser(obj)
            // Only a screen opened with isBuy and a user whose isVip is 0 opens the VIP center; in
            // every success case this screen then finishes.
            if(activity.isBuy) {
                if(obj.isVip == 0){
                    activity.startActivity<VipCenterActivity>()
                }
            }
            activity.finish()
            // 已注册
        } else if(model.code == 1) {
            // Code 1 is treated as "already registered", and the same username and plain password
            // are retried as a login while loading stays visible.
            activity.loginWithPassword(username,pwd)
            // 注册失败
        } else {
            activity.hideLoading()
            // A null or empty message falls back to the network tip; otherwise the server message
            // is shown as is.
            if(model.msg.isNullOrEmpty()){
                activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
            }else{
                activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), model.msg)
            }

        }
    }

    /**
     * 用密码方式登录
     * @param username String
     * @param password String
     */
    private fun loginWithPassword(username: String, password: String) {
        // Hashing the same input as registerUser gives the same pwd value, so a register that
        // returns code 1 can log in with identical credentials.
        val md5Token = CryptoUtil.md5(password)
        RxHttp.postForm("api/dologin").apply {
            v(
                "appid",
                "YOUR_APP_ID"
            )
            v("username", username)
            v("pwd", md5Token)
            v("packageName",App.getContext().packageName)
        }.asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe(Consumer { model->
                onLoginResult(this, md5Token, model)
            }, Consumer { e->
                onLoginError(this, e)
            })
    }

    /**
     * 登录异常
     * @param activity LoginIndexActivity
     * @param e Throwable
     */
    private fun onLoginError(activity: LoginIndexActivity, e: Throwable) =
        activity.run {
            hideLoading()
            showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败")
        }

    /**
     * 密码方法登录结果回调
     * @param activity LoginIndexActivity
     * @param md5Token String
     * @param model ApiModel
     */
    private fun onLoginResult(activity: LoginIndexActivity, md5Token: String, model: ApiModel) {
        // The success branch matches onRegisterResult: reset the manager, save the user with the
        // hashed password, maybe open the VIP center, then close.
        if(model.code == 200) {
            activity.hideLoading()
            LoginManager.getInstance().reset()
            Toast.makeText(activity, "登录成功", Toast.LENGTH_SHORT).show()
            val obj = model.obj
            obj.password = md5Token
            UserManager.getInstance().saveUser(obj)
            if(activity.isBuy) {
                if(obj.isVip == 0){
                    activity.startActivity<VipCenterActivity>()
                }
            }

            activity.finish()
        }else{
            activity.hideLoading()
            // Any code other than 200 counts as failure, including 1, so there is no further
            // fallback from here.
            if(model.msg.isNullOrEmpty()){
                activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
            }else{
                activity.showErrorTip(activity.findViewById<QMUITopBarLayout>(R.id.topBar), model.msg)
            }

        }
    }

    /**
     * 返回按钮
     * @param activity LoginIndexActivity
     * @param v View
     */
    private fun onBackClick(activity: LoginIndexActivity, v: View) =
        activity.finish()
}
