/*
 * GIF export panel. Two radio groups record a resolution string and a frame-rate string. Confirm
 * shows a message dialog whose second action hides the panel and hands both values to exportToGif.
 * Each group's listener first resets all four of its buttons to white and then colours the checked
 * one, so at most one per group stays highlighted.
 */
package com.norvafen.edit.montage.fragment

import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.EditvActivity
import com.norvafen.edit.montage.base.BaseFragment
import kotlinx.android.synthetic.main.fragment_to_gif.*

class ToGifFragment(private val activity: EditvActivity) : BaseFragment() {
    // Both stay null until their group gets a check, so exportToGif receives null for any group
    // the user never touched.
    private var resolution: String? = null
    private var frameRate: String? = null
    override fun getLayoutId(): Int {
        return R.layout.fragment_to_gif
    }

    override fun initWidget() {
        iv_del.setOnClickListener {
            activity.hideCropViews()
        }
        // The export runs only from the dialog's second action. The first action just dismisses,
        // so the panel and the chosen values stay for another try.
        iv_sure.setOnClickListener {
            val builder = QMUIDialog.MessageDialogBuilder(mActivity)
            builder.setMessage("视频时间越长,帧率选择越高,视频转Gif时间越长，如转换时间越长请耐心等待")
            builder.addAction("取消") { dialog, _ ->
                dialog.dismiss()
            }
            builder.addAction("确定") { dialog, _ ->
                dialog.dismiss()
                activity.hideCropViews()
                activity.exportToGif(resolution, frameRate)
            }
            builder.show()
        }
        rg_crop.setOnCheckedChangeListener { _, i ->
            rb_hz1.setTextColor(resources.getColor(R.color.white))
            rb_hz2.setTextColor(resources.getColor(R.color.white))
            rb_hz3.setTextColor(resources.getColor(R.color.white))
            rb_hz4.setTextColor(resources.getColor(R.color.white))
            // i is the checked button's id. An id outside the four, such as -1 after the group is
            // cleared, leaves resolution unchanged while every button shows white.
            when (i) {
                R.id.rb_hz1 -> {
                    // Each resolution is two numbers joined by '*' and kept as one string.
                    resolution = "300*200"
                    rb_hz1.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_hz2 -> {
                    resolution = "600*400"
                    rb_hz2.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_hz3 -> {
                    resolution = "700*900"
                    rb_hz3.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_hz4 -> {
                    rb_hz4.setTextColor(resources.getColor(R.color.color_eb4343))
                    resolution = "1080*1920"
                }
            }
        }
        rg_zl.setOnCheckedChangeListener { _, i ->
            rb_zl1.setTextColor(resources.getColor(R.color.white))
            rb_zl2.setTextColor(resources.getColor(R.color.white))
            rb_zl3.setTextColor(resources.getColor(R.color.white))
            rb_zl4.setTextColor(resources.getColor(R.color.white))
            // Frame rates are kept as digit strings, not numbers, and passed to exportToGif
            // unchanged.
            when (i) {
                R.id.rb_zl1 -> {
                    frameRate = "5"
                    rb_zl1.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_zl2 -> {
                    frameRate = "10"
                    rb_zl2.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_zl3 -> {
                    frameRate = "15"
                    rb_zl3.setTextColor(resources.getColor(R.color.color_eb4343))
                }
                R.id.rb_zl4 -> {
                    frameRate = "30"
                    rb_zl4.setTextColor(resources.getColor(R.color.color_eb4343))
                }
            }

        }
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }
}
