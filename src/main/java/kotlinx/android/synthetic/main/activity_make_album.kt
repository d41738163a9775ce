/*
 * Provides typed view lookups for the activity_make_album layout, declared on every Activity and
 * resolved by id on each read. topBar here repeats the definition in the activity_login_account
 * and activity_mine packages. A caller gets whichever one it imports, and all three resolve the
 * same id.
 */
package kotlinx.android.synthetic.main.activity_make_album

import android.app.Activity
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.hw.photomovie.render.GLTextureView
import com.norvafen.edit.montage.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.gl_texture: GLTextureView get() = findViewById(R.id.gl_texture)
val Activity.iv_make_album: ImageView get() = findViewById(R.id.iv_make_album)
val Activity.recycler_filter: RecyclerView get() = findViewById(R.id.recycler_filter)
val Activity.recycler_turn: RecyclerView get() = findViewById(R.id.recycler_turn)
val Activity.ll_make_album: LinearLayout get() = findViewById(R.id.ll_make_album)
val Activity.qib_filter: QMUIAlphaTextView get() = findViewById(R.id.qib_filter)
val Activity.qib_turn: QMUIAlphaTextView get() = findViewById(R.id.qib_turn)
val Activity.qib_music: QMUIAlphaTextView get() = findViewById(R.id.qib_music)
val Activity.qib_add: QMUIAlphaTextView get() = findViewById(R.id.qib_add)
