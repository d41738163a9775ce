/*
 * Turns a list of image paths from the intent into a video. A worker thread copies the images into
 * the app's image directory and builds an output path, then the UI thread hands both to
 * EpEditor.pic2video. The callback from createProcessTask opens the finished video with
 * PictureSelector on success and only logs on failure. start is the entry point that puts the list
 * under imgListKey.
 */
package com.norvafen.edit.montage.activity

import VideoHandle.EpEditor
import android.content.Context
import android.util.Log
import com.luck.picture.lib.PictureSelector
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.util.FileCleaner
import com.norvafen.edit.montage.util.FileUtils
import org.jetbrains.anko.startActivity

class PIcActivity : BaseFunActivity() {

    override fun getLayoutId(): Int { //layout布局
        return R.layout.activity_pic
    }

    override fun init() {
        val list = intent.getStringArrayListExtra(imgListKey)
        // The progress indicator is shown before the worker thread starts copying.
        showProgress()
        Thread {
            FileUtils.copyFiles(list, App.getContext().getImagePath())
            // This holds the image directory path, not the list of files, and it is the input
            // passed to pic2video.
            val videoList = App.getContext().getImagePath()
            // The output name is VID_CROPER_ plus FileCleaner.getFileName() with an .MP4
            // extension, inside the video directory.
            val mVideoPath = App.getContext().getVideoPath() + "/VID_CROPER_" + FileCleaner.getFileName() + ".MP4"
            // Only the copy and the path building run on the worker thread. The `EpEditor.pic2video`
            // call itself is posted back to the UI thread.
            this.runOnUiThread {
                EpEditor.pic2video(
                    videoList, mVideoPath, 0, 0, 10f, createProcessTask(
                        videoList, true,
                        object : BaseFunActivity.OperationCallback {
                            override fun failure() {
                                Log.i("11111", "failure: 1")
                            }

                            override fun success() {
                                PictureSelector.create(this@PIcActivity).externalPictureVideo(
                                    mVideoPath
                                )

                            }
                        }
                    )
                )
            }
        }.start()

    }

    companion object {

        val imgListKey: String
            get() = "imgList"

        /**
         * The list travels under `imgListKey`, the same key that `init` reads.
         */
        fun start(context: Context, model: ArrayList<String>) {
            context.startActivity<PIcActivity>(imgListKey to model)
        }
    }
}
