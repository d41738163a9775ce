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

@RunWith(RobolectricTestRunner::class)
class PIcActivityTest {
    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun open(paths: List<String>): PIcActivity {
        PIcActivity.start(app, ArrayList(paths))
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(PIcActivity::class.java, intent).setup().get()
    }

    @Test
    fun makesAVideoFromThreeImagesAndPlaysIt() {
        val paths = listOf("red", "green", "blue").map { color ->
            File(app.cacheDir, "$color.png").also {
                TestSupport.ffmpeg("-f", "lavfi", "-i", "color=c=$color:s=64x48", "-frames:v", "1", it.path)
            }.path
        }
        val activity = open(paths)
        var played: Intent? = null
        TestSupport.waitUntil { shadowOf(activity).nextStartedActivity?.also { played = it } != null }
        assertEquals(PictureVideoPlayActivity::class.java.name, played!!.component!!.className)
        val video = File(played!!.getStringExtra("videoPath")!!)
        assertEquals("64,48", TestSupport.probe(video, "width,height"))
        // one frame per image at 10 frames a second
        assertEquals("0.300000", TestSupport.probe(video))
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
    }
}
