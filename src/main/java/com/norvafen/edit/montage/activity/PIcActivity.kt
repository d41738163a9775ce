package com.norvafen.edit.montage.activity

import android.content.Context
import android.util.Log
import com.luck.picture.lib.l0
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.util.FileUtils
import com.norvafen.edit.montage.util.TimeUtils
import org.jetbrains.anko.startActivity

class PIcActivity : BaseActivity() {

    override val layoutId: Int //layout布局
        get() = R.layout.activity_pic

    override fun initViews() {
        val list = intent.getStringArrayListExtra(imgListKey)
        // The copy runs on the UI thread before the loading indicator appears.
        FileUtils.copyFiles(list, App.getContext().getImagePath())
        showLoading()
        Thread {
            val videoList = App.getContext().getImagePath()
            // The output name is built as `VID_CROPER_` plus the current time plus `.MP4`. Two
            // exports with the same time string would target the same file.
            val mVideoPath = App.getContext().getVideoPath() + "/VID_CROPER_" + TimeUtils.getCurrentTime() + ".MP4"
            // Only the path building runs on the worker thread. The `d.c.e` call itself is posted
            // back to the UI thread.
            this.runOnUiThread {
                d.c.e(
                    videoList, mVideoPath, 0, 0, 10f, createListener(
                        videoList, true,
                        object : BaseActivity.Callback {
                            override fun failure() {
                                Log.i("11111", "failure: 1")
                            }

                            override fun success() {
                                l0.a(this@PIcActivity).b(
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
         * The list travels under `imgListKey`, the same key that `initViews` reads.
         */
        fun start(context: Context, model: ArrayList<String>) {
            context.startActivity<PIcActivity>(imgListKey to model)
        }
    }
}
