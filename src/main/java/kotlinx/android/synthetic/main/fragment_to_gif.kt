/*
 * Provides lookups for fragment_to_gif: two RadioGroups and four RadioButtons under each of the
 * rb_hz and rb_zl prefixes, each read calling requireView().findViewById. The properties say
 * nothing about which group holds which button. Reading any of them while the fragment has no view
 * throws IllegalStateException.
 */
package kotlinx.android.synthetic.main.fragment_to_gif

import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.norvafen.edit.montage.R

val Fragment.iv_del: TextView get() = requireView().findViewById(R.id.iv_del)
val Fragment.iv_sure: TextView get() = requireView().findViewById(R.id.iv_sure)
val Fragment.rg_crop: RadioGroup get() = requireView().findViewById(R.id.rg_crop)
val Fragment.rg_zl: RadioGroup get() = requireView().findViewById(R.id.rg_zl)
val Fragment.rb_hz1: RadioButton get() = requireView().findViewById(R.id.rb_hz1)
val Fragment.rb_hz2: RadioButton get() = requireView().findViewById(R.id.rb_hz2)
val Fragment.rb_hz3: RadioButton get() = requireView().findViewById(R.id.rb_hz3)
val Fragment.rb_hz4: RadioButton get() = requireView().findViewById(R.id.rb_hz4)
val Fragment.rb_zl1: RadioButton get() = requireView().findViewById(R.id.rb_zl1)
val Fragment.rb_zl2: RadioButton get() = requireView().findViewById(R.id.rb_zl2)
val Fragment.rb_zl3: RadioButton get() = requireView().findViewById(R.id.rb_zl3)
val Fragment.rb_zl4: RadioButton get() = requireView().findViewById(R.id.rb_zl4)
