/*
 * Runs under Robolectric with native graphics, so drawing a window yields real pixels. tour()
 * starts the local test server, then builds each screen from the intent its predecessor started:
 * StartActivity, then LauncherActivity, then MainActivity. The server is stopped in finally even
 * when a step throws.
 */
package com.norvafen.edit.montage

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import com.norvafen.edit.montage.activity.LauncherActivity
import com.norvafen.edit.montage.activity.MainActivity
import com.norvafen.edit.montage.activity.StartActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Not a test: `mvn test -Dtest=AppTour` walks the app from its launcher and saves each screen as a PNG. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppTour {
    /**
     * The path is relative to the working directory, and the directory is created each time the
     * class is instantiated.
     */
    private val out = File("target/tour").apply { mkdirs() }

    private fun save(name: String, activity: Activity) {
        // Advances the main looper and its clock by 500 ms so that posted work settles before the
        // capture.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500))
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // A showing dialog has its own window, so its decor view is painted over the activity in
        // the same bitmap.
        ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }?.window?.decorView?.draw(Canvas(bitmap))
        File(out, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun tour() {
        val server = TestSupport.startServer()
        try {
            val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
            save("1-start-consent", start)
            // The `!!` stops the tour with an exception when no shown dialog has this text.
            TestSupport.dialogView("同意")!!.performClick()
            // nextStartedActivity consumes the intent that StartActivity launched after consent.
            val launcher = Robolectric.buildActivity(LauncherActivity::class.java, shadowOf(start).nextStartedActivity).setup().get()
            save("2-launcher", launcher)
            // peekNextStartedActivity leaves the intent in place so the next line can still take
            // it.
            TestSupport.waitUntil { shadowOf(launcher).peekNextStartedActivity() != null }
            val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(launcher).nextStartedActivity).setup().get()
            // Forgets every dialog shown so far, including any that MainActivity opened during
            // setup, so the home screen is saved without one drawn over it.
            ShadowDialog.reset()
            save("3-home", main)
        } finally {
            server.stop()
        }
    }
}
