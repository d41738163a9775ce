/*
 * Checks EditActivity's three outcomes: with a media model it shows seven functions and opens
 * PrimaryFragment on the first one, a model longer than a minute brings up a QMUIDialog, and no
 * model finishes the screen with a toast. open() sets how shadow players behave before building
 * the screen. video() writes a real 2 s clip and registers its rotation with the shadow retriever.
 */
package com.norvafen.edit.montage.activity

import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.TestSupport
import com.norvafen.edit.montage.entity.MediaModel
import com.norvafen.edit.montage.fragment.PrimaryFragment
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class EditActivityTest {
    /**
     * Typed as App so that the tests use the application's own class.
     */
    private val app = ApplicationProvider.getApplicationContext<App>()

    private fun open(model: MediaModel?): EditActivity {
        // The screen's player gets no video (the first commit leaves that part empty); a device answers
        // its start with an error callback, so the shadow must too.
        ShadowMediaPlayer.setCreateListener { _, shadow -> shadow.invalidStateBehavior = InvalidStateBehavior.EMULATE }
        val intent = Intent(app, EditActivity::class.java)
        // With a null model the extra stays absent, which is the case closesWithoutVideo covers.
        if (model != null) intent.putExtra(EditActivity.mediaModelKey, model)
        return Robolectric.buildActivity(EditActivity::class.java, intent).setup().get()
    }

    private fun video(): String {
        // The same path is used on each call, and ffmpeg's -y overwrites it.
        val path = TestSupport.makeVideo(File(app.cacheDir, "edit.mp4")).path
        // Robolectric's retriever does not read files: it answers what the test registers.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        return path
    }

    @Test
    fun opensWithSevenFunctionsAndShowsThePanel() {
        // 2000 ms matches the 2 s file and stays under a minute, so no dialog is expected.
        val activity = open(MediaModel(video(), 2000))
        assertNull(ShadowDialog.getLatestDialog())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_edit)
        assertEquals(7, list.adapter!!.itemCount)
        // Lets the RecyclerView lay out its items; otherwise findViewHolderForAdapterPosition(0)
        // would return null.
        shadowOf(Looper.getMainLooper()).idle()
        list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Runs the fragment transaction that the click posted.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.supportFragmentManager.fragments.single() is PrimaryFragment)
    }

    @Test
    fun warnsAboveOneMinute() {
        // The file is still 2 s long, so the dialog follows from the model's 61000 ms alone, just
        // above 60000.
        open(MediaModel(video(), 61000))
        assertTrue(ShadowDialog.getLatestDialog() is QMUIDialog)
    }

    @Test
    fun closesWithoutVideo() {
        val activity = open(null)
        // isFinishing right after setup means finish() ran while the screen was being created.
        assertTrue(activity.isFinishing)
        assertEquals("视频有误！", ShadowToast.getTextOfLatestToast())
    }
}
