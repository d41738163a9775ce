/*
 * Trim panel for the picked video. A seek bar over the clip sets a start and an end, and two
 * labels show them formatted. Two text tabs choose whether confirm calls cutBothEnds or cutVideo
 * on the activity. Confirm stores both seek bar positions divided by 1000f, so 12500 becomes 12.5.
 * It then runs onConfirm at once if FlagStore allows funcVideoEdit, or calls showAd otherwise.
 * onConfirm reads those stored fields, not the seek bar.
 */
package com.norvafen.edit.montage.fragment

import android.net.Uri
import androidx.core.content.ContextCompat
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.utils.MediaUtils
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.activity.EditvActivity
import com.norvafen.edit.montage.ad.AdFragment
import com.norvafen.edit.montage.util.FlagStore
import kotlinx.android.synthetic.main.fragment_editing.*

class EditingFragment(private val activity: EditvActivity, private val mMediaModel: MediaModel) : AdFragment() {
    // True by default, matching the tv_zj tab that is coloured as selected in initWidget.
    private var zjSelected = true
    private var leftSlideSecond = 0f
    private var rightSlideSecond = 0f
    override fun getLayoutId(): Int {
        return R.layout.fragment_editing
    }

    override fun initWidget() {
        video_crop_seek_bar.setVideoUri(Uri.parse(mMediaModel.path))
        video_crop_seek_bar.setCropMaxInterval(mMediaModel.duration)
        video_crop_seek_bar.rightSlideSecond
        video_crop_seek_bar.setOnSectionChange { start, end ->
            val startSecond = video_crop_seek_bar.leftSlideSecond
            val endSecond = video_crop_seek_bar.rightSlideSecond
            // Labels update only when the start is below the duration and the end lies in (0,
            // duration]. With a duration of 10000 and an end of 0, the labels keep their previous
            // text.
            if (startSecond < mMediaModel.duration && (endSecond > 0 && endSecond <= mMediaModel.duration)) {
                tv_start_time.text = MediaUtils.formatTime(startSecond)
                tv_end_time.text = MediaUtils.formatTime(endSecond)
            }
        }
        tv_zj.setTextColor(getColor(R.color.color_eb4343))
        tv_zj.setOnClickListener {
            zjSelected = true
            tv_zj.setTextColor(getColor(R.color.color_eb4343))
            tv_lt.setTextColor(getColor(R.color.white))
        }
        tv_lt.setOnClickListener {
            zjSelected = false
            tv_zj.setTextColor(getColor(R.color.white))
            tv_lt.setTextColor(getColor(R.color.color_eb4343))
        }
        iv_del.setOnClickListener {
            activity.hideCropViews()
        }
        iv_sure.setOnClickListener {
            leftSlideSecond = video_crop_seek_bar.leftSlideSecond.div(1000f)
            rightSlideSecond = video_crop_seek_bar.rightSlideSecond.div(1000f)
            // onConfirm runs before markUsed, so the usage is recorded only after the edit has
            // been started.
            if (FlagStore.canUse("funcVideoEdit")) {
                onConfirm()
                FlagStore.markUsed("funcVideoEdit")
            }else {
                showAd()
            }
        }
    }

    override fun onConfirm() {
        super.onConfirm()
        if (zjSelected) {
            activity.cutBothEnds(leftSlideSecond, rightSlideSecond)
        } else {
            activity.cutVideo(leftSlideSecond, rightSlideSecond)
        }
    }

    private fun getColor(id: Int): Int {
        return ContextCompat.getColor(mContext, id)
    }



    override fun onDestroyView() {
        super.onDestroyView()
    }
}
