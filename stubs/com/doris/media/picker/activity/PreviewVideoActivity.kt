/* Stand-in for the unserved media picker library: plays a video file, with a back button. */
package com.doris.media.picker.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.MediaController
import android.widget.VideoView
import androidx.appcompat.app.AppCompatActivity
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.norvafen.edit.montage.R

class PreviewVideoActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picker_preview)
        findViewById<View>(R.id.picker_back).setOnClickListener { finish() }
        val video = findViewById<VideoView>(R.id.picker_video)
        video.setMediaController(MediaController(this))
        video.setVideoPath(intent.getStringExtra(PATH))
        video.start()
    }

    companion object {
        private const val PATH = "path"

        fun show(context: Context, param: MediaPickerPreviewParameter) {
            context.startActivity(Intent(context, PreviewVideoActivity::class.java).putExtra(PATH, param.path))
        }
    }
}
