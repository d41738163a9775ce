/*
 * Shows the personal screen: a header with the user's name and a VIP button, and a list whose
 * items are drawable resource ids that MineAdapter renders and onItemClick dispatches on. Entries
 * that need an account check UserManager and otherwise open LoginIndexActivity. A TickHandler on
 * the main looper, started in init, fires every 3 seconds. After the notification entry has
 * requested notices, each tick asks NoticeManager for its state and passes it to the adapter. A
 * UserEvent from the event bus refreshes the header name, and onDestroy empties the handler queue
 * so the ticks stop.
 */
package com.norvafen.edit.montage.loginAndVip.ui

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import com.chad.library.adapter.base.BaseQuickAdapter
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.AboutUsActivity
import com.norvafen.edit.montage.activity.PrivacyActivity
import com.norvafen.edit.montage.ad.AdActivity
import com.norvafen.edit.montage.ad.AdConfig2
import com.norvafen.edit.montage.adapter.MineAdapter
import com.norvafen.edit.montage.loginAndVip.model.User
import com.norvafen.edit.montage.loginAndVip.model.UserEvent
import com.norvafen.edit.montage.manager.NoticeManager
import com.norvafen.edit.montage.common.UserManager

import kotlinx.android.synthetic.main.activity_mine.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity

class MineActivity : AdActivity() {

    /**
     * Assigned in init; the tick handler checks isInitialized before using it.
     */
    private lateinit var mineAdapter: MineAdapter
    /**
     * Bound to the main looper, so ticks and the adapter updates they trigger run on the UI
     * thread.
     */
    private val handler: TickHandler = TickHandler(Looper.getMainLooper())
    /**
     * Set only after a logged-in user taps the notification entry; until then each tick just
     * reschedules itself.
     */
    private var noticeRequested: Boolean = false

    override fun getLayoutId(): Int = R.layout.activity_mine


    override fun hasTopBar(): Boolean = true

    /**
     * Inner class so it can read noticeRequested and mineAdapter; it keeps a reference to the
     * activity while messages are queued, which onDestroy clears.
     */
    private inner class TickHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (noticeRequested && this@MineActivity::mineAdapter.isInitialized) {
                NoticeManager.getInstance().checkState { state -> refreshNoticeState(state) }
            }
            // Rescheduled on every message, so the tick repeats every 3 s whether or not anything
            // is pending, until the screen is destroyed.
            scheduleTick()
        }

        /**
         * 把通知状态回传给列表适配器
         */
        private fun refreshNoticeState(state: Int) {
            mineAdapter.updateNoticeState(state)
        }

        /**
         * 延迟 3 秒触发下一轮刷新
         */
        fun scheduleTick(): Boolean {
            // Returns false if the message could not be queued; every caller ignores the result.
            return sendEmptyMessageDelayed(258, 3000)
        }
    }

    private fun openUserPage() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<UserActivity>()
        } else {
            // Passes false here and true from openVipPage; that flag is the only difference
            // between the two paths taken without a login.
            LoginIndexActivity.start(this, false)
        }
    }

    private fun openVipPage() {
        if (UserManager.getInstance().isLogin()) {
            startActivity<VipCenterActivity>()
        } else {
            LoginIndexActivity.start(this, true)
        }
    }

    private fun onBackClick(view: View) {
        finish()
    }

    private fun onUserClick(view: View) {
        openUserPage()
    }

    private fun onVipClick(view: View) {
        openVipPage()
    }

    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, i: Int) {
        // Rows hold drawable ids, so the branch is chosen by the resource id at position i, not by
        // the position; unknown ids fall to the empty else.
        when (mineAdapter.getItem(i)) {
            R.drawable.mine_account -> {
                openUserPage()
            }

            R.drawable.mine_about -> {
                //关于我们
                startActivity<AboutUsActivity>()
            }

            R.drawable.mine_notification -> {
                //消息通知
                if (UserManager.getInstance().isLogin()) {
                    // Without a login the user is sent to log in instead and noticeRequested stays
                    // false, so ticks keep skipping the state check.
                    NoticeManager.getInstance().requestNotice();
                    noticeRequested = true;
                } else {
                    LoginIndexActivity.start(mActivity, false);
                }

            }

            R.drawable.mine_privacy -> {
                //隐私政策
                PrivacyActivity.start(mActivity, 0)
            }

            R.drawable.mine_agreement -> {
                //用户协议
                PrivacyActivity.start(mActivity, 1)
            }

            // Both ids stand for one row, and the new value is decided by AdConfig2, not by the
            // row. Example: with recommendation on, the row shows mine_personal_close; a tap sets
            // mine_personal and turns it off, and a second tap reverses both.
            R.drawable.mine_personal, R.drawable.mine_personal_close -> {
                if (AdConfig2.isPersonalRecommend()) {
                    mineAdapter.setData(i, R.drawable.mine_personal)
                    AdConfig2.setPersonalRecommend(false)
                    Toast.makeText(this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                } else {
                    mineAdapter.setData(i, R.drawable.mine_personal_close)
                    AdConfig2.setPersonalRecommend(true)
                    Toast.makeText(this, "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                }
            }

            else -> {
            }
        }
    }

    private fun refreshUserInfo() {
        if (UserManager.getInstance().isLogin()) {
            val user: User = UserManager.getInstance().getUser()
            // loginType "1" shows the username; any other value, including null, shows the
            // nickname.
            if ("1" == user.loginType) {
                tv_personal.text = user.username
            } else {
                tv_personal.text = user.nickName
            }
        } else {
            tv_personal.text = "登录/注册"
        }
    }

    /**
     * MAIN mode is needed because the handler writes to tv_personal; events arrive only after
     * registerEventBus in init.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }

    override fun init() {
        registerEventBus()
        topBar.setTitle("我的").setTextColor(Color.BLACK)
        topBar.addLeftBackImageButton().apply {
            setColorFilter(Color.BLACK)
            setOnClickListener {
                onBackClick(it)
            }
        }
        refreshUserInfo()
        tv_personal.setOnClickListener { onUserClick(it) }
        iv_open_vip.setOnClickListener { onVipClick(it) }

        // 创建数据列表
        val dataList = ArrayList<Int>().apply {
            add(R.drawable.mine_account)
            add(R.drawable.mine_about)
            add(R.drawable.mine_notification)
            add(R.drawable.mine_privacy)
            add(R.drawable.mine_agreement)
        }
        // The recommendation row is added only when opNoticeState() is true and always goes last,
        // at position 5.
        if (AdConfig2.opNoticeState()) {
            if (AdConfig2.isPersonalRecommend()) {
                dataList.add(R.drawable.mine_personal_close)
            } else {
                dataList.add(R.drawable.mine_personal)
            }
        }

        mineAdapter = MineAdapter(dataList)
        mineAdapter.setOnItemClickListener { adapter, view, i ->
            this.onItemClick(
                adapter,
                view,
                i
            )
        }

        recycler_mine.layoutManager = LinearLayoutManager(this)
        (recycler_mine.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        // The adapter is set before the first tick is scheduled, so the polling never sees an
        // uninitialized list.
        recycler_mine.adapter = mineAdapter;
        // 启动循环刷新
        handler.scheduleTick()
    }

    override fun onDestroy() {
        // A null token removes every pending message, which ends the self-rescheduling tick before
        // the activity is torn down.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
