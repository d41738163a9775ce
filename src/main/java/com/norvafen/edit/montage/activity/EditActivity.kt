/*
 * Runs a video editing screen. It takes a MediaModel from the launching intent, warns about long
 * clips, reads the clip's rotation metadata, and lists tool icons in a horizontal RecyclerView
 * whose first four positions swap fragments into one container. A single MediaPlayer is shared by
 * the lifecycle methods and PlaybackHandler: onPause stores its position in playPosition, and
 * onResume seeks back to it and restarts a label refresh every 50 ms. The export button shows a
 * dialog that cannot be cancelled, then passes the media path on. initViews reads mediaModel only
 * after loadMediaFromIntent returns true, because the field is lateinit.
 */
package com.norvafen.edit.montage.activity

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.qmuiteam.qmui.arch.SwipeBackLayout
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.adapter.EditAdapter
import com.norvafen.edit.montage.base.AppBaseActivity
import com.norvafen.edit.montage.base.BaseFragment
import com.norvafen.edit.montage.entity.MediaModel
import com.norvafen.edit.montage.fragment.PrimaryFragment
import com.norvafen.edit.montage.fragment.QuaternaryFragment
import com.norvafen.edit.montage.fragment.SecondaryFragment
import com.norvafen.edit.montage.fragment.TertiaryFragment
import com.norvafen.edit.montage.util.FormatUtils
import com.norvafen.edit.montage.view.PromptDialog

class EditActivity : AppBaseActivity() {

    private var checkBox: CheckBox? = null

    private var editDialog: AlertDialog? = null

    /**
     * Set only by loadMediaFromIntent; reading it before a successful load throws, because it is
     * lateinit.
     */
    protected lateinit var mediaModel: MediaModel

    private var currentFragment: BaseFragment? = null

    private var fragmentPrimary: PrimaryFragment? = null

    private var fragmentSecondary: SecondaryFragment? = null

    private var promptDialog: PromptDialog? = null

    private var fragmentTertiary: TertiaryFragment? = null

    private var fragmentQuaternary: QuaternaryFragment? = null

    /**
     * Stays 0 unless the intent carries a FLAG extra.
     */
    private var flag: Int = 0

    /**
     * Playback position in milliseconds. onPause saves it and PlaybackHandler refreshes it while
     * playing, so onResume can seek back to it.
     */
    private var playPosition = 0

    private val player = MediaPlayer()

    override val hasTopBar: Boolean //是否有顶部topbar
        get() = false

    override val layoutId: Int //layout布局
        get() = R.layout.activity_edit

    @SuppressLint("SetTextI18n")
    private fun readVideoRotation() {
        val maxPlayerHeight = resources.getDimension(R.dimen.dp_100)

        val displayWidth = QMUIDisplayHelper.getScreenWidth(this)
        val displayHeight = QMUIDisplayHelper.getScreenHeight(this)
        val mediaMetadataRetriever = MediaMetadataRetriever()
        mediaMetadataRetriever.setDataSource(mediaModel.path)
        val metaRotation = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
        val videoRotation = metaRotation!!.toInt()
        // The retriever is released right after the single rotation read, before the follow-up
        // hooks run.
        mediaMetadataRetriever.release()
        onMetadataReady()
        onVideoLoaded()
    }

    /**
     * 添加dialog
     */
    private fun showEditDialog() {
        // The dialog is built once and reused, so every later export shows the same instance.
        if (editDialog == null) {
            val builder = AlertDialog.Builder(this)
            // With cancelable set to false, the back key does not close the dialog.
            builder.setCancelable(false)
            val view = View.inflate(this, R.layout.dialog_edit_video, null)
            builder.setView(view)
            editDialog = builder.create()
        }
        editDialog?.show()
    }

    private fun onPathSelected(outputPath: String) {
        onPathReady(outputPath)
    }

