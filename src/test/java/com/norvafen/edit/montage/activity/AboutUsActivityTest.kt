/*
 * Checks AboutUsActivity's title, version and support lines. The support line shows AppConfig's QQ
 * number while showCustomerService is true, and both support views are GONE when it is false.
 */
package com.norvafen.edit.montage.activity

import android.view.View
import android.widget.TextView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.common.AppConfig
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutUsActivityTest {
    /**
     * Sets the flag back to true so that tests run afterwards see the default that
     * showsTitleVersionAndSupportLines expects.
     */
    @After
    fun restore() {
        AppConfig.showCustomerService = true
    }

    @Test
    fun showsTitleVersionAndSupportLines() {
        // setup() takes the activity through create, start and resume, so the views are filled in
        // before the asserts.
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        val topBar = activity.findViewById<QMUITopBarLayout>(R.id.topBar)
        assertEquals("关于我们", topBar.titleView!!.text.toString())
        // Expects this exact text, so the assert must change whenever the shown version does.
        assertEquals("V2.7.5", activity.findViewById<TextView>(R.id.tv_app_version).text.toString())
        val service = activity.findViewById<TextView>(R.id.tv_customer_service)
        assertEquals(View.VISIBLE, service.visibility)
        assertEquals("客服QQ: ${AppConfig.customerServiceQq}", service.text.toString())
    }

    @Test
    fun hidesSupportLinesWhenSwitchedOff() {
        // Switched off before the build so that onCreate already sees false.
        AppConfig.showCustomerService = false
        val activity = Robolectric.buildActivity(AboutUsActivity::class.java).setup().get()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_customer_service).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.tv_service_des).visibility)
    }
}
