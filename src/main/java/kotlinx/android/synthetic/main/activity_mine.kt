/*
 * Provides Activity view lookups for activity_mine, one findViewById per read. iv_open_vip is
 * declared a TextView, so the view under that id must be one.
 */
package kotlinx.android.synthetic.main.activity_mine

import android.app.Activity
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R
import com.qmuiteam.qmui.widget.QMUITopBarLayout

val Activity.topBar: QMUITopBarLayout get() = findViewById(R.id.topBar)
val Activity.tv_personal: TextView get() = findViewById(R.id.tv_personal)
val Activity.iv_open_vip: TextView get() = findViewById(R.id.iv_open_vip)
val Activity.recycler_mine: RecyclerView get() = findViewById(R.id.recycler_mine)
