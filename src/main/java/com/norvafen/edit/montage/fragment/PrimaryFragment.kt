package com.norvafen.edit.montage.fragment

import android.widget.TextView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.base.BaseFragment

/** EditActivity's time-editing panel (item 0): nothing says what it holds, so it only names its function. */
class PrimaryFragment : BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_edit_panel

    override fun initWidget() {
        (requireView() as TextView).text = "时间编辑"
    }
}
