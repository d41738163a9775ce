/*
 * Builds a photo slideshow video: picked images become a PhotoMovie that a looping
 * PhotoMoviePlayer previews on the gl_texture view, with filter, transition and music chosen
 * through bottom panels and pickers. Every change of pictures, transition or music ends in
 * prepare(), and the prepared listener then starts playback. The photo source is kept in
 * movieProvider, and rebuilds and export read it back from there, so they run only once pictures
 * exist. Export builds the movie again on a separate renderer, records it to an MP4 and opens a
 * preview once it is saved.
 */
package com.norvafen.edit.montage.activity

import android.Manifest
import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.view.animation.Animation
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.PermissionUtils
import com.hw.photomovie.PhotoMovieFactory
import com.hw.photomovie.PhotoMovie
import com.hw.photomovie.PhotoMoviePlayer
import com.hw.photomovie.model.PhotoData
import com.hw.photomovie.model.PhotoSource
import com.hw.photomovie.model.SimplePhotoData
import com.hw.photomovie.record.GLMovieRecorder
import com.hw.photomovie.render.GLSurfaceMovieRenderer
import com.hw.photomovie.render.GLTextureMovieRender
import com.hw.photomovie.timer.IMovieTimer
import com.qmuiteam.qmui.util.QMUIDirection
import com.qmuiteam.qmui.util.QMUIViewHelper
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.ad.AdActivity
import com.norvafen.edit.montage.adapter.FilterAdapter
import com.norvafen.edit.montage.adapter.TurnAdapter
import com.norvafen.edit.montage.entity.FilterModel
import com.norvafen.edit.montage.util.FileCleaner
import kotlinx.android.synthetic.main.activity_make_album.*
import java.io.File

//电子相册页面
class MakeAlbumActivity : AdActivity(), IMovieTimer.MovieListener {

    /**
     * Shared by the preview, the pickers and the lifecycle callbacks; it is null only before
     * initPhotoMovie runs.
     */
    private var moviePlayer: PhotoMoviePlayer? = null
    private var movieRenderer: GLSurfaceMovieRenderer? = null
    /**
     * Path of the chosen audio, reapplied on each rebuild and passed to the recorder on export.
     */
    private var musicPath: String? = null
    /**
     * Set just before the photo picker opens, and cleared at the end of the next onResume.
     */
    private var pickingPhotos = false
    /**
     * Holds the current movie so that a transition change or an export can reuse its photo source.
     */
    private var movieProvider: PhotoMovie<Any>? = null
    /**
     * Pictures are appended across picks, never replaced, so a second pick adds to the slides
     * already shown.
     */
    private val pictureList = arrayListOf<PhotoData>()
    /**
     * The transition used until one is chosen in the turn panel.
     */
    private var movieType = PhotoMovieFactory.PhotoMovieType.HORIZONTAL_TRANS
    private var pickerLauncher: ActivityResultLauncher<MediaPickerParameter>? = null

    
    private fun initPhotoMovie() {
        // The texture renderer is stored through its GLSurfaceMovieRenderer supertype so that
        // filters can be set on it later.
        movieRenderer = GLTextureMovieRender(gl_texture)
        moviePlayer = PhotoMoviePlayer(App.getContext())
        moviePlayer?.setMovieRenderer(movieRenderer)
        moviePlayer?.setMovieListener(this)
        moviePlayer?.setLoop(true)
        // Each prepare() ends here, and start is posted to the UI thread, so playback resumes by
        // itself; progress and errors are ignored.
        moviePlayer?.setOnPreparedListener(object : PhotoMoviePlayer.OnPreparedListener {
            override fun onPrepared(player: PhotoMoviePlayer?, prepared: Int, total: Int) {
                runOnUiThread {
                    moviePlayer?.start()
                }
            }

            override fun onPreparing(player: PhotoMoviePlayer?, progress: Float) {}

            override fun onError(player: PhotoMoviePlayer?) {}

        })
    }

    
    override fun init() {
        topBar.setTitle("电子相册制作").setTextColor(Color.WHITE)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        // The export button checks for pictures first, so exportVideo never runs with an empty
        // list.
        topBar.addRightImageButton(R.mipmap.icon_export, R.id.topbar_right_export).apply {
            scaleType = ImageView.ScaleType.CENTER_INSIDE
            val export = {
                    if (pictureList.isNotEmpty()) {
                        // exportVideo runs only from the onGranted() callback of this request, never
                        // directly from the click.
                        PermissionUtils.requestPermissions(
                            this@MakeAlbumActivity,
                            "用于保存制作的电子相册",
                            object : PermissionUtils.OnPermissionListener {
                                override fun onGranted() {
                                    exportVideo()
                                }
                            },
                            Manifest.permission.MANAGE_EXTERNAL_STORAGE
                        )
                    } else {
                        showWarningTip(topBar, "未选择图片")
                    }
                    }
                setOnClickListener { export() }
        }

        // registerForActivityResult has to be called before the activity is started, so the single
        // launcher is created here and serves both pickers, which are told apart by request code.
        pickerLauncher = registerForActivityResult(MediaPickerContract()) { result ->
            if (result.isPicker()) {
                when (result.getRequestCode()) {
                    R.id.req_make_album -> {
                        // The preview is stopped before new slides are appended, but only if one
                        // was already playing.
                        if (pictureList.isNotEmpty()) moviePlayer?.stop()
                        iv_make_album.visibility = View.GONE
                        result.getData().forEach { model ->
                            pictureList.add(SimplePhotoData(this@MakeAlbumActivity, model.getPath(), 2))
                        }
                        rebuildFromPictures()
                    }
                    // Only the music is swapped in; prepare() runs again only when there are
                    // slides to play.
                    R.id.req_make_album_music -> {
                        musicPath = result.getFirstPath()
                        moviePlayer?.setMusic(musicPath)
                        if (pictureList.isNotEmpty()) moviePlayer?.prepare()
                    }
                }
            }
        }

        initPhotoMovie()
        initRecyclerViews()
        setupClickListeners()
    }

