package com.norvafen.edit.montage

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import standin.StandInServer
import java.io.File
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Shared test helpers: the local stand-in server, test-made media, waiting for background work. */
object TestSupport {
    fun startServer(): StandInServer = StandInServer.start(0).also { System.setProperty("montage.server", it.url()) }

    /** Runs ffmpeg with the given arguments (after -y) and fails the test when it fails. */
    fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-loglevel", "error", "-y") + args)
            .redirectErrorStream(true).start()
        val output = process.inputStream.bufferedReader().readText()
        check(process.waitFor(60, TimeUnit.SECONDS) && process.exitValue() == 0) { output }
    }

    /** A test video of the given size and length, with a sine tone of [hz] unless [audio] is false; [look] adds filters (",geq=..."). */
    fun makeVideo(file: File, width: Int = 320, height: Int = 240, seconds: Int = 2, audio: Boolean = true, look: String = "", hz: Int = 440): File {
        file.parentFile?.mkdirs()
        val input = listOf("-f", "lavfi", "-i", "testsrc=size=${width}x$height:rate=25:duration=$seconds$look")
        val tone = if (audio) listOf("-f", "lavfi", "-i", "sine=frequency=$hz:duration=$seconds") else emptyList()
        ffmpeg(*(input + tone + listOf("-pix_fmt", "yuv420p", "-shortest", file.absolutePath)).toTypedArray())
        return file
    }

    /** Reads one value of the first stream of [kind] (v or a) with ffprobe, or the duration when [entry] is null. */
    fun probe(file: File, entry: String? = null, kind: String = "v"): String {
        val args = if (entry == null) listOf("-show_entries", "format=duration")
        else listOf("-select_streams", "$kind:0", "-show_entries", "stream=$entry")
        val process = ProcessBuilder(listOf("ffprobe", "-v", "error") + args + listOf("-of", "csv=p=0", file.absolutePath)).start()
        return process.inputStream.bufferedReader().readText().trim().also { process.waitFor() }
    }

    /** The gray value (0..255) of pixel [x],[y] of the frame at [seconds]. */
    fun pixel(file: File, x: Int, y: Int, seconds: Double = 0.0): Int {
        val process = ProcessBuilder("ffmpeg", "-nostdin", "-v", "error", "-ss", "$seconds", "-i", file.path, "-frames:v", "1",
            "-vf", "format=gray,crop=1:1:$x:$y", "-f", "rawvideo", "-pix_fmt", "gray", "-").start()
        return (process.inputStream.readBytes().single().toInt() and 0xff).also { process.waitFor() }
    }

    /**
     * PictureSelector skips a start that comes within 800 ms of its last one, timed by System.currentTimeMillis,
     * which here is the test clock: it restarts at each test and moves only as the looper idles. Forget the last start.
     */
    fun forgetLastPictureStart() = com.luck.picture.lib.tools.DoubleUtils::class.java.getDeclaredField("lastClickTime")
        .run { isAccessible = true; setLong(null, Long.MIN_VALUE / 2) }

    /** The view showing [text] in a shown dialog (tips, QMUI dialogs), the latest first, or null. */
    fun dialogView(text: String): android.view.View? {
        for (dialog in org.robolectric.shadows.ShadowDialog.getShownDialogs().asReversed()) {
            val found = ArrayList<android.view.View>()
            dialog.window?.decorView?.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT)
            (found.firstOrNull { (it as? android.widget.TextView)?.text?.toString() == text } ?: found.firstOrNull())?.let { return it }
        }
        return null
    }

    /** Runs the main looper (and its clock) until [done] holds, letting background threads post back; fails after [seconds]. */
    fun waitUntil(seconds: Long = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
