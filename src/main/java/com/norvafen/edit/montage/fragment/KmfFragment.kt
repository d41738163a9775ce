/*
 * Speed panel. Confirm reads the left thumb's progress on range_seek_bar, rounds it to an Int and
 * passes it to changeSpeed before hiding the panel.
 */
package com.norvafen.edit.montage.fragment

import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.EditvActivity
import com.norvafen.edit.montage.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_kmf.*

class KmfFragment(private val activity: EditvActivity) : BaseFragment() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_kmf

    }

    override fun initWidget() {
        iv_del.setOnClickListener {
            activity.hideCropViews()
        }
        iv_sure.setOnClickListener {
            val speed = range_seek_bar.leftSeekBar.progress
            // Adding 0.5 before toInt rounds halves up for non-negative progress, so 49.6 becomes
            // 50.
            activity.changeSpeed((speed + 0.5).toInt())
            activity.hideCropViews()
        }
        // Puts the thumb at 50, so confirming without moving it passes 50.
        range_seek_bar.setProgress(50F)
    }

    override fun onDestroyView() {
        super.onDestroyView()


    }
}
