/* Stand-in for the unserved media picker library: lists the media files of the asked kind found on
 * external storage, newest first, and returns the ticked ones in the order they were ticked. */
package com.doris.media.picker.activity

import android.Manifest
import android.content.Intent
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.utils.permission.PermissionUtils
import com.norvafen.edit.montage.R
import java.io.File

class PickerActivity : AppCompatActivity() {
    private lateinit var param: MediaPickerParameter
    private lateinit var countView: TextView
    private val ticked = ArrayList<File>()
    private val adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.picker_item) {
        override fun convert(holder: BaseViewHolder, item: File) {
            holder.setText(R.id.picker_name, item.name)
            holder.getView<CheckBox>(R.id.picker_check).isChecked = item in ticked
            holder.setGone(R.id.picker_thumb, param.kind == MediaPickerParameter.AUDIO)
            if (param.kind != MediaPickerParameter.AUDIO) {
                Glide.with(holder.itemView).load(item).into(holder.getView(R.id.picker_thumb))
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.picker_activity)
        param = intent.getSerializableExtra(PARAMETER) as MediaPickerParameter
        countView = findViewById(R.id.picker_count)
        val list = findViewById<RecyclerView>(R.id.picker_list)
        list.layoutManager = GridLayoutManager(this, param.spanCount)
        list.adapter = adapter
        adapter.setOnItemClickListener { _, _, position -> tick(position) }
        findViewById<View>(R.id.picker_confirm).setOnClickListener { confirm() }
        showCount()
        PermissionUtils.requestPermissions(this, getString(R.string.picker_reason), object : PermissionUtils.OnPermissionListener {
            override fun onGranted() = scan()
        }, *permissions())
    }

    private fun permissions(): Array<String> = when {
        Build.VERSION.SDK_INT < 33 -> arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
        param.kind == MediaPickerParameter.VIDEO -> arrayOf(Manifest.permission.READ_MEDIA_VIDEO)
        param.kind == MediaPickerParameter.AUDIO -> arrayOf(Manifest.permission.READ_MEDIA_AUDIO)
        else -> arrayOf(Manifest.permission.READ_MEDIA_IMAGES)
    }

    private fun scan() {
        val extensions = EXTENSIONS[param.kind]
        Thread {
            val found = ArrayList<File>()
            collect(Environment.getExternalStorageDirectory(), extensions, found)
            found.sortByDescending { it.lastModified() }
            runOnUiThread { adapter.setList(found) }
        }.start()
    }

    /** Hidden folders (thumbnail caches and the like) are skipped. */
    private fun collect(dir: File, extensions: List<String>, out: MutableList<File>) {
        dir.listFiles()?.forEach {
            if (it.isDirectory) {
                if (!it.name.startsWith(".")) collect(it, extensions, out)
            } else if (it.extension.lowercase() in extensions) {
                out.add(it)
            }
        }
    }

    private fun tick(position: Int) {
        val file = adapter.getItem(position)
        if (!ticked.remove(file)) {
            if (ticked.size >= param.max) {
                Toast.makeText(this, getString(R.string.picker_max, param.max), Toast.LENGTH_SHORT).show()
                return
            }
            ticked.add(file)
        }
        adapter.notifyItemChanged(position)
        showCount()
    }

    private fun showCount() {
        countView.text = getString(R.string.picker_count, ticked.size, param.max)
    }

    private fun confirm() {
        if (ticked.size < param.min) {
            Toast.makeText(this, getString(R.string.picker_min, param.min), Toast.LENGTH_SHORT).show()
            return
        }
        val data = ArrayList(ticked.map {
            MediaModel(it.absolutePath, if (param.kind == MediaPickerParameter.IMAGE) 0 else duration(it.absolutePath))
        })
        setResult(RESULT_OK, Intent().putParcelableArrayListExtra(DATA, data).putExtra(REQUEST_CODE, param.requestCode))
        finish()
    }

    /** Milliseconds, or 0 when the file cannot be read. */
    private fun duration(path: String): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0
        } catch (e: RuntimeException) {
            0
        } finally {
            retriever.release()
        }
    }

    companion object {
        const val PARAMETER = "parameter"
        const val DATA = "data"
        const val REQUEST_CODE = "requestCode"

        /** By MediaPickerParameter kind: images, videos, audio. */
        private val EXTENSIONS = listOf(
            listOf("jpg", "jpeg", "png", "webp"),
            listOf("mp4", "3gp", "mkv", "webm", "mov"),
            listOf("mp3", "aac", "m4a", "wav", "ogg")
        )
    }
}
