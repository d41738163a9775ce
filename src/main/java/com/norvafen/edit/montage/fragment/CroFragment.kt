/*
 * Crop panel for EditvActivity. The two buttons either close the panel or ask the activity to
 * crop. A horizontal list of ratios drives the activity's crop_view, and each ratio change from
 * CropAdapter switches fixed aspect mode on or off.
 */
package com.norvafen.edit.montage.fragment

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.EditvActivity
import com.norvafen.edit.montage.adapter.CropAdapter
import com.norvafen.edit.montage.base.BaseFragment
import kotlinx.android.synthetic.main.activity_editv.crop_view
import kotlinx.android.synthetic.main.fragment_crop.*

class CroFragment(private val activity: EditvActivity) : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_crop
    }

    override fun initWidget() {
        iv_del.setOnClickListener {
            activity.hideCropViews()
        }
        // Unlike the rotation and speed panels, confirm here only calls cropVideo and does not
        // call hideCropViews itself.
        iv_sure.setOnClickListener {
            activity.cropVideo()
        }
        // Lays the ratio options out in one scrolling row. crop_view is reached through the
        // activity's synthetic import, so the activity's layout must contain that view whenever a
        // ratio is picked.
        rv.layoutManager = LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false)
        rv.adapter = CropAdapter().apply {
            setSelectedColor(ContextCompat.getColor(activity, R.color.color_eb4343))
            // The fixed-ratio flag is set first. setAspectRatio(a, b) runs only when e() is true, so
            // otherwise only the flag is cleared and no ratio is passed.
            setOnCropChanged { ratio ->
                activity.crop_view.setFixedAspectRatio(ratio.isFixed())
                if (ratio.isFixed()) {
                    activity.crop_view.setAspectRatio(ratio.aspectX(), ratio.aspectY())
                }
            }
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
