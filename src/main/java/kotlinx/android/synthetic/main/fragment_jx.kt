/*
 * Provides lookups for fragment_jx through requireView() on each read. iv_item1 and iv_item2 are
 * typed only as View, so widget methods need a cast.
 */
package kotlinx.android.synthetic.main.fragment_jx

import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvafen.edit.montage.R

val Fragment.iv_del: TextView get() = requireView().findViewById(R.id.iv_del)
val Fragment.iv_sure: TextView get() = requireView().findViewById(R.id.iv_sure)
val Fragment.iv1: TextView get() = requireView().findViewById(R.id.iv1)
val Fragment.iv2: TextView get() = requireView().findViewById(R.id.iv2)
val Fragment.iv_item1: View get() = requireView().findViewById(R.id.iv_item1)
val Fragment.iv_item2: View get() = requireView().findViewById(R.id.iv_item2)
