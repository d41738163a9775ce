/*
 * Provides Activity view lookups for activity_vediohmpj, resolved on every read. Its bar is
 * topbar, in lower case with its own id, unlike topBar elsewhere.
 */
package kotlinx.android.synthetic.main.activity_vediohmpj

import android.app.Activity
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.VideoView
import com.norvafen.edit.montage.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topbar: QMUITopBarLayout get() = findViewById(R.id.topbar)
val Activity.video_view: VideoView get() = findViewById(R.id.video_view)
val Activity.seek_bar: SeekBar get() = findViewById(R.id.seek_bar)
val Activity.play_btn: ImageView get() = findViewById(R.id.play_btn)
