/*
 * Provides Fragment lookups through requireView(). Reading one before the fragment's view exists,
 * or after it is destroyed, throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_crop

import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R

val Fragment.iv_del: TextView get() = requireView().findViewById(R.id.iv_del)
val Fragment.iv_sure: TextView get() = requireView().findViewById(R.id.iv_sure)
val Fragment.rv: RecyclerView get() = requireView().findViewById(R.id.rv)
