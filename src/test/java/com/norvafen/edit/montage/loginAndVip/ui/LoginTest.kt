/*
 * Tests the login screens against the server TestSupport starts, which is given the app's
 * App_Secret string. Users are created directly with RxHttp's register call, sending a password
 * encrypted by CryptoUtil. Each screen is then driven by typing into its fields, tapping
 * login_policy and tapping its action button. Outcomes are read from the activity's result code,
 * from the user UserManager saved, or from the text of the latest tip dialog. The SMS tests read
 * the sent code from the LoginCodeW preferences, and the WeChat test delivers an auth reply
 * through the SDK's message channel, which reaches WXEntryActivity.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.app.Activity
import android.content.pm.PackageInfo
import android.os.Bundle
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.common.CryptoUtil
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.util.SpUtils
import com.norvafen.edit.montage.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.channel.MMessageActV2
import com.tencent.mm.opensdk.modelmsg.SendAuth
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import rxhttp.wrapper.param.RxHttp

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val app = ApplicationProvider.getApplicationContext<App>()
    /**
     * JUnit makes a new instance for each test, so each test gets its own server, stopped after
     * it.
     */
    private val server = TestSupport.startServer().also { it.appSecret(app.getString(R.string.App_Secret)) }

    @After
    fun stop() = server.stop()

    private inline fun <reified T : Activity> open(): T = Robolectric.buildActivity(T::class.java).setup().get()

    private fun Activity.click(id: Int) = findViewById<View>(id).performClick()

    private fun Activity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /** The text of the latest tip (a QMUITipDialog). */
    private fun tip(): String {
        // Walks the dialog's view tree breadth-first from the decor view and returns the first
        // TextView with text, or an empty string when there is none.
        val views = ArrayDeque<View>(listOf(ShadowDialog.getLatestDialog().window!!.decorView))
        while (views.isNotEmpty()) {
            val v = views.removeFirst()
            if (v is TextView && v.text.isNotEmpty()) return v.text.toString()
            if (v is ViewGroup) for (i in 0 until v.childCount) views.add(v.getChildAt(i))
        }
        return ""
    }

    /**
     * blockingFirst waits for the server's reply, so the account exists before any screen opens.
     */
    private fun register(name: String, pwd: String) = RxHttp.postForm("api/doRegister").v("username", name)
        .v("pwd", CryptoUtil.encrypt(pwd)).asClass(ApiModel::class.java).blockingFirst()

    private fun passwordLogin(name: String, pwd: String) = open<LoginPasswordActivity>().apply {
        type(R.id.login_account, name)
        type(R.id.login_password, pwd)
        click(R.id.login_policy)
        click(R.id.login)
    }

    @Test
    fun passwordLoginSavesUser() {
        register("alice", "secret")
        val a = passwordLogin("alice", "secret")
        TestSupport.waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("alice", UserManager.getInstance().user.username)
        // The stored password is the MD5 of the plain text, not the encrypted form sent at
        // registration.
        assertEquals(CryptoUtil.md5("secret"), UserManager.getInstance().user.password)
    }

    @Test
    fun wrongPasswordShowsServerMessage() {
        register("bob", "secret")
        passwordLogin("bob", "guess")
        TestSupport.waitUntil { tip() == "账号或密码错误" }
    }

    private fun codeScreen(mobile: String) = open<LoginCodeActivity>().apply {
        type(R.id.login_mobile, mobile)
        click(R.id.login_policy)
        click(R.id.login_code_get)
    }

    private fun sentCode(): String {
        // Polls until the screen has written the code, then reads it again for the caller.
        TestSupport.waitUntil { SpUtils(app, "LoginCodeW").getValue("code", "").isNotEmpty() }
        return SpUtils(app, "LoginCodeW").getValue("code", "")
    }

    @Test
    fun smsLoginWithSentCodeSavesNewUser() {
        val a = codeScreen("13800138000")
        a.type(R.id.login_code, sentCode())
        a.click(R.id.login)
        TestSupport.waitUntil { a.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(a).resultCode)
        assertEquals("13800138000", UserManager.getInstance().user.username)
    }

    @Test
    fun smsWrongCodeAndShortNumberShowTips() {
        val a = codeScreen("13800138001")
        // Appending a digit makes the code wrong.
        a.type(R.id.login_code, sentCode() + "1")
        a.click(R.id.login)
        assertEquals("验证码错误", tip())
        // Ten digits, one fewer than the number used above, give the phone-number tip.
        codeScreen("1380013800")
        assertEquals("手机号码有误", tip())
    }

    @Test
    fun oneClickLoginSavesCheckedPhone() {
        // The permission and line number let the one-click path read the phone's number; tapping
        // login_mobile on this screen starts that path.
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE)
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setLine1Number("13900139000")
        val a = open<LoginIndexActivity>()
        a.click(R.id.login_policy)
        a.click(R.id.login_mobile)
        TestSupport.waitUntil { a.isFinishing }
        assertEquals("13900139000", UserManager.getInstance().user.username)
    }

    @Test
    fun wechatAnswerAtEntryActivitySavesUser() {
        // Installing a package under WeChat's package name makes the app find WeChat installed.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.tencent.mm" })
        val a = open<LoginIndexActivity>()
        a.click(R.id.login_policy)
        a.click(R.id.login_wechat)
        // Play WeChat: answer the auth request at the app's callback screen.
        val bundle = Bundle().apply { putString("wx_token_key", "com.tencent.mm.openapi.token") }
        // The reply carries the auth code and the state login, and is written into the bundle with
        // the token key.
        SendAuth.Resp().apply { code = "auth-code"; state = "login" }.toBundle(bundle)
        MMessageActV2.send(app, MMessageActV2.Args().also {
            it.targetPkgName = app.packageName
            it.content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID"
            it.bundle = bundle
        })
        // Started intents are taken in order until the one aimed at WXEntryActivity turns up.
        val answer = generateSequence { shadowOf(app).nextStartedActivity }
            .first { it.component?.className == WXEntryActivity::class.java.name }
        Robolectric.buildActivity(WXEntryActivity::class.java, answer).setup()
        TestSupport.waitUntil { a.isFinishing }
        assertTrue(UserManager.getInstance().user.username.startsWith("wx"))
        // A WeChat login is stored with loginType 2 and a user name beginning with wx.
        assertEquals("2", UserManager.getInstance().user.loginType)
    }
}
