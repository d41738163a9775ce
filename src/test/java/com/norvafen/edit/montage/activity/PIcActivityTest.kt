/*
 * Checks that PIcActivity turns a list of still images into a video that shows each image as one
 * frame, in the order given. run writes single-colour 64x48 PNGs with ffmpeg and calls
 * TestSupport.forgetLastPictureStart. It then launches the screen through PIcActivity.start and
 * waits for it to open PictureVideoPlayActivity, whose videoPath extra names the result. frames
 * samples the centre pixel every tenth of a second and snaps each grey value to one of five
 * reference levels, so colours can be compared as a plain list. The second run checks that a fresh
 * run shows only its own images.
 */
package com.norvafen.edit.montage.activity

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.luck.picture.lib.PictureVideoPlayActivity
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.TestSupport
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import kotlin.math.abs
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class PIcActivityTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    /**
     * Goes through PIcActivity.start and builds the activity from the intent start queued on the
     * application shadow, so the extras under test are the ones start itself puts in.
     */
    private fun open(paths: List<String>): PIcActivity {
        PIcActivity.start(app, ArrayList(paths))
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PIcActivity::class.java, intent).setup().get()
    }

    /** Runs the screen on images of [colors] (named in that order) and returns the video it plays. */
    private fun run(vararg colors: String): File {
        // Each file name begins with its index, e.g. 0red.png, 1lime.png, so repeated colours and
        // repeated runs never collide.
        val paths = colors.mapIndexed { i, color ->
            File(app.cacheDir, "$i$color.png").also {
                TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=$color:s=64x48", "-frames:v", "1", it.path)
            }.path
        }
        TestSupport.forgetLastPictureStart()
        val activity = open(paths)
        var played: Intent? = null
        // nextStartedActivity removes the intent from the queue, so the also keeps it for the
        // checks below.
        TestSupport.waitUntil { shadowOf(activity).nextStartedActivity?.also { played = it } != null }
        assertEquals(PictureVideoPlayActivity::class.java.name, played!!.component!!.className)
        // Any dialog the screen showed must be closed by the time the player opens.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        return File(played!!.getStringExtra("videoPath")!!)
    }

    /** The gray value of each frame at 10 frames a second, as the nearest of black, blue, red, lime and white. */
    private fun frames(video: File) = (0 until (TestSupport.probe(video).toDouble() * 10).roundToInt()).map { frame ->
        val gray = TestSupport.pixel(video, 32, 24, frame / 10.0)
        // minBy picks the closest level, e.g. a sampled grey of 78 becomes 76 (red), since |76 -
        // 78| = 2 is the smallest distance.
        listOf(0, 29, 76, 149, 255).minBy { abs(it - gray) }
    }

    @Test
    fun makesAVideoOfOneFramePerImageOfEachRun() {
        val first = run("red", "lime", "blue", "white")
        // The output keeps the size of the input images.
        assertEquals("64,48", TestSupport.probe(first, "width,height"))
        assertEquals(listOf(76, 149, 29, 255), frames(first))
        // the second run shows just its own images
        assertEquals(listOf(0, 255), frames(run("black", "white")))
    }
}
