/*
 * Signs a user in with account and password. attemptLogin checks that both fields are filled and
 * the policy checkbox is ticked, then shows a loading indicator. requestLogin posts the form with
 * the password passed through CryptoUtil.encrypt, and the reply is delivered on the main thread,
 * bound to this screen's lifecycle. Code 200 saves the returned user and finishes with RESULT_OK;
 * any other code, or a request error, hides the loading indicator and shows a tip. Button clicks
 * go through loginPasswordBtnClick, which compares the clicked view against each known control.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.text.TextUtils
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.Toast

import com.rxjava.rxlife.RxLife
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.norvafen.edit.montage.base.BaseActivity
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.loginAndVip.model.User
import com.norvafen.edit.montage.common.CryptoUtil
import com.norvafen.edit.montage.common.UserManager

import kotlinx.android.synthetic.main.activity_login_account.*

import org.jetbrains.anko.startActivity

import rxhttp.wrapper.param.RxHttp

class LoginPasswordActivity : BaseActivity() {

    /**
     * Read from the "isBuy" intent extra in init; when true, a successful login by a user whose
     * isVip is 0 also opens the VIP center.
     */
    private var isBuy = false

    override fun getLayoutId(): Int = R.layout.activity_login_account


    override fun hasTopBar(): Boolean = true

    private fun onBackClick(view: View) {
        finish()
    }

    /** 请求登录的方法 */
    private fun requestLogin(account: String, password: String) {
        // The encrypted value is both sent as "pwd" and saved on the user on success, so the
        // stored password equals what the server received.
        val newPass = CryptoUtil.encrypt(password)

        val params =
            RxHttp.postForm("api/dologin")
        params.v("appid", "YOUR_APP_ID")
        params.v("username", account)
        params.v("pwd", newPass)
        params.v("packageName", App.getContext().packageName)

        // 绑定页面生命周期后再订阅

        params.asClass(
            ApiModel::class.java
        ).to(RxLife.toMain(this))
            .subscribe(
                { model -> handleLoginResponse(newPass, model) },
                { error -> handleLoginError(error) })

    }

    /**
     * Gets the encrypted password from requestLogin so the saved user never holds the plain text
     * typed into the field.
     */
    private fun handleLoginResponse(newPass: String, model: ApiModel) {
        hideLoading()

        if (model.code == 200) {
            Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
            // 登录成功
            val user: User = model.obj
            user.password = newPass
            UserManager.getInstance().saveUser(user)
            // Example: isBuy true and isVip 0 opens VipCenterActivity, yet this screen still sets
            // RESULT_OK and finishes right after.
            if (isBuy && user.isVip == 0) {
                startActivity<VipCenterActivity>()
            }

            // 设置结果码表示登录成功
            setResult(RESULT_OK)
            finish()
        } else {
            // A null or empty msg falls back to a generic network-error tip, so a failed code
            // never shows a blank message.
            if (TextUtils.isEmpty(model.msg)) {
                showErrorTip(topBar, "网络异常，请重试！")
            } else {
                showErrorTip(topBar, model.msg)
            }
        }
    }

    /**
     * The error is not inspected, so every failure of the request pipeline shows the same tip.
     */
    private fun handleLoginError(error: Throwable?) {
        hideLoading()
        showErrorTip(topBar, "登录失败")
    }

    /** 执行登录逻辑 */
    private fun attemptLogin() {
        val account = login_account.text.toString()
        if (account.isEmpty()) {
            showNormalTip(topBar, "请输入账号")
            return
        }
        val password = login_password.text.toString()
        if (password.isEmpty()) {
            showNormalTip(topBar, "请输入密码")
            return
        }
        // The agreement state lives only in the selected flag of this image view, toggled by the
        // login_policy branch of loginPasswordBtnClick.
        if (!login_policy_agree.isSelected) {
            showNormalTip(topBar, "请阅读并同意隐私政策和用户协议")
            return
        }

        // 开始登录流程
        showLoading("正在登录")
        // Loading is shown before the request starts; both result handlers call hideLoading, so it
        // is cleared on success and on failure.
        requestLogin(account, password)
    }

    override fun init() {
        topBar.addLeftImageButton(R.drawable.ic_back, R.id.top_bar_left_back)
            .setOnClickListener {
                onBackClick(it)
            }
        topBar.setBackgroundAlpha(0)

        isBuy = intent.getBooleanExtra("isBuy", false)
    }

    fun loginPasswordBtnClick(v: View) {
        // Views are matched by identity in order; a view matching none of these branches does
        // nothing.
        if (v == login_password_op) {
            login_password_op.isSelected = !login_password_op.isSelected
            // Selected means the password is shown as plain text; icon and transformation are
            // switched together so they stay in step, and the cursor is then moved to the end of
            // the text.
            if (login_password_op.isSelected) {
                //显示密码
                login_password_op.setImageResource(R.drawable.ic_visitor)
                login_password.transformationMethod = HideReturnsTransformationMethod.getInstance()
            } else {
                //隐藏密码
                login_password_op.setImageResource(R.drawable.ic_invisitor)
                login_password.transformationMethod = PasswordTransformationMethod.getInstance()
            }
            //光标复位
            login_password.setSelection(login_password.text.length)
        } else if (v == login_turn_code) {
            //短信登录
            finish()
        } else if (v == login) {
            //登录
            attemptLogin()
        } else if (v == login_privacy_policy) {
            //隐私政策
            PrivacyActivity.start(mActivity, 0)
        } else if (v == login_user_agreement) {
            //用户协议
            PrivacyActivity.start(mActivity, 1)
        } else if (v == login_policy) {
            //同意被协议
            login_policy_agree.isSelected = !login_policy_agree.isSelected
            if (login_policy_agree.isSelected) {
                login_policy_agree.setImageResource(R.drawable.ic_agreed)
            } else {
                login_policy_agree.setImageResource(R.drawable.ic_not_agreed)
            }
        }
    }
}
