/*
 * Provides lookups for the fragment_editing views, each calling requireView().findViewById on
 * every read, so they work only while the view exists. iv_del and iv_sure repeat names from other
 * fragment packages, and the import decides which one a caller gets.
 */
package kotlinx.android.synthetic.main.fragment_editing

import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.view.VideoCropSeekBar

val Fragment.video_crop_seek_bar: VideoCropSeekBar get() = requireView().findViewById(R.id.video_crop_seek_bar)
val Fragment.tv_start_time: TextView get() = requireView().findViewById(R.id.tv_start_time)
val Fragment.tv_end_time: TextView get() = requireView().findViewById(R.id.tv_end_time)
val Fragment.tv_zj: TextView get() = requireView().findViewById(R.id.tv_zj)
val Fragment.tv_lt: TextView get() = requireView().findViewById(R.id.tv_lt)
val Fragment.iv_del: TextView get() = requireView().findViewById(R.id.iv_del)
val Fragment.iv_sure: TextView get() = requireView().findViewById(R.id.iv_sure)
