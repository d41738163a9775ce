/*
 * Tests VedioPjActivity, which joins two picked videos one after the other. open records each
 * existing file's width and height, read with ffprobe, in ShadowMediaMetadataRetriever, so the
 * screen's metadata reads return real sizes. It then starts the screen through
 * VedioPjActivity.launch and builds it from the intent that launch queued. The merge test checks
 * the output's frame size, its total duration and that the first clip's black comes before the
 * second's white. The other test checks the error path when the second file is missing.
 */
package com.norvafen.edit.montage.activity

import android.media.MediaMetadataRetriever
import androidx.test.core.app.ApplicationProvider
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaModel
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.TestSupport.probe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class VedioPjActivityTest {
    /**
     * TemporaryFolder gives each test a fresh directory for its input videos and deletes it
     * afterwards.
     */
    @get:Rule val tmp = TemporaryFolder()

    /** Opens the screen as the two-video pick does, the metadata shadow seeded from ffprobe. */
    private fun open(first: File, second: File): VedioPjActivity {
        // The filter skips files that do not exist, such as the second file in
        // secondModelWithoutPathCloses, which ffprobe could not read.
        for (file in listOf(first, second).filter { it.exists() }) {
            ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, probe(file, "width"))
            ShadowMediaMetadataRetriever.addMetadata(file.path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, probe(file, "height"))
        }
        val app = ApplicationProvider.getApplicationContext<App>()
        VedioPjActivity.launch(app, MediaModel(first.path, 0), MediaModel(second.path, 0))
        return Robolectric.buildActivity(VedioPjActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    @Test fun mergesFirstThenSecondAtTheTallerSize() {
        // A 2 s black clip and a 1 s white clip make the 3 s total checked below, within 0.2 s;
        // the output is expected at the first clip's 240x320.
        val first = TestSupport.makeVideo(File(tmp.root, "a.mp4"), 240, 320, 2, look = ",format=gray,geq=lum=0")
        val second = TestSupport.makeVideo(File(tmp.root, "b.mp4"), 320, 240, 1, look = ",format=gray,geq=lum=255")
        val activity = open(first, second)
        TestSupport.waitUntil { activity.isFinishing }
        assertEquals(PreviewVideoActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // single also asserts that the screen wrote exactly one file into the app's video
        // directory.
        val out = File(App.getInstance().videoPath).listFiles()!!.single()
        assertEquals("240,320", probe(out, "width,height"))
        assertEquals(3f, probe(out).toFloat(), 0.2f)
        // Samples the centre pixel at the start, inside the first clip, and at 2.9 s, inside the
        // second.
        assertTrue(TestSupport.pixel(out, 120, 160) < 50 && TestSupport.pixel(out, 120, 160, 2.9) > 200)  // black, then white
    }

    @Test fun secondModelWithoutPathCloses() {
        // The second model points at no existing file, so setup shows the bad-address toast and
        // finishes.
        val activity = open(TestSupport.makeVideo(File(tmp.root, "a.mp4")), File(""))
        assertEquals("视频地址有误！", ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
    }
}
