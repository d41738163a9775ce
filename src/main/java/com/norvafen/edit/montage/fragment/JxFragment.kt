/*
 * Mirror panel. Two options set a rotation of 180 or 0 and swap which indicator is visible.
 * Confirm passes that rotation to rotateVideo and then hides the panel.
 */
package com.norvafen.edit.montage.fragment

import android.view.View
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.EditvActivity
import com.norvafen.edit.montage.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_jx.*

class JxFragment(private val activity: EditvActivity) : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_jx
    }

    // Starts at 0, so confirming without picking an option passes 0.
    private var rotation = 0

    override fun initWidget() {
        iv_del.setOnClickListener {
            activity.hideCropViews()
        }
        iv_sure.setOnClickListener {
            activity.rotateVideo(rotation)
            activity.hideCropViews()
        }
        iv1.setOnClickListener {
            iv_item1.visibility = View.VISIBLE
            iv_item2.visibility = View.GONE
            rotation = 180
        }
        iv2.setOnClickListener {
            rotation = 0
            iv_item1.visibility = View.GONE
            iv_item2.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