    override fun initViews() {
        val mTopBar: QMUITopBarLayout = findViewById(R.id.topbar)
        mTopBar.addLeftImageButton(
            R.mipmap.icon_back,
            R.id.top_bar_left_image
        ).setOnClickListener { finish() }
        mTopBar.addRightImageButton(
            R.mipmap.ic_video_empty,
            R.id.top_bar_right_image
        ).setOnClickListener { exportVideo() }
        mTopBar.setBackgroundAlpha(0)
        val rootView = findViewById<View>(android.R.id.content) as? ViewGroup
        // Swipe-back is turned off when the content's first child is a SwipeBackLayout, so edge
        // swipes do not close the editor.
        if (rootView?.getChildAt(0) is SwipeBackLayout) {
            (rootView?.getChildAt(0) as SwipeBackLayout).setEnableSwipeBack(false)
        }
        if (loadMediaFromIntent()) {
            // When the extra is absent, flag keeps its current value.
            flag = intent.getIntExtra("FLAG", flag)
            val mediaDuration = mediaModel.durationV
            // For example, a durationV of 90000 exceeds 60000 and shows the warning, while exactly
            // 60000 does not. The warning does not stop loading, and the rotation is read either
            // way.
            if (mediaDuration > 60000) {
                val builder = QMUIDialog.MessageDialogBuilder(this)
                builder.setMessage("视频时长大于一分钟处理时间会有点久哦，建议裁剪时长或者选择小于1分钟的视频！")
                builder.addAction("知道了") { dialog, _ -> dialog.dismiss() }
                builder.show()
            }
            readVideoRotation()
        }
        val functionListData: MutableList<Int> = arrayListOf(
            R.mipmap.icon_jj,
            R.mipmap.icon_cj,
            R.mipmap.icon_kmf,
            R.mipmap.icon_jx,
            R.mipmap.icon_ypyq,
            R.mipmap.icon_spdf,
            R.mipmap.icon_spzgif
        )
        val mAdapter = EditAdapter(functionListData)
        // The four fragments are created once, and switchFragment shows and hides these same
        // instances rather than recreating them.
        fragmentPrimary = PrimaryFragment()
        fragmentSecondary = SecondaryFragment()
        fragmentTertiary = TertiaryFragment()
        fragmentQuaternary = QuaternaryFragment()
        // Position 2 opens the quaternary fragment and position 3 the tertiary one. Positions 4 to
        // 6 have icons but fall into the empty else branch.
        mAdapter.setOnItemClickListener { _, _, position: Int ->
            when (position) {
                0 ->
                    switchFragment(fragmentPrimary!!)
                1 ->
                    switchFragment(fragmentSecondary!!)
                2 ->
                    switchFragment(fragmentQuaternary!!)
                3 ->
                    switchFragment(fragmentTertiary!!)
                else -> {
                }
            }
        }

        val mRecyclerView: RecyclerView = findViewById(R.id.recycler_edit)
        mRecyclerView.layoutManager =
            LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mRecyclerView.adapter = mAdapter

        // The dialog is created once, with its title and button labels, and the negative button is
        // hidden.
        if (promptDialog == null) {
            promptDialog = PromptDialog.newInstance("进度", "完成", "", "停止")
            promptDialog?.setHasNegativeButton(false)
            promptDialog?.onPromptListener = PromptListener()
        }
    }

    /**
     * load mediaModel
     */
    protected fun loadMediaFromIntent(): Boolean {
        // A missing extra, or an object of another type, shows a toast and finishes the activity.
        // The false return tells initViews to skip the media setup.
        val interMediaModel = intent.getSerializableExtra(extraKey)
        if (interMediaModel == null || interMediaModel !is MediaModel) {
            Toast.makeText(this, "视频有误！", Toast.LENGTH_SHORT).show()
            finish()
            return false
        } else {
            mediaModel = interMediaModel
            return true
        }
    }

    fun exportVideo() {
        // The dialog appears first, then the path reaches onPathReady through onPathSelected.
        showEditDialog()
        onPathSelected(mediaModel.path)
    }

    override fun onDestroy() {
        player.release()
        super.onDestroy()
    }

    override fun onPause() {
        // The position is saved before pausing, so onResume restarts from the same point.
        playPosition = player.currentPosition
        if (player.isPlaying) player.pause()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()
        player.seekTo(playPosition)
        player.start()
        // Starts the refresh chain, which stops by itself once the player is no longer playing.
        playbackHandler.updatePlayTime()
    }

    override fun handleBack() {
        // While checkBox is set, back only unchecks it and the activity stays open.
        if (checkBox != null) {
            checkBox?.isChecked = false
        } else {
            super.handleBack()
        }
    }

    private fun onPathReady(outputPath: String) {
    }

    private fun onVideoLoaded() {
    }

    private fun onMetadataReady() {
    }

    private fun switchFragment(targetFragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment already added is only shown, since adding the same instance again throws
        // IllegalStateException.
        if (targetFragment.isAdded) {
            transaction.show(targetFragment)
        } else {
            transaction.add(R.id.fl_vedio_edit, targetFragment)
        }
        // The previous fragment is hidden unless it is the target, so tapping the same tool twice
        // leaves it visible.
        currentFragment?.also {
            if (it != targetFragment) {
                transaction.hide(it)
            }
        }
        currentFragment = targetFragment
        transaction.commit()
        val fl = findViewById<FrameLayout>(R.id.fl_vedio_edit)
        // The container is made visible 100 ms after the commit, through the container's own
        // message queue.
        fl.postDelayed({ fl.visibility = View.VISIBLE }, 100)
    }

    /**
     * Bound to the main looper, so handleMessage can update views. Each message reads the player
     * position, shows it through FormatUtils.formatTime and reposts itself after 50 ms. The chain
     * ends when the player is not playing, and updatePlayTime starts it again.
     */
    private inner class PlaybackHandler : Handler(Looper.getMainLooper()) {

        private val refreshRunnable = Runnable { updatePlayTime() }

        fun updatePlayTime() {
            sendEmptyMessage(0)
        }

        override fun handleMessage(msg: Message) {
            if (!player.isPlaying) {
                return
            }
            playPosition = player.currentPosition
            val tvCurrentPlay = findViewById<TextView>(R.id.tv_play_time)
            tvCurrentPlay.text = FormatUtils.formatTime(playPosition)
            postDelayed(refreshRunnable, 50)
        }
    }


    private val playbackHandler = PlaybackHandler()

    companion object {

        // The intent extra key that loadMediaFromIntent reads; other classes reach it through
        // mediaModelKey.
        private val extraKey = "MediaModel"

        val mediaModelKey: String
            get() = extraKey

    }

    private class PromptListener : PromptDialog.OnPromptListener {
        override fun onPrompt(confirm: Boolean) {

        }
    }

}
