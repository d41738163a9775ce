package com.norvafen.edit.montage.fragment

import android.widget.TextView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.base.BaseFragment

/** EditActivity's crop panel (item 1): nothing says what it holds, so it only names its function. */
class SecondaryFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_edit_panel

    override fun initWidget() {
        (requireView() as TextView).text = "裁剪"
    }
}
