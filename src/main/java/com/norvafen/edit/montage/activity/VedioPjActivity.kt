/*
 * Joins two picked videos end to end, first then second, into a new MP4 and opens a preview of the
 * result. init loads both media from the intent extras set by launch and calls startMerge only if
 * both load. startMerge sizes the output from readVideoSizes and hands EpEditor a listener built
 * by processVideo. Either outcome of the merge finishes this activity.
 */
package com.norvafen.edit.montage.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.content.Context
import android.media.MediaMetadataRetriever
import android.view.View
import android.widget.Toast
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.util.FileCleaner
import org.jetbrains.anko.startActivity

class VedioPjActivity : BaseFunActivity() {
    private val viewCache = mutableMapOf<Int, View>()
    /**
     * Set only by readVideoSizes, which must run before the output option reads them.
     */
    private var outWidth = 0
    private var outHeight = 0

    companion object {
        fun launch(context: Context, path: MediaModel, path1: MediaModel) {
            (context.startActivity<VedioPjActivity>(
                "MediaModel1" to path,
                "MediaModel2" to path1
            ))
        }
    }

    private fun startMerge() {
        showProgress()
        readVideoSizes()

        val outputVideo = App.getContext().getVideoPath() + "/vid_" + FileCleaner.getRandomFileName() + ".mp4"
        val videos = ArrayList<EpVideo>()
        videos.add(EpVideo(firstPath))
        videos.add(EpVideo(secondPath))

        val outputOption = EpEditor.OutputOption(outputVideo)
        outputOption.setWidth(outWidth)
        outputOption.setHeight(outHeight)

        // The same outputVideo path goes to processVideo and, on success, to the preview screen.
        val listener = processVideo(outputVideo, object : BaseFunActivity.OperationCallback {
            override fun failure() {
                super.failure()
                this@VedioPjActivity.finish()
            }

            override fun success() {
                PreviewVideoActivity.show(mContext, MediaPickerPreviewParameter().path(outputVideo))
                this@VedioPjActivity.finish()
            }
        })

        EpEditor.merge(videos, outputOption, listener)
    }

    // The output takes the size of the taller of the two videos
    private fun readVideoSizes() {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(firstPath)
        // Each !! throws if a file has no width or height metadata, and parseInt throws on a
        // non-numeric value; either way startMerge ends with an exception.
        val w1 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!)
        val h1 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!)

        retriever.setDataSource(secondPath)
        val w2 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)!!)
        val h2 = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)!!)
        retriever.release()

        println("w1=$w1, h1=$h1")
        println("w2=$w2, h2=$h2")

        // For example, with 1920x1080 then 720x1280, 1080 is not greater than 1280, so the output
        // is 720x1280. Equal heights also pick the second video's size.
        when {
            h1 > h2 -> {
                outWidth = w1
                outHeight = h1
            }
            else -> {
                outWidth = w2
                outHeight = h2
            }
        }
    }

    override fun init() {
        (findCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("视频拼接")

        val activity = this
        (activity.findCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton()
            .setOnClickListener { view -> activity.onBackClick(activity, view) }

        // && stops at the first failed load, so the second media is not loaded when the first
        // fails.
        if (loadFirstMedia() && loadSecondMedia()) {
            startMerge()
        } else {
            Toast.makeText(activity, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_vedioer
    }

    fun findCachedView(viewId: Int): View? {
        return viewCache[viewId] ?: findViewById<View>(viewId)?.also { viewCache[viewId] = it }
    }

    private fun onBackClick(activity: VedioPjActivity, view: View?) {
        activity.finish()
    }
}
