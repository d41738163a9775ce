/*
 * Provides lookups for fragment_kmf through requireView(), including a third-party RangeSeekBar.
 * They are usable only while the view exists.
 */
package kotlinx.android.synthetic.main.fragment_kmf

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.jaygoo.widget.RangeSeekBar
import com.norvafen.edit.montage.R

val Fragment.iv_del: TextView get() = requireView().findViewById(R.id.iv_del)
val Fragment.iv_sure: TextView get() = requireView().findViewById(R.id.iv_sure)
val Fragment.range_seek_bar: RangeSeekBar get() = requireView().findViewById(R.id.range_seek_bar)