    private fun initRecyclerViews() {
        // Filter recycler
        val adapter = FilterAdapter(FilterModel.getAlbumModel())
        // The renderer gets a new filter only when select reports true; the filter is built from
        // the item's icon value.
        adapter.setOnItemClickListener { _, _, p ->
            if (adapter.select(p)) {
                movieRenderer?.setMovieFilter(FilterModel.initFilter(adapter.getItem(p).icon))
            }
        }
        recycler_filter.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_filter.adapter = adapter
        (recycler_filter.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        // Turn recycler
        val turnAdapter = TurnAdapter()
        turnAdapter.setOnItemClickListener { _, _, p ->
            if (turnAdapter.select(p)) {
                movieType = turnAdapter.getItem(p).type
                // Before any pictures exist, the type is only stored and is used by the first
                // build.
                if (pictureList.isNotEmpty()) rebuildPhotoMovie()
            }
        }

        recycler_turn.layoutManager = LinearLayoutManager(this, RecyclerView.HORIZONTAL, false)
        recycler_turn.adapter = turnAdapter
        (recycler_turn.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
    }

    private fun setupClickListeners() {
        val view = findViewById<View>(R.id.v_make_album)
        val toggle = {
            when {
                // A tap outside closes whichever panel is open, checking the filter panel first;
                // with none open it does nothing.
                recycler_filter.visibility == View.VISIBLE -> animateOutPanel(recycler_filter)
                recycler_turn.visibility == View.VISIBLE -> animateOutPanel(recycler_turn)
            }
        }
        view.setOnClickListener { toggle() }

        val filter = {
            animateInPanel(recycler_filter)
        }
        val turn = {
            animateInPanel(recycler_turn)
        }
        val music = {
            pickerLauncher?.launch(App.getContext().getPickerParameter().audio().spanCount(1).requestCode(R.id.req_make_album_music))
        }
        val add = {
            pickingPhotos = true
            pickerLauncher?.launch(App.getContext().getPickerParameter().max(20).requestCode(R.id.req_make_album))
        }
        qib_filter.setOnClickListener { filter() }
        qib_turn.setOnClickListener { turn() }
        qib_music.setOnClickListener { music() }
        qib_add.setOnClickListener { add() }
    }

    /**
     * The bottom toolbar is hidden at once, while the panel slides up over 200 ms.
     */
    private fun animateInPanel(panel: View) {
        ll_make_album.visibility = View.GONE
        QMUIViewHelper.slideIn(panel, 200, null, true, QMUIDirection.BOTTOM_TO_TOP)
    }

    private fun animateOutPanel(panel: View) {
        QMUIViewHelper.slideOut(panel, 200, object : Animation.AnimationListener {

            override fun onAnimationStart(animation: Animation?) {}

            // The toolbar comes back only after the slide-out ends, so it never overlaps the panel
            // mid-animation.
            override fun onAnimationEnd(animation: Animation?) {
                ll_make_album.visibility = View.VISIBLE
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        }, true, QMUIDirection.TOP_TO_BOTTOM)
    }

    /**
     * Builds from the live picture list; rebuildPhotoMovie instead reuses the source held by the
     * current movie.
     */
    private fun rebuildFromPictures() {
        val p = PhotoMovieFactory.generatePhotoMovie(PhotoSource(pictureList), movieType)
        movieProvider = p
        moviePlayer?.setDataSource(p)
        // The music is reapplied only if the file still exists, so a removed audio file leaves the
        // movie silent instead of failing to play.
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            moviePlayer?.setMusic(musicPath)
        }
        moviePlayer?.prepare()
    }

    private fun rebuildPhotoMovie() {
        moviePlayer?.stop()
        // movieProvider is non-null here because this runs only when pictureList is non-empty, and
        // every pick that fills the list also calls rebuildFromPictures.
        val p = PhotoMovieFactory.generatePhotoMovie(movieProvider!!.getPhotoSource(), movieType)
        movieProvider = p
        moviePlayer?.setDataSource(p)
        if (!musicPath.isNullOrEmpty() && File(musicPath!!).exists()) {
            moviePlayer?.setMusic(musicPath)
        }
        moviePlayer?.prepare()
    }

    private fun exportVideo() {
        // The preview is paused so that only the recorder is rendering during export.
        moviePlayer?.pause()
        showLoading("正在保存视频...")
        val recorder = GLMovieRecorder(this)
        val file = FileCleaner.createFile(App.getContext().getSavePath() + "/video_" + FileCleaner.getFileName() + ".mp4")
        // larger frames are recorded with a higher bitrate
        val bitrate = if (gl_texture.width * gl_texture.height > 1_500_000) 8_000_000 else 4_000_000
        // The output matches the preview's size; a 1080×1920 view has 2,073,600 pixels, above
        // 1,500,000, so it gets 8,000,000, while 720×1280 has 921,600 and gets 4,000,000.
        recorder.configOutput(gl_texture.width, gl_texture.height, bitrate, 30, 1, file.absolutePath)
        // A new movie is made from the same photos and transition, so recording does not touch the
        // paused preview movie.
        val p = PhotoMovieFactory.generatePhotoMovie(movieProvider!!.getPhotoSource(), movieType)
        val r = GLSurfaceMovieRenderer(movieRenderer)
        r.setPhotoMovie(p)
        if (!TextUtils.isEmpty(musicPath)) {
            musicPath?.let { recorder.setMusic(it) }
        }
        recorder.setDataSource(r)
        recorder.startRecord(object : GLMovieRecorder.OnRecordListener {
            override fun onRecordProgress(current: Int, total: Int) {
                // Progress is only printed as a percentage, e.g. frame 45 of 90 gives 50.
                println("onRecordProgress: ${(current.toFloat() / total * 100).toInt()}")
            }

            override fun onRecordFinish(success: Boolean) {
                hideLoading()
                // A non-null error counts as failure even when success is true.
                if (recorder.error != null) {
                    showWarningTip(topBar, "视频创建失败")
                    return
                }
                // On success the file is scanned so the gallery lists it, a preview opens, and
                // this screen closes.
                if (success) {
                    Toast.makeText(this@MakeAlbumActivity, "保存成功！可在系统相册查看~", Toast.LENGTH_SHORT).show()
                    MediaUtils.scanFile(mContext, file.absolutePath)
                    PreviewVideoActivity.show(mContext, MediaPickerPreviewParameter().path(file.absolutePath))
                    finish()
                } else {
                    showWarningTip(topBar, "视频创建失败")
                }
            }
        })
    }

    override fun onDestroy() {
        // The player is stopped before the pictures are cleared, so it does not keep playing from
        // the list.
        moviePlayer?.stop()
        pictureList.clear()
        super.onDestroy()
    }

    override fun onPause() {
        super.onPause()
        // This is paired with the view's onResume() in onResume.
        gl_texture.onPause()
    }

    override fun onResume() {
        super.onResume()
        // The GL view is resumed before any prepare(), because playback draws into it.
        gl_texture.onResume()
        // The photo-picker result callback runs before this resume and already calls prepare() through
        // rebuildFromPictures, so auto-resume is skipped once after a photo pick, even a cancelled
        // one. The music picker never sets this flag.
        val returningFromPicker = pickingPhotos
        val hasPictures = pictureList.isNotEmpty()
        // After any other pause, such as the music picker or leaving the app, a movie that has
        // stopped is prepared again and so starts again.
        if (hasPictures && !returningFromPicker) {
            moviePlayer?.let { player ->
                if (!player.isPlaying) player.prepare()
            }
        }
        pickingPhotos = false
    }

    /**
     * Back first closes an open panel, checking the filter panel first; only with none open does
     * it leave the screen.
     */
    override fun handleBackPress() {
        when {
            recycler_filter.visibility == View.VISIBLE -> animateOutPanel(recycler_filter)
            recycler_turn.visibility == View.VISIBLE -> animateOutPanel(recycler_turn)
            else -> super.handleBackPress()
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_make_album

    /**
     * The player's timeline events are unused here; these empty bodies only satisfy MovieListener.
     */
    override fun onMovieStarted() {}

    override fun onMovieUpdate(elapsed: Int) {}

    override fun onMoviePaused() {}

    override fun onMovieResumed() {}

    override fun onMovieEnd() {}
}
