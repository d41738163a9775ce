/*
 * Drives each of EditvActivity's seven functions on a 2 s ffmpeg clip and checks the written files
 * with ffprobe and ffmpeg. open() starts the screen as the picker would and hands its VideoView a
 * prepared shadow player sized by ffprobe. pick(i) taps list item i, where 0 to 6 are in turn cut,
 * crop, speed, mirror, audio, reverse and GIF. Each test sets up the panel, taps iv_sure and calls
 * result, which waits for the screen to close and returns the one file written.
 */
package com.norvafen.edit.montage.activity

import android.app.Activity
import android.media.MediaPlayer
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaModel
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.TestSupport.probe
import com.norvafen.edit.montage.common.UserManager
import com.norvafen.edit.montage.loginAndVip.model.User
import com.norvafen.edit.montage.util.FlagStore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class EditvActivityTest {
    /**
     * Gives each test a fresh directory, deleted afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()
    private lateinit var video: File
    private lateinit var activity: EditvActivity

    @Before fun setUp() {
        FlagStore.load()
        UserManager.getInstance().init()
        video = TestSupport.makeVideo(File(tmp.root, "my clip.mp4"))  // a picked file's name may hold a space
    }

    /** Opens the screen on [file] as the picker would; its player, seeded from ffprobe, gets prepared. */
    private fun open(file: File = video) {
        // Duration and size are always probed from video, not from file, so open(File("")) still
        // gets numbers. A probed "2.000000" gives 2000 ms.
        val ms = (probe(video).toFloat() * 1000).toInt()
        // Lets a player given file.path prepare with this duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(ms, 0))
        EditvActivity.start(ApplicationProvider.getApplicationContext(), MediaModel(file.path, ms.toLong()))
        // The activity is built from the intent start() produced, so it carries the same extras.
        val intent = shadowOf(ApplicationProvider.getApplicationContext<App>()).nextStartedActivity
        activity = Robolectric.buildActivity(EditvActivity::class.java, intent).setup().get()
        val player = MediaPlayer().apply { setDataSource(file.path); prepare() }
        // The probed 320 and 240 are written into the shadow by reflection.
        ReflectionHelpers.setField(shadowOf(player), "videoWidth", probe(video, "width").toInt())
        ReflectionHelpers.setField(shadowOf(player), "videoHeight", probe(video, "height").toInt())
        // Calls the VideoView's prepared listener directly with this player, as if the view's own
        // player had become ready.
        shadowOf(activity.findViewById<VideoView>(R.id.video_view)).onPreparedListener?.onPrepared(player)
        idle()
    }

    /**
     * Runs 200 ms of main-looper time.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))

    private fun pick(index: Int) {
        val list = activity.findViewById<RecyclerView>(R.id.recycler_edit)
        // Scrolls first, because positions off screen have no view holder and the next lookup
        // would fail.
        list.scrollToPosition(index)
        idle()
        list.findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
    }

    private fun click(id: Int) = activity.findViewById<View>(id).performClick().also { idle() }

    /** Taps the view's child that shows [text] (a dialog action, a ratio). */
    private fun clickText(root: View, text: String): Boolean = when {
        // Searches depth-first; any() stops at the first match, and the result tells whether
        // anything was clicked.
        root is TextView && root.text.toString() == text -> root.performClick().also { idle() }
        root is ViewGroup -> (0 until root.childCount).any { clickText(root.getChildAt(it), text) }
        else -> false
    }

    /**
     * Sends DOWN, MOVE and UP at y 10 through dispatchTouchEvent, as a finger would.
     */
    private fun drag(id: Int, from: Float, to: Float) = activity.findViewById<View>(id).run {
        listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to to, MotionEvent.ACTION_UP to to)
            .forEach { (action, x) -> dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10f, 0)) }
    }

    /** Picks 0.5 s .. 1 s of the 2 s video on the cut panel's time bar. */
    private fun pickSection() {
        // Subtracts the two 12 px margins of VideoCropSeekBar at density 1; a 324 px bar gives a
        // 300 px track.
        val track = activity.findViewById<View>(R.id.video_crop_seek_bar).width - 24f
        // Starting at x 12 grabs the left handle at time 0. Moving it a quarter of the track sets
        // 2000 × 1/4 = 500 ms.
        drag(R.id.video_crop_seek_bar, 12f, 12 + track / 4)
        // Starting at the right end grabs the right handle, which is nearer. Moving it to
        // mid-track sets 1000 ms.
        drag(R.id.video_crop_seek_bar, 12 + track, 12 + track / 2)
    }

    /** Waits for the screen to close and returns the one file it left in [dir]. */
    private fun result(dir: String, opens: Class<out Activity>? = PreviewVideoActivity::class.java): File {
        // TestSupport.waitUntil keeps the looper running so background work can post its finish.
        TestSupport.waitUntil { activity.isFinishing }
        // Compares class names; opens = null expects no activity to have been started.
        assertEquals(opens?.name, shadowOf(activity).nextStartedActivity?.component?.className)
        // single() fails when the screen left no file or more than one.
        return File(dir).listFiles()!!.single()
    }

    private fun seconds(file: File) = probe(file).toFloat()

    @Test fun cutKeepsTheSection() {
        open()
        pick(0)
        pickSection()
        // tv_lt switches the panel to keeping the picked section, so 1000 − 500 ms remain.
        click(R.id.tv_lt)
        click(R.id.iv_sure)
        assertEquals(0.5f, seconds(result(App.getInstance().videoPath)), 0.15f)
    }

    /**
     * Without tv_lt the section is dropped, so 2 − 0.5 = 1.5 s remain, within 0.15 s.
     */
    @Test fun cutBothEndsDropsTheSection() {
        open()
        pick(0)
        pickSection()
        click(R.id.iv_sure)
        assertEquals(1.5f, seconds(result(App.getInstance().videoPath)), 0.15f)
    }

    @Test fun cutBothEndsFromTheStartIsRefused() {
        open()
        pick(0)
        // With the handles untouched the start is still 0, so the default mode shows this toast
        // instead of writing a file.
        click(R.id.iv_sure)
        assertEquals("剪两头初始位置不能为视频初始位置", ShadowToast.getTextOfLatestToast())
    }

    @Test fun cropToASquare() {
        open()
        pick(1)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.crop_view).visibility)
        assertTrue(clickText(activity.findViewById(R.id.rv), "1:1"))
        click(R.id.iv_sure)
        val out = result(App.getInstance().videoPath)
        assertEquals("240,240", probe(out, "width,height"))  // the square of the 320x240 frame's full height
    }

    @Test fun speedUnchangedIsRefusedThenDoubled() {
        open()
        pick(2)
        click(R.id.iv_sure)
        assertEquals("未修改，无需保存！", ShadowToast.getTextOfLatestToast())
        UserManager.getInstance().saveUser(User().apply { isVip = 1 })  // later uses pass the gate for a VIP
        pick(2)
        val bar = activity.findViewById<View>(R.id.range_seek_bar)
        // Drags to 4/6 of the bar after taking 10 px off each end. The check below shows this
        // means double speed: 2 s becomes 1 s.
        drag(R.id.range_seek_bar, 0f, 10 + (bar.width - 20f) * 4 / 6)
        click(R.id.iv_sure)
        assertEquals(1f, seconds(result(App.getInstance().videoPath)), 0.15f)
    }

    @Test fun mirrorKeepsTheSize() {
        TestSupport.makeVideo(video, look = ",format=gray,geq=lum=255*gte(X\\,W/2)")  // left half black, right white
        open()
        pick(3)
        click(R.id.iv_sure)
        val out = result(App.getInstance().videoPath)
        assertEquals("320,240", probe(out, "width,height"))
        // x 10 was black before, so a white pixel there shows the halves swapped.
        assertTrue(TestSupport.pixel(out, 10, 120) > 200)
    }

    @Test fun extractAudioToMp3() {
        open()
        pick(4)
        // This function confirms in a dialog first, writes to the audio path and opens no other
        // screen.
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定"))
        val out = result(App.getInstance().audioPath, null)
        assertEquals("mp3", probe(out, "codec_name", "a"))
        // An empty answer means the file has no video stream.
        assertEquals("", probe(out, "codec_name", "v"))
        assertEquals("提取成功，已保存到本地存储", ShadowToast.getTextOfLatestToast())
    }

    @Test fun reverseKeepsTheLength() {
        TestSupport.makeVideo(video, look = ",format=gray,geq=lum=T*120")  // black to white
        open()
        pick(5)
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定"))
        val out = result(App.getInstance().videoPath)
        assertEquals(2f, seconds(out), 0.15f)
        // lum = T·120 takes the input from 0 to about 228 by 1.9 s. Reversed, the first frame must
        // be more than 100 levels brighter than the frame at 1.9 s.
        assertTrue(TestSupport.pixel(out, 160, 120) > TestSupport.pixel(out, 160, 120, 1.9) + 100)
    }

    @Test fun exportToGifAtTheChosenSizeAndRate() {
        open()
        pick(6)
        click(R.id.rb_hz1)  // 300*200
        click(R.id.rb_zl1)  // 5 fps
        click(R.id.iv_sure)
        assertTrue(clickText(ShadowDialog.getLatestDialog().window!!.decorView, "确定"))
        val gif = result(App.getInstance().imagePath, null)
        assertEquals("gif,300,200,5/1", probe(gif, "codec_name,width,height,r_frame_rate"))
        assertEquals("处理成功，已保存到本地相册", ShadowToast.getTextOfLatestToast())
    }

    @Test fun ffmpegFailureDeletesTheOutput() {
        open(video.copyTo(File(tmp.root, "in.gif")))  // ffmpeg creates the .gif output, then its muxer refuses mp4 streams
        // Starts the rotate job directly, bypassing the list.
        activity.rotateVideo(0)
        TestSupport.waitUntil { ShadowToast.getTextOfLatestToast() == "保存失败！" }
        // After the failure the output directory must hold nothing, not even the partial .gif.
        assertTrue(File(App.getInstance().videoPath).list()!!.isEmpty())
    }

    @Test fun badModelCloses() {
        // An empty path must bring the toast and close the screen.
        open(File(""))
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
