/*
 * Tests MineActivity for a logged-out user with ads enabled, resetting UserManager and the
 * AdConfig flags before each test. open builds the screen and idles the main looper so posted work
 * has run. clickRow taps rows of recycler_mine by adapter position. The tests check that the
 * header follows the saved user, that row 2 sends a logged-out user to login, that row 5 toggles
 * the personal-recommendation setting, and that nothing stays scheduled once the screen is
 * destroyed.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.ad.AdConfig
import com.norvafen.edit.montage.ad.AdConfig2
import com.norvafen.edit.montage.adapter.MineAdapter
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.loginAndVip.model.User
import kotlinx.android.synthetic.main.activity_mine.recycler_mine
import kotlinx.android.synthetic.main.activity_mine.tv_personal
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.time.Duration

/**
 * The tall screen gives the list room to lay out every tapped row; clickRow only finds bound view
 * holders.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h1000dp")
class MineActivityTest {
    @Before
    fun loggedOutWithAds() {
        UserManager.getInstance().init()
        AdConfig.adEnabled = true
        AdConfig.adClosed = false
    }

    private fun open(): MineActivity =
        Robolectric.buildActivity(MineActivity::class.java).setup().get().also { ShadowLooper.idleMainLooper() }

    private fun clickRow(activity: MineActivity, row: Int) =
        activity.recycler_mine.findViewHolderForAdapterPosition(row)!!.itemView.performClick()

    @Test
    fun showsLoginThenTheSavedUsersNickname() {
        val activity = open()
        assertEquals("登录/注册", activity.tv_personal.text.toString())
        // Saving the user updates the header on the open screen, without reopening it.
        UserManager.getInstance().saveUser(User().apply { nickName = "小剪"; loginType = "2" })
        assertEquals("小剪", activity.tv_personal.text.toString())
    }

    @Test
    fun notificationRowSendsLoggedOutUserToLogin() {
        val activity = open()
        clickRow(activity, 2)
        assertEquals(LoginIndexActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }

    @Test
    fun personalRowFlipsTheStoredSetting() {
        val activity = open()
        clickRow(activity, 5)
        // One tap turns the setting off, sets the row icon to mine_personal and shows the
        // "recommendations off" toast.
        assertFalse(AdConfig2.isPersonalRecommend())
        assertEquals(R.drawable.mine_personal, (activity.recycler_mine.adapter as MineAdapter).getItem(5))
        assertEquals("个性化推荐已关闭", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun leavingStopsTheNoticeTick() {
        Robolectric.buildActivity(MineActivity::class.java).setup().pause().stop().destroy()
        // Running ten seconds of queued work and then finding no next task time shows that the
        // repeating notice tick was removed when the screen closed.
        ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
        assertEquals(Duration.ZERO, ShadowLooper.shadowMainLooper().nextScheduledTaskTime)
    }
}
