/*
 * Checks MakeAlbumActivity's export with real media. open() grants storage access and builds the
 * screen. image() writes a 320x240 single-colour picture with ffmpeg. pick() taps a button and
 * answers the picker it started, using the request code the screen sent. export() taps export,
 * waits for the screen to finish, checks the toast and moves the one saved file into the cache, so
 * the next export starts from an empty save directory. The tests compare lengths, audio codec and
 * pixels of those files.
 */
package com.norvafen.edit.montage.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.activity.PickerActivity
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MakeAlbumActivityTest {
    /**
     * Inputs and moved results both live in the app's cache directory.
     */
    private val dir by lazy { App.getContext().cacheDir }
    /**
     * Reads the save directory afresh on every access; `!!` fails when that path is not a
     * directory.
     */
    private val saved get() = File(App.getContext().getSavePath()).listFiles()!!.toList()

    private fun open(): MakeAlbumActivity {
        // Granted before the build so that any check made while the screen starts sees it granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        return Robolectric.buildActivity(MakeAlbumActivity::class.java).setup().get()
    }

    private fun image(name: String, color: String) = File(dir, name).also {
        TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=$color:s=320x240", "-frames:v", "1", it.path)
    }

    /** Taps [button] and answers the picker it opens with [files]. */
    private fun pick(activity: Activity, button: Int, vararg files: File) {
        activity.findViewById<View>(button).performClick()
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        // The request code comes back unchanged in the reply, so the screen can match the result
        // to the button that opened the picker.
        val code = (request.getSerializableExtra(PickerActivity.PARAMETER) as MediaPickerParameter).requestCode
        // Each picked file is given a duration of 0.
        val models = ArrayList(files.map { MediaModel(it.path, 0) })
        // Delivers the result to the activity's result handling at once.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK,
            Intent().putParcelableArrayListExtra(PickerActivity.DATA, models).putExtra(PickerActivity.REQUEST_CODE, code))
    }

    private fun export(activity: Activity): File {
        activity.findViewById<View>(R.id.topbar_right_export).performClick()
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals("保存成功！可在系统相册查看~", ShadowToast.getTextOfLatestToast())
        // The nanoTime name keeps moved results from colliding. Moving the file out leaves saved
        // empty for the next export.
        return File(dir, "${System.nanoTime()}.mp4").also { saved.single().renameTo(it) }
    }

    /**
     * Collects the text of every TextView under v, depth-first.
     */
    private fun texts(v: View): List<String> = if (v is ViewGroup) (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
    else listOfNotNull((v as? TextView)?.text?.toString())

    @Test
    fun exportsPhotosWithMusic() {
        val photos = listOf(image("a.png", "red"), image("b.png", "green"), image("c.png", "blue"))
        // A 30 s sine tone, long enough to cover the three-photo video.
        val music = File(dir, "music.m4a").also { TestSupport.ffmpeg("-f", "lavfi", "-i", "sine=duration=30", it.path) }
        val one = open().also { pick(it, R.id.qib_add, photos[0]) }
        // Sets a baseline: the length of a one-photo export.
        val oneSeconds = TestSupport.probe(export(one)).toDouble()

        val three = open()
        pick(three, R.id.qib_add, photos[0])
        // A second pick on the same screen, this time with two files at once.
        pick(three, R.id.qib_add, photos[1], photos[2])
        pick(three, R.id.qib_music, music)
        val video = export(three)
        // Two more photos must make the video more than 4 s longer than the one-photo baseline.
        assertTrue(TestSupport.probe(video).toDouble() > oneSeconds + 4)
        // The music shows up as an aac audio stream.
        assertEquals("aac", TestSupport.probe(video, "codec_name", "a"))
    }

    @Test
    fun exportWithoutPhotosShowsTip() {
        val activity = open()
        activity.findViewById<View>(R.id.topbar_right_export).performClick()
        assertTrue("未选择图片" in texts(ShadowDialog.getLatestDialog().window!!.decorView))
        // The tip replaces the export: the screen stays open and nothing is saved.
        assertFalse(activity.isFinishing)
        assertTrue(saved.isEmpty())
    }

    @Test
    fun transitionChosenBeforePhotosIsRecorded() {
        val activity = open()
        activity.findViewById<View>(R.id.qib_turn).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val turns = activity.findViewById<RecyclerView>(R.id.recycler_turn)
        // The transition at adapter position 2 is chosen while the screen still has no photos.
        turns.findViewHolderForAdapterPosition(2)!!.itemView.performClick()  // 缩放
        pick(activity, R.id.qib_add, image("a.png", "black"), image("b.png", "white"))
        val video = export(activity)
        // Halfway through the change of photo (3 s a photo, 0.5 s a change) a zoom is even across the
        // frame; the default slide shows the first photo at the left and the second at the right.
        val (width, height) = TestSupport.probe(video, "width,height").split(",").map { it.toInt() }
        // Samples a pixel near each edge of the middle row at 2.75 s.
        val left = TestSupport.pixel(video, 2, height / 2, 2.75)
        // A 20-level tolerance out of 255 lets the zoom's blend match on both sides, where a slide
        // would leave one side black and the other white.
        assertEquals(left.toFloat(), TestSupport.pixel(video, width - 3, height / 2, 2.75).toFloat(), 20f)
    }
}
