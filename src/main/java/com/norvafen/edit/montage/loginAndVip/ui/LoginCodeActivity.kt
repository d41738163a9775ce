/*
 * Runs SMS-code login: the user accepts the policy, enters an 11-digit mobile, requests a code,
 * then submits it. sendSmsCode posts a signed form to the SMS endpoint. It keeps the returned
 * code, the send time and the mobile in fields and in SpUtils under "LoginCodeW", and starts a
 * one-second countdown on the main looper. init restores those values so a reopened screen resumes
 * an unfinished 60-second wait. attemptCodeLogin checks the typed code and mobile against the
 * stored ones, then registers, or calls loginWithUsername when the server answers code 1; success
 * saves the user and finishes with RESULT_OK.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts

import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.common.CryptoUtil
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.loginAndVip.model.CodeLoginModel
import com.norvafen.edit.montage.util.SpUtils

import kotlin.random.Random

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

@SuppressLint("SetTextI18n")
class LoginCodeActivity : BaseActivity() {

    /**
     * Epoch millis of the last successful send, and 0 when no countdown runs. init, the countdown
     * handler and sendSmsCode all read or write it.
     */
    private var sendTime: Long = 0
    private lateinit var spUtils: SpUtils
    /**
     * Code taken from the send response; it stays empty until a send succeeds, and its stored copy
     * is blanked after login.
     */
    private var sentCode: String = ""
    /**
     * Number the current code was sent to; attemptCodeLogin requires the typed number to equal it.
     */
    private var mobile: String = ""
    /**
     * Read from the "isBuy" extra; when true, a user whose isVip is 0 is sent to VipCenterActivity
     * after login.
     */
    private var isBuy = false
    private lateinit var passwordLoginLauncher: ActivityResultLauncher<Intent>

    /**
     * Posts one message per second while a send is under 60 seconds old. Each tick works out the
     * remaining time from sendTime instead of counting messages, so a late tick still shows the
     * right value.
     */
    private inner class CountdownHandler(looper: Looper) : Handler(looper) {
        fun scheduleTick() {
            sendEmptyMessageDelayed(WHAT_COUNT_SECONDS, 1000)
        }

        fun cancelTick() {
            removeMessages(WHAT_COUNT_SECONDS)
        }

        // Example: a send 45 s ago gives elapsed 45, a "15s" label and another tick. At 60 or
        // more, the button is re-enabled and relabelled, sendTime is zeroed and no further tick is
        // posted.
        override fun handleMessage(msg: Message) {
            val elapsedSeconds = (System.currentTimeMillis() - sendTime) / 1000
            println("time=$elapsedSeconds")
            if (elapsedSeconds >= 60) {
                sendTime = 0
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = true
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "获取验证码"
            } else {
                findViewById<QMUIAlphaTextView>(R.id.login_code_get).text =
                    "${60 - elapsedSeconds}s后重新获取"
                scheduleTick()
            }
        }
    }

    /**
     * Bound to the main looper so handleMessage may update views; onDestroy removes any queued
     * tick.
     */
    private val countdownHandler = CountdownHandler(Looper.getMainLooper())

    companion object {
        private const val WHAT_COUNT_SECONDS = 0x101
    }

    /**
     * registerForActivityResult has to run before the activity reaches STARTED, so the launcher is
     * created here during setup.
     */
    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftImageButton(
            R.drawable.icon_back,
            R.id.exit
        ).setOnClickListener { v ->
            onCloseClick(v)
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).setBackgroundAlpha(0)
        isBuy = intent.getBooleanExtra("isBuy", false)
        passwordLoginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result -> onPasswordLoginResult(result) }

        spUtils = SpUtils(this, "LoginCodeW")
        mobile = spUtils.getValue("mobile", "")
        sendTime = spUtils.getLong("time", 0L)
        sentCode = spUtils.getValue("code", "")
        findViewById<EditText>(R.id.login_mobile).setText(mobile)
        // Resumes a countdown from an earlier visit: a send 20 s ago shows "40s" on a disabled
        // button and restarts ticking. A zero sendTime or one 60 or more seconds old leaves the
        // button as laid out.
        val elapsedSeconds = (System.currentTimeMillis() - sendTime) / 1000
        if (sendTime != 0L && elapsedSeconds < 60) {
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "${60 - elapsedSeconds}s后重新获取"
            findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false
            countdownHandler.scheduleTick()
        }

    }

    private fun onCloseClick(view: View) {
        finish()
    }

    private fun sendSmsCode() {
        showLoading("正在获取验证码")
        // Nonce is a six-digit number from 100000 to 999999: nextDouble in [0,1) times 900000,
        // plus 100000, truncated.
        val nonceValue = (Random.nextDouble() * 900000 + 100000).toInt()
        val nonce = nonceValue.toString()
        // CurTime is in whole seconds, and together with the nonce it goes into the checksum
        // computed next.
        val curTime = (System.currentTimeMillis() / 1000).toString()
        val checkSum = CryptoUtil.getCheckSum(getString(R.string.App_Secret), nonce, curTime)
        RxHttp.postForm("https://api.netease.im/sms/sendcode.action")
            .i("AppKey", getString(R.string.AppKey))
            .i("Nonce", nonce)
            .i("CurTime", curTime)
            .i("CheckSum", checkSum)
            .i("Content-Type", "application/x-www-form-urlencoded;charset=utf-8")
            .v("templateid", getString(R.string.templateid))
            .v("mobile", mobile)
            .v("codeLen", 6)
            .asClass(CodeLoginModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                // Only code 200 counts as sent; otherwise desc is shown, or msg when desc is
                // empty.
                if (it.code == 200) {
                    showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "验证码已发送")
                    // The service returns the sent code; it is checked locally on login
                    sentCode = it.obj
                    sendTime = System.currentTimeMillis()
                    findViewById<QMUIAlphaTextView>(R.id.login_code_get).text = "60s后重新获取"
                    findViewById<QMUIAlphaTextView>(R.id.login_code_get).isEnabled = false
                    countdownHandler.scheduleTick()
                    // Saving time, code and mobile lets init resume the countdown, and lets a code
                    // be checked after the activity is recreated.
                    spUtils.putLong("time", sendTime)
                    spUtils.setValue("code", sentCode)
                    spUtils.setValue("mobile", mobile)
                } else {
                    showWarningTip(
                        findViewById<QMUITopBarLayout>(R.id.topBar),
                        if (it.desc.isEmpty()) it.msg else it.desc
                    )
                }
            }, {
                hideLoading()
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
            })
    }

    /**
     * Passes a successful password login on to this activity's caller; any other result keeps this
     * screen open.
     */
    private fun onPasswordLoginResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            setResult(RESULT_OK)
            finish()
        }
    }

    /**
     * Reached only from attemptCodeLogin when registration returns code 1, so it closes the
     * loading dialog that method opened.
     */
    private fun loginWithUsername(username: String, password: String) {
        val encryptedPassword = CryptoUtil.encrypt(password)
        RxHttp.postForm("api/dologin")
            .v("appid", "YOUR_APP_ID")
            .v("username", username)
            .v("pwd", encryptedPassword)
            .v("packageName", App.getContext().packageName)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({
                hideLoading()
                if (it.code == 200) {
                    // Zeroing time and code stops init from restoring a countdown or an old code
                    // next time, while the stored mobile still prefills the field.
                    spUtils.putLong("time", 0L)
                    spUtils.setValue("code", "")
                    val toast = Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT)
                    toast.show()
                    val user = it.obj
                    // The saved user carries the encrypted password, not the plain one.
                    user.password = encryptedPassword
                    UserManager.getInstance().saveUser(user)
                    // VipCenterActivity is started before finish, so it opens on top of whatever
                    // screen the result returns to.
                    if (isBuy && user.isVip == 0) {
                        startActivity<VipCenterActivity>()
                    }
                    setResult(RESULT_OK)
                    finish()
                } else {
                    if (TextUtils.isEmpty(it.msg)) {
                        showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    } else {
                        showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), it.msg)
                    }
                }
            }, {
                hideLoading()
                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "登录失败")
            })
    }

    /**
     * Checks run in order: policy agreement, non-empty mobile, exactly 11 characters, non-empty
     * code, then a match of code and mobile. Editing the number after a send fails the match and
     * shows the code-error tip.
     */
    private fun attemptCodeLogin() {
        if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
            showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请阅读并同意隐私政策和用户协议")
            return
        }
        val mobileInput = findViewById<EditText>(R.id.login_mobile).text.toString()
        if (mobileInput.isEmpty()) {
            showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入手机号码")
        } else if (mobileInput.length != 11) {
            showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "手机号码有误")
        } else {
            val codeInput = findViewById<EditText>(R.id.login_code).text.toString()
            if (codeInput.isEmpty()) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入短信验证码")
            } else if (sentCode == codeInput && mobile == mobileInput) {
                showLoading("正在登录")
                // The mobile serves as nickname, username and password, and the request sends
                // loginType "6".
                val nickName = mobileInput
                val username = mobileInput
                val password = mobileInput
                val encryptedPassword = CryptoUtil.encrypt(password)
                RxHttp.postForm("api/doRegister")
                    .v("appid", "YOUR_APP_ID")
                    .v("username", username)
                    .v("pwd", encryptedPassword)
                    .v("loginType", "6")
                    .v("nickName", nickName)
                    .v("packageName", App.getContext().packageName)
                    .asClass(ApiModel::class.java)
                    .to(RxLife.toMain(this))
                    .subscribe({
                        // On code 200, hideLoading runs here; the code 1 branch leaves the dialog
                        // open until loginWithUsername finishes.
                        if (it.code == 200) {
                            hideLoading()
                            spUtils.putLong("time", 0L)
                            spUtils.setValue("code", "")
                            val toast = Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT)
                            toast.show()
                            val user = it.obj
                            user.password = encryptedPassword
                            UserManager.getInstance().saveUser(user)
                            if (isBuy && user.isVip == 0) {
                                startActivity<VipCenterActivity>()
                            }
                            setResult(RESULT_OK)
                            finish()
                        } else if (it.code == 1) {
                            // Already registered: log in with the same credentials
                            loginWithUsername(username, password)
                        } else {
                            hideLoading()
                            if (TextUtils.isEmpty(it.msg)) {
                                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                            } else {
                                showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), it.msg)
                            }
                        }
                    }, {
                        hideLoading()
                        showErrorTip(findViewById<QMUITopBarLayout>(R.id.topBar), "网络异常，请重试！")
                    })
            } else {
                showNormalTip(findViewById<QMUITopBarLayout>(R.id.topBar), "验证码错误")
            }
        }
    }

    /**
     * One handler for several views; it tells them apart by comparing v with the views found by
     * id.
     */
    fun loginCodeBtnClick(v: View) {
        if (v == findViewById<QMUIAlphaTextView>(R.id.login_code_get)) {
            if (!findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请阅读并同意隐私政策和用户协议")
                return
            }
            // mobile is overwritten before validation, so a rejected entry still replaces the
            // field, while the copy in SpUtils only changes after a successful send.
            mobile = findViewById<EditText>(R.id.login_mobile).text.toString()
            if (mobile.isEmpty()) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "请输入手机号码")
            } else if (mobile.length != 11) {
                showWarningTip(findViewById<QMUITopBarLayout>(R.id.topBar), "手机号码有误")
            } else {
                sendSmsCode()
            }
        } else {
            if (v == findViewById<QMUIAlphaTextView>(R.id.login_turn_password)) {
                val intent = Intent(mActivity, LoginPasswordActivity::class.java)
                intent.putExtra("isBuy", isBuy)
                // Launching through passwordLoginLauncher routes that screen's result to
                // onPasswordLoginResult.
                passwordLoginLauncher.launch(intent)
                return
            }
            when (v) {
                findViewById<QMUIAlphaTextView>(R.id.login) -> {
                    attemptCodeLogin()
                }
                findViewById<TextView>(R.id.login_privacy_policy) -> {
                    PrivacyActivity.start(mActivity, 0)
                }
                findViewById<TextView>(R.id.login_user_agreement) -> {
                    PrivacyActivity.start(mActivity, 1)
                }
                findViewById<LinearLayout>(R.id.login_policy) -> {
                    // isSelected holds the agreement flag that both the send and login paths
                    // check, and the icon is swapped to match it.
                    findViewById<ImageView>(R.id.login_policy_agree).isSelected =
                        !findViewById<ImageView>(R.id.login_policy_agree).isSelected
                    if (findViewById<ImageView>(R.id.login_policy_agree).isSelected) {
                        findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.option_check)
                    } else {
                        findViewById<ImageView>(R.id.login_policy_agree).setImageResource(R.drawable.option_ucheck)
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        // Removing queued ticks first stops handleMessage from updating views of a destroyed
        // activity.
        countdownHandler.cancelTick()
        super.onDestroy()
    }

    override fun hasTopBar(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login_code
    }

}
