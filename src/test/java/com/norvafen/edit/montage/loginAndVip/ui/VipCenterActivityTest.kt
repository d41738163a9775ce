/*
 * Tests VipCenterActivity's goods list and its pay flow against a server started before each test
 * and stopped after it. One test waits for three goods and checks which one is preselected.
 * Another makes the price endpoint fail, then clears the failure and retries from the error
 * dialog. payAndLeave registers a user and taps the WeChat button, checks the H5PayActivity
 * request, fetches its URL as the WebView would and marks the order paid when asked. It then backs
 * out of the pay screen and hands that screen's result to the VIP page. The last two tests check
 * whether the user ended up VIP.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.app.Activity
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.adapter.VipRetentionVipAdapter
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.loginAndVip.model.ApiModel
import com.norvafen.edit.montage.view.CommonTipsDialog
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import rxhttp.wrapper.param.RxHttp
import standin.StandInServer
import java.net.URI
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class VipCenterActivityTest {
    private lateinit var server: StandInServer

    @Before
    fun start() {
        server = TestSupport.startServer()
    }

    @After
    fun stop() = server.stop()

    private fun open(): VipCenterActivity = Robolectric.buildActivity(VipCenterActivity::class.java).setup().get()

    private fun goods(activity: Activity) =
        activity.findViewById<RecyclerView>(R.id.recycler_vip).adapter as VipRetentionVipAdapter

    @Test
    fun fillsTheGoodsWithTheMarkedOneSelected() {
        val activity = open()
        // The goods arrive asynchronously, so the test polls until all three are in.
        TestSupport.waitUntil(10) { goods(activity).itemCount == 3 }
        // The preselected goods item is the quarterly membership.
        assertEquals("季度会员", goods(activity).getItem(goods(activity).selectedPosition).accName)
    }

    @Test
    fun loadFailureDialogRetries() {
        // true makes every call to this path fail; false below turns that off again.
        server.fail("/api/queryVipPriceByKey", true)
        val activity = open()
        TestSupport.waitUntil(10) { ShadowDialog.getLatestDialog() is CommonTipsDialog }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("会员数据加载失败", dialog.findViewById<TextView>(R.id.tv_content).text.toString())
        server.fail("/api/queryVipPriceByKey", false)
        // tv_right is the dialog's retry button; after the failure is cleared, the reload fills
        // the list.
        dialog.findViewById<View>(R.id.tv_right).performClick()
        TestSupport.waitUntil(10) { goods(activity).itemCount == 3 }
    }

    /** A server user pays the selected goods on the H5 page (or not) and leaves it; returns the VIP page. */
    private fun payAndLeave(paid: Boolean): VipCenterActivity {
        // obj is the registered user; it is saved with the plain password set on it.
        val user = RxHttp.postForm("api/doRegister").v("username", "u1").v("pwd", "p1").asClass(ApiModel::class.java).blockingFirst().obj
        UserManager.getInstance().saveUser(user.apply { password = "p1" })
        val activity = open()
        TestSupport.waitUntil(10) { goods(activity).itemCount == 3 }
        activity.findViewById<View>(R.id.btn_wechat).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(H5PayActivity::class.java.name, request.component!!.className)
        val url = request.getStringExtra("url")!!
        // The URL carries an order code, vipTimes=90 and the user name.
        assertTrue(url, url.startsWith(server.url() + "m/orderApi/view?code=") && url.contains("&vipTimes=90&username=u1&"))
        URL(URI(url).toASCIIString()).readText() // the page the WebView opens: the order is now pending
        // The order code is read back from the URL's code parameter.
        if (paid) server.markPaid(Uri.parse(url).getQueryParameter("code"))
        val pay = Robolectric.buildActivity(H5PayActivity::class.java, request).setup().get()
        // Backing out ends the pay screen, which reports RESULT_OK only for an order marked paid.
        pay.onBackPressed()
        TestSupport.waitUntil(10) { pay.isFinishing }
        assertEquals(if (paid) Activity.RESULT_OK else Activity.RESULT_CANCELED, shadowOf(pay).resultCode)
        // Robolectric does not pass results between activities it builds, so the pay screen's
        // result is given to the VIP page directly.
        shadowOf(activity).receiveResult(request, shadowOf(pay).resultCode, shadowOf(pay).resultIntent)
        return activity
    }

    @Test
    fun cancelledPaymentLeavesTheUserNotVip() {
        val activity = payAndLeave(false)
        // Runs the work posted after the result, so any VIP change would already show.
        ShadowLooper.idleMainLooper()
        assertFalse(UserManager.getInstance().isVip)
        assertFalse(activity.isFinishing)
    }

    @Test
    fun paidOrderEndsWithVipUserAndClosedScreen() {
        val activity = payAndLeave(true)
        TestSupport.waitUntil(10) { activity.isFinishing }
        assertTrue(UserManager.getInstance().isVip)
        // A paid order closes the screen and shows the "membership activated" toast.
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast())
    }
}
