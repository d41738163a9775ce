/*
 * Tests VediohmpjActivity, which places two videos side by side and keeps both soundtracks. The
 * join test makes two clips of the same height, each carrying a tone of a different pitch, and
 * starts the screen through VediohmpjActivity.start. It waits for the screen to finish and open
 * PictureVideoPlayActivity, then checks the output's size, its audio codec and that each tone can
 * still be heard. loudness measures one tone with ffmpeg, using a narrow bandpass followed by
 * volumedetect.
 */
package com.norvafen.edit.montage.activity

import android.content.Intent
import androidx.test.core.app.ApplicationProvider
import com.luck.picture.lib.PictureVideoPlayActivity
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.entity.MediaModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VediohmpjActivityTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    @Test
    fun joinsTwoVideosSideBySideWithAudio() {
        val left = TestSupport.makeVideo(File(app.cacheDir, "left video.mp4"), 160, 120, hz = 440)
        val right = TestSupport.makeVideo(File(app.cacheDir, "right.mp4"), 200, 120, hz = 1500)
        TestSupport.forgetLastPictureStart()
        VediohmpjActivity.start(app, MediaModel(left.path, 2000), MediaModel(right.path, 2000))
        val activity = Robolectric.buildActivity(VediohmpjActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        TestSupport.waitUntil(120) { activity.isFinishing }
        val played: Intent = shadowOf(activity).nextStartedActivity
        assertEquals(PictureVideoPlayActivity::class.java.name, played.component!!.className)
        val video = File(played.getStringExtra("videoPath")!!)
        // The widths add up, 160 + 200 = 360, at the shared height of 120.
        assertEquals("360,120", TestSupport.probe(video, "width,height"))
        assertEquals("aac", TestSupport.probe(video, "codec_name", "a"))
        // the audio is the mix of both videos' tones
        assertTrue(loudness(video, 440) > -40)
        assertTrue(loudness(video, 1500) > -40)
    }

    /** The mean volume in dB of the file's audio around [hz]. */
    private fun loudness(file: File, hz: Int): Double {
        // A Q of 20 keeps a narrow band around hz, so the other tone is mostly cut. -nostdin stops
        // ffmpeg from reading the test's input, and the null output discards the audio, leaving
        // only the analysis.
        val process = ProcessBuilder("ffmpeg", "-nostdin", "-i", file.path, "-af", "bandpass=f=$hz:width_type=q:w=20,volumedetect",
            "-f", "null", "-").redirectErrorStream(true).start()
        // The output is read to the end before waitFor, so the process cannot block on a full
        // pipe.
        val output = process.inputStream.bufferedReader().readText().also { process.waitFor() }
        // The !! fails the test when no mean_volume line was printed, e.g. for a file without
        // audio. A reading of -25 dB would pass the -40 dB checks above.
        return Regex("mean_volume: (-?[\\d.]+) dB").find(output)!!.groupValues[1].toDouble()
    }

    @Test
    fun closesWithoutVideo() {
        // An intent without media extras makes the screen show its bad-address toast and finish
        // during setup.
        val intent = Intent(app, VediohmpjActivity::class.java)
        val activity = Robolectric.buildActivity(VediohmpjActivity::class.java, intent).setup().get()
        assertTrue(activity.isFinishing)
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast())
    }
}
