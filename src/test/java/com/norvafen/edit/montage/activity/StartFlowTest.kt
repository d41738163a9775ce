/*
 * Drives the entry path: StartActivity's consent dialog, LauncherActivity's hand-off to
 * MainActivity, and the home grid's cards. Each screen is built from the intent the previous one
 * started, taken from its Robolectric shadow, so the tests follow real navigation. Dialog buttons
 * are found by their text, and the main looper is idled after each click so posted work runs.
 * State the app keeps carries across screens within a test: an answered consent is not asked
 * again, and a spent free album use stays spent on a new home grid.
 */
package com.norvafen.edit.montage.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.loginAndVip.model.User
import com.norvafen.edit.montage.loginAndVip.ui.VipCenterActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartFlowTest {
    private fun start() = Robolectric.buildActivity(StartActivity::class.java).setup().get()

    /**
     * Clicks the view TestSupport.dialogView finds for this text; the !! fails the test when no
     * such view is shown.
     */
    private fun answer(text: String) {
        TestSupport.dialogView(text)!!.performClick()
        shadowOf(android.os.Looper.getMainLooper()).idle()
    }

    /** Runs LauncherActivity as StartActivity started it and returns the screen it opens next. */
    private fun launch(intent: Intent): Intent {
        val launcher = Robolectric.buildActivity(LauncherActivity::class.java, intent).setup().get()
        // peekNextStartedActivity leaves the intent queued, so nextStartedActivity below can still
        // return it.
        TestSupport.waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
        return shadowOf(launcher).nextStartedActivity
    }

    private fun home(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    /**
     * findViewHolderForAdapterPosition returns null for rows not laid out, and the !! then fails
     * the test.
     */
    private fun tapCard(main: Activity, position: Int) {
        val recycler = main.findViewById<RecyclerView>(R.id.recycler_home)
        recycler.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        shadowOf(main.mainLooper).idle()
    }

    @Test
    fun firstStartAsksConsentThenReachesTheHomeGrid() {
        val server = TestSupport.startServer()
        try {
            val start = start()
            assertTrue(ShadowDialog.getLatestDialog().isShowing)
            // 同意 is the accepting button; accepting is what starts LauncherActivity.
            answer("同意")
            val launcherIntent = shadowOf(start).nextStartedActivity
            assertEquals(LauncherActivity::class.java.name, launcherIntent.component!!.className)
            val mainIntent = launch(launcherIntent)
            assertEquals(MainActivity::class.java.name, mainIntent.component!!.className)
            val main = Robolectric.buildActivity(MainActivity::class.java, mainIntent).setup().get()
            // The home grid shows ten cards.
            assertEquals(10, main.findViewById<RecyclerView>(R.id.recycler_home).adapter!!.itemCount)
            // The server's VIP promo image shows; tapping it opens the VIP center.
            TestSupport.waitUntil { ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.iv_promo) != null }
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.iv_promo).performClick()
            assertEquals(VipCenterActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

            // Clears the recorded dialogs, so the check below sees only what the second start
            // shows.
            ShadowDialog.reset()
            val again = start()
            // On the second start, no decline button is shown, and the screen goes straight to
            // LauncherActivity because the first consent was kept.
            assertNull(TestSupport.dialogView("不同意"))
            assertEquals(LauncherActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
        } finally {
            server.stop()
        }
    }

    @Test
    fun consentIsAskedAgainAfterATurn() {
        // recreate rebuilds the activity as a configuration change would, and the consent is
        // answered on the rebuilt screen.
        val turned = Robolectric.buildActivity(StartActivity::class.java).setup().recreate().get()
        answer("同意")
        assertTrue(turned.isFinishing)
        assertEquals(LauncherActivity::class.java.name, shadowOf(turned).nextStartedActivity.component!!.className)
    }

    @Test
    fun decliningFinishes() {
        val start = start()
        answer("不同意")
        assertTrue(start.isFinishing)
        // Declining starts no other screen.
        assertNull(shadowOf(start).nextStartedActivity)
    }

    @Test
    fun serverErrorStillReachesHomeAfterRetries() {
        val server = TestSupport.startServer()
        try {
            // true makes every call to this path fail; three hits show LauncherActivity tried it
            // three times before it moved on to MainActivity.
            server.fail("/api/queryAdIdByPackage", true)
            val next = launch(Intent(org.robolectric.RuntimeEnvironment.getApplication(), LauncherActivity::class.java))
            assertEquals(MainActivity::class.java.name, next.component!!.className)
            assertEquals(3, server.hits("/api/queryAdIdByPackage"))
        } finally {
            server.stop()
        }
    }

    @Test
    fun albumCardRunsFreeOnceThenNeedsVip() {
        // No test server is started here; the montage.server property is set before the grid
        // opens.
        System.setProperty("montage.server", "http://127.0.0.1:9/")
        val main = home()
        tapCard(main, 3)
        assertEquals(MakeAlbumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        // After the first tap used the free run, the second tap on card 3 opens nothing and shows
        // the dialog saying no ad is available.
        tapCard(main, 3)
        assertNull(shadowOf(main).nextStartedActivity)
        assertTrue(TestSupport.dialogView("暂无可观看的广告，请稍后再试") != null)
        // The spent use is kept: the home grid, started again, reloads it and stays locked.
        val again = home()
        tapCard(again, 3)
        assertNull(shadowOf(again).nextStartedActivity)
        assertFalse(UserManager.getInstance().isVip)
        // A user saved with isVip = 1 unlocks the card even on the first grid, so the lock is read
        // from the current user at tap time.
        UserManager.getInstance().saveUser(User().apply { isVip = 1 })
        tapCard(main, 3)
        assertEquals(MakeAlbumActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }
}
