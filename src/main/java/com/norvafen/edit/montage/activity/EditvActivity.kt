/*
 * Plays one chosen video in a VideoView and offers a horizontal list of editing functions; each
 * run writes a new file through EpEditor. init checks the incoming media, and initView wires
 * playback and the list. When the player is prepared, it records the duration in seconds and sizes
 * the crop overlay once. Tapping a function stores its index in selectedIndex, which FlagStore
 * gates. showPendingFunction then posts applyPendingFunction, which opens a fragment or a confirm
 * dialog. Public methods such as cropVideo, cutVideo and changeSpeed build the output path, run
 * the job, and end by previewing the result or toasting and finishing.
 */
package com.norvafen.edit.montage.activity

import VideoHandle.EpEditor
import VideoHandle.EpVideo
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaPlayer
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.doris.media.picker.activity.PreviewVideoActivity
import com.doris.media.picker.model.MediaModel
import com.doris.media.picker.model.MediaPickerPreviewParameter
import com.doris.media.picker.utils.MediaUtils
import com.edmodo.cropper.CropImageView
import com.edmodo.cropper.cropwindow.edge.Edge
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUIDialog
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.adapter.EditTypeAdapter
import com.norvafen.edit.montage.base.BaseFragment
import com.norvafen.edit.montage.fragment.CroFragment
import com.norvafen.edit.montage.fragment.EditingFragment
import com.norvafen.edit.montage.fragment.JxFragment
import com.norvafen.edit.montage.fragment.KmfFragment
import com.norvafen.edit.montage.fragment.ToGifFragment
import com.norvafen.edit.montage.util.FileCleaner
import com.norvafen.edit.montage.util.FlagStore
import org.jetbrains.anko.startActivity

class EditvActivity : BaseFunActivity(){

    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * The four crop fields hold video-pixel values computed in cropVideo, not fractions, despite
     * their names.
     */
    private var cropWidthRatio = 0f
    private var cropHeightRatio = 0f
    private var cropLeftRatio = 0f
    private var cropTopRatio = 0f
    private var durationSeconds = 0  //视频时长
    /**
     * Set once by adjustCropToVideo, so a later re-prepare of the VideoView does not resize the
     * crop view again.
     */
    private var cropReady = false  //裁剪组件是否初始化
    /**
     * -1 means no function is pending; applyPendingFunction reads the value and then resets it to
     * -1.
     */
    private var selectedIndex = 0  //记录点击了哪个功能
    private var currentFragment: BaseFragment? = null
    private var editingFragment: EditingFragment? = null
    private var cropFragment: CroFragment? = null
    private var kmfFragment: KmfFragment? = null
    private var jxFragment: JxFragment? = null
    private var toGifFragment: ToGifFragment? = null
    /**
     * Only non-null lookups are stored here, so a missing id is looked up again on every call.
     */
    val viewCache: MutableMap<Int, View> = LinkedHashMap()

    override fun getLayoutId(): Int = 2131492893

    override fun init() {
        val topBar = findCachedView(R.id.topBar) as QMUITopBarLayout
        topBar.setTitle("视频编辑")
        val mImageButton = topBar.addLeftBackImageButton()
        mImageButton.setOnClickListener { finish() }

        // On failure, init returns before initView, so no player or list listeners are set.
        if (!loadFirstMedia()){ //如果传过来的视频有误
            Toast.makeText(this,"视频地址有误！",Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        initView()  //初始化各种点击事件
    }

    override fun showPendingFunction() {
        super.showPendingFunction()
        // The call is skipped when nothing is pending. Otherwise applyPendingFunction is posted on
        // the top bar, so it runs after the current layout pass.
        if (selectedIndex == -1) return
        (findCachedView(R.id.topBar) as QMUITopBarLayout).post { applyPendingFunction() }
    }

    override fun onPause() {
        (findCachedView(R.id.video_view) as VideoView).run {
            // Keeps the play button icon in step with the player, because pausing here bypasses
            // the button's own click handler.
            if (isPlaying) {
                pause()
                (findCachedView(R.id.ib_play) as QMUIAlphaImageButton).setImageResource(2131624080)
            }
        }
        super.onPause()
    }

    /**
     * @function 功能列表，点击后记录所选功能
     */
    private fun initEditTypeList() {
        //顺序与 applyPendingFunction 中的功能对应
        val functionIcons = arrayListOf(
            2131624005,
            2131624002,
            2131624007,
            2131624006,
            2131624033,
            2131624022,
            2131624024
        )
        // The position reported by the adapter is used directly as selectedIndex. The icon order
        // must therefore match the when branches 0 to 6 in applyPendingFunction.
        val adapter = EditTypeAdapter(functionIcons)
        (findCachedView(R.id.recycler_edit) as RecyclerView).apply {
            layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
            this.adapter = adapter
        }
        adapter.setOnItemClickListener { _, _, position ->
            selectedIndex = position
            // Each function has its own flag key, e.g. "funcEdit3" for position 3. markUsed runs
            // only after the function has been shown. When canUse is false, selectedIndex stays
            // set, so the choice remains pending for requestUnlock's path.
            if (FlagStore.canUse("funcEdit$selectedIndex")) {
                showPendingFunction()
                FlagStore.markUsed("funcEdit$selectedIndex")
            } else {
                requestUnlock()
            }
        }
    }

    /**
     * @function 设置视频及播放控制，准备完成后计算视频尺寸
     */
    private fun initView() {
        //视频
        (findCachedView(R.id.video_view) as VideoView).apply {
            setVideoPath(firstPath)

            // The player seeks to 100 ms so a frame shows instead of a blank view.
            setOnPreparedListener { mp ->
                seekTo(100)
                // The duration is truncated to whole seconds, e.g. 59800 ms gives 59. cutBothEnds
                // and trimVideoAsync rely on this value.
                durationSeconds = mp.duration / 1000

                if (!cropReady) adjustCropToVideo(mp)
            }

            setOnCompletionListener { (findCachedView(R.id.ib_play) as QMUIAlphaImageButton).setImageResource(2131624080) }
        }
        //播放、暂停按钮
        (findCachedView(R.id.ib_play) as QMUIAlphaImageButton).setOnClickListener {  //点击播放
            (findCachedView(R.id.video_view) as VideoView).run {
                if (isPlaying) {
                    pause()
                    (findCachedView(R.id.ib_play) as QMUIAlphaImageButton).setImageResource(2131624080)
                } else {
                    start()
                    (findCachedView(R.id.ib_play) as QMUIAlphaImageButton).setImageResource(2131624081)
                }
            }
        }
        initEditTypeList()
    }

    private fun applyPendingFunction() {
        // The index is copied and cleared before the branch runs, so a second posted call does
        // nothing.
        val selected = selectedIndex
        selectedIndex = -1
        when (selected) {
            0 -> {  //时间编辑
                // Fragments are created lazily and kept in fields. Reopening a function shows the
                // existing instance instead of adding a new one.
                if (editingFragment == null) editingFragment = EditingFragment(this@EditvActivity, firstMedia)
                editingFragment?.run { switchFragment(this) }
            }
            1 -> {  //裁剪
                if (cropFragment == null) cropFragment = CroFragment(this@EditvActivity)
                cropFragment?.run { switchFragment(this) }
                (findCachedView(R.id.crop_view) as CropImageView).visibility = View.VISIBLE
            }
            2 -> {  //快慢放
                if (kmfFragment == null) kmfFragment = KmfFragment(this@EditvActivity)
                kmfFragment?.run { switchFragment(this) }
            }
            3 -> {
                if (jxFragment == null) jxFragment = JxFragment(this@EditvActivity)
                jxFragment?.run { switchFragment(this) }
            }
            4 -> {  //音频提取
                // Audio extraction and reverse playback have no fragment. They only ask for
                // confirmation and then start the job.
                val mDialog = QMUIDialog.MessageDialogBuilder(this@EditvActivity)
                mDialog.setMessage("是否处理音频提取？")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        extractAudio()
                    }
                    .show()
            }
            5 -> {  //倒放
                val mDialog = QMUIDialog.MessageDialogBuilder(this@EditvActivity)
                mDialog.setMessage("是否处理视频倒放？")
                    .addAction("取消") { dialog, _ -> dialog.dismiss() }
                    .addAction("确定") { dialog, _ ->
                        dialog.dismiss()
                        reverseVideo()
                    }
                    .show()
            }
            6 -> {  //视频转gif
                if (toGifFragment == null) toGifFragment = ToGifFragment(this@EditvActivity)
                toGifFragment?.run { switchFragment(this) }
            }
        }
    }

    private fun switchFragment(fragment: BaseFragment) {
        val transaction = supportFragmentManager.beginTransaction()
        // A fragment that is already added is shown again rather than re-added, which would
        // otherwise fail.
        if (fragment.isAdded) {
            transaction.show(fragment)
        } else {
            transaction.add(R.id.fl_vedio_edit, fragment)
        }
        // The previous fragment is hidden, not removed, so its state survives a switch back.
        if (currentFragment != null && currentFragment != fragment) {
            transaction.hide(currentFragment!!)
        }
        currentFragment = fragment
        transaction.commit()
        (findCachedView(R.id.fl_vedio_edit) as FrameLayout).postDelayed({
            showEditContainer()
        }, 100)
    }

    private fun showEditContainer() {
        (findCachedView(R.id.fl_vedio_edit) as FrameLayout).visibility = View.VISIBLE
    }

    /**
     * @function 裁剪CropView初始化
     */
    private fun adjustCropToVideo(mp: MediaPlayer) {
        videoWidth = mp.videoWidth
        videoHeight = mp.videoHeight
        val cropView = (findCachedView(R.id.crop_view) as CropImageView)
        val cropViewParams = cropView.layoutParams
        // Fits the video's aspect ratio inside the crop view's current size. Example: a 1920x1080
        // video (ratio 1.78) in a 1080x900 view (ratio 1.2) gives width 1080 and height 1080/1.78
        // = 607.
        val videoRatio = videoWidth.toFloat() / videoHeight
        if (videoRatio > cropView.width.toFloat() / cropView.height) {
            cropViewParams.width = cropView.width
            cropViewParams.height = (cropView.width / videoRatio).toInt()
        } else {
            cropViewParams.width = (videoRatio * cropView.height).toInt()
            cropViewParams.height = cropView.height
        }
        cropView.layoutParams = cropViewParams
        // A blank bitmap of the fitted size is shown, so the crop window's bounds match the video
        // area. The view then stays hidden until function 1 is chosen.
        cropView.setImageBitmap(Bitmap.createBitmap(cropViewParams.width, cropViewParams.height, Bitmap.Config.ARGB_8888))
        cropView.visibility = View.GONE
        cropReady = true
    }

    //裁剪
    fun cropVideo() {
        showProgress()

        val cropView = (findCachedView(R.id.crop_view) as CropImageView)
        // Each edge coordinate is scaled by the video size over the crop view size. Example: left
        // edge 100 with videoWidth 1080 and view width 540 gives 200. The width and height are
        // then right minus left and bottom minus top in those same units.
        val cropLeft = Edge.LEFT.coordinate * videoWidth
        cropLeftRatio = cropLeft / cropView.width
        val cropTop = Edge.TOP.coordinate * videoHeight
        cropTopRatio = cropTop / cropView.height
        val cropRight = Edge.RIGHT.coordinate * videoWidth
        cropWidthRatio = cropRight / cropView.width - cropLeftRatio
        val cropBottom = Edge.BOTTOM.coordinate * videoHeight
        cropHeightRatio = cropBottom / cropView.height - cropTopRatio

        // Crop output is always .mp4, whatever the source extension.
        val mNewCropVideo = App.getInstance().getVideoPath()+"/vid_"+ FileCleaner.getRandomFileName()+".mp4"

        val mVideoHandle = EpVideo(firstPath)
        mVideoHandle.crop(cropWidthRatio, cropHeightRatio, cropLeftRatio, cropTopRatio)

        val outputOption = EpEditor.OutputOption(mNewCropVideo)
        val mProcessTask = processVideo(mNewCropVideo) { previewSavedVideo(mNewCropVideo) }

        EpEditor.exec(mVideoHandle,outputOption,mProcessTask)
    }

    //旋转
    fun rotateVideo(rotation: Int) {
        showProgress()

        // The output keeps the source's extension, taken from the last '.'. firstPath must contain
        // one, because lastIndexOf returns -1 and substring(-1) throws.
        val finaPath = App.getInstance().getVideoPath() + "/vid_" + FileCleaner.getRandomFileName() + firstPath.substring(
            firstPath.lastIndexOf(".")
        )

        val mVideoHandle = EpVideo(firstPath)
        mVideoHandle.rotation(rotation, true)

        EpEditor.exec(mVideoHandle, EpEditor.OutputOption(finaPath), processVideo(finaPath) { previewSavedVideo(finaPath) })
    }

    //转成gif; the size ("600*400") and frame rate chosen in ToGifFragment, or 320 wide at 10 fps
    fun exportToGif(resolution: String?, frameRate: String?) {
        showProgress()

        val mNewGif = App.getInstance().getImagePath()+"/img_"+ FileCleaner.getRandomFileName()+".gif"

        val commd = arrayOf(
            "-i", firstPath, // 文件地址
            "-f", "gif",           // 文件格式
            "-b", "2000k",            // 比特率
            "-r", "${frameRate ?: 10}",               // 帧率
            "-vf", "scale=" + (resolution?.replace('*', ':') ?: "320:-1"),           // 宽高比例:-1 是按比例缩放 // 320是宽度
            mNewGif)

        // Unlike the video jobs, a GIF result is not previewed; the success path shows a toast and
        // finishes.
        val mProcessTask = processVideo(mNewGif) { notifySaveSuccess() }

        EpEditor.execCmd(commd, 0, mProcessTask)
    }

    fun cutVideo(mStartTime: Float, mEndTime: Float) {
        showProgress()

        val mCutVideo = App.getInstance().getVideoPath()+"/vid_"+ FileCleaner.getRandomFileName()+firstPath.substring(
            firstPath.lastIndexOf(".")
        )

        val mVideoHandle = EpVideo(firstPath)
        // clip takes a start and a length, so the end time is turned into a length. Example: 5 to
        // 12 gives clip(5, 7).
        mVideoHandle.clip(mStartTime, mEndTime - mStartTime)

        val outputOption = EpEditor.OutputOption(mCutVideo)
        val mProcessTask = processVideo(mCutVideo) { previewSavedVideo(mCutVideo) }

        EpEditor.exec(mVideoHandle, outputOption, mProcessTask)
    }

    //分割(切两头)
    fun cutBothEnds(startTime: Float,endTime: Float){
        //最终保存路径
        val mCutVideo = App.getInstance().getVideoPath()+"/vid_"+ FileCleaner.getRandomFileName()+".mp4"
        //切割头保存名
        val mCutOnce = App.getInstance().getVideoPath()+"/vid_c1_"+ FileCleaner.getRandomFileName()+".mp4"
        //切割后保存名
        val mCutTwo = App.getInstance().getVideoPath()+"/vid_c2_"+ FileCleaner.getRandomFileName()+".mp4"

        val mVideoHandle = EpVideo(firstPath)

        // Both checks run before showProgress, so a rejected request shows only a toast. The end
        // check compares whole seconds.
        if (startTime==0f){
            Toast.makeText(this,"剪两头初始位置不能为视频初始位置",Toast.LENGTH_SHORT).show()
            return
        }
        if (durationSeconds == endTime.toInt()){
            Toast.makeText(this,"剪两头结束位置不能为视频最大值",Toast.LENGTH_SHORT).show()
            return
        }

        showProgress()

        mVideoHandle.clip(0f, startTime)
        //裁剪任务
        val cropTask = createProcessTask(mCutOnce,false) { trimVideoAsync(this,endTime,mCutTwo,mCutOnce,mCutVideo) }

        EpEditor.exec(mVideoHandle,EpEditor.OutputOption(mCutOnce),cropTask)
    }

    //调整视频速度
    fun changeSpeed(progress: Int) {
        println("doSave: progress=$progress")
        // 50 is the unchanged position. The slider stops map to 0.25 up to 4; any other value
        // falls through to the 4f default. Example: progress 33 passes 0.5 to changePTS.
        if (progress == 50) {
            Toast.makeText(this, "未修改，无需保存！", Toast.LENGTH_SHORT).show()
            return
        }

        showProgress()

        //新的本地视频路径
        val mNewSpeedVideo = App.getInstance().getVideoPath()+"/vid_"+ FileCleaner.getRandomFileName()+firstPath.substring(
            firstPath.lastIndexOf(".")
        )
        //视频速度
        var mSpeed = 4f
        when (progress) {
            0 -> mSpeed = 0.25f
            17 -> mSpeed = 0.3334f
            33 -> mSpeed = 0.5f
            67 -> mSpeed = 2f
            83 -> mSpeed = 3f
            100 -> mSpeed = 4f
        }
        println("doSave: setpts=$mSpeed")
        //变速任务
        val mProcessTask = processVideo(mNewSpeedVideo) { previewSavedVideo(mNewSpeedVideo) }
        EpEditor.changePTS(firstPath, mNewSpeedVideo, mSpeed, EpEditor.PTS.ALL, mProcessTask)
    }

    //视频倒放
    private fun reverseVideo(){
        showProgress()

        val finaPath = App.getInstance().getVideoPath() + "/vid_" + FileCleaner.getRandomFileName() + firstPath.substring(
            firstPath.lastIndexOf(
                "."
            )
        )            //路径

        EpEditor.reverse(
            firstPath, finaPath, true, true, processVideo(finaPath) { previewSavedVideo(finaPath) }
        )
    }

    //音频提取
    private fun extractAudio() {
        showLoading("正在提取...")

        //提取命令  ffmpeg -i input.mp4 -vn -acodec mp3 output.mp3
        val saveName = App.getInstance().getAudioPath() + "/audio_" + FileCleaner.getRandomFileName() + ".mp3"
        // Unlike the other jobs, this one reads firstMedia.path rather than firstPath.
        val baseCmd = arrayOf(
            "-i", firstMedia.path, // 文件地址
            "-vn",  //去除视频
            "-acodec", "mp3",  //文件格式
            saveName
        )

        EpEditor.execCmd(baseCmd, 0, processVideo(saveName) { notifyExtractSuccess(this) })
    }

    fun previewSavedVideo(savePath: String){
        val param = MediaPickerPreviewParameter()
            .path(savePath)
        PreviewVideoActivity.show(mActivity, param)
        // The editor finishes after launching the preview, so each successful edit leaves this
        // screen.
        finish()
    }

    fun hideCropViews() {
        (findCachedView(R.id.crop_view) as CropImageView).visibility = View.GONE
        (findCachedView(R.id.fl_vedio_edit) as FrameLayout).visibility = View.GONE
    }


    fun notifySaveSuccess(){
        val successMsg: String = "处理成功，已保存到本地相册"
        Toast.makeText(this, successMsg, Toast.LENGTH_SHORT).show()
        finish()
    }

    /**
     * 提取完成,并提示,然后finish
     */
    fun notifyExtractSuccess(activity: EditvActivity){  //音频提取
        Toast.makeText(activity,"提取成功，已保存到本地存储",Toast.LENGTH_SHORT).show()
        activity.finish()
    }

    fun findCachedView(id: Int): View? {
        // Results are cached by id, so repeated casts in listeners avoid repeated findViewById
        // calls.
        var view = viewCache[id]
        if (view == null) {
            view = findViewById(id)
            if (view != null) {
                viewCache[id] = view
            }
        }
        return view
    }

    companion object {
        fun start(context: Context, model: MediaModel?) {
            // The media model is passed as an extra under the key "MediaModel1".
            context.startActivity<EditvActivity>(
                "MediaModel1" to model
            )
        }
    }

    fun trimVideoAsync(
        activity: EditvActivity,
        trimDuration: Float,
        localPath: String,
        tempPath: String,
        outputPath: String,
    ){
        val videoHandle = EpVideo(activity.firstPath)
        // Cuts from trimDuration, the end time, to the end of the video. Example: duration 60 and
        // end 50 give clip(50, 10), written to localPath.
        videoHandle.clip(trimDuration, activity.durationSeconds - trimDuration)
        val outputOption = EpEditor.OutputOption(localPath)
        // Chains into concatVideos with the head file first and the tail file second, so the merge
        // keeps the original order.
        val trimTask = activity.createProcessTask(localPath, false) {
            concatVideos(tempPath, localPath, outputPath, activity)
        }
        EpEditor.exec(videoHandle, outputOption, trimTask)
    }

    fun concatVideos(
        localPath: String,
        finalPath: String,
        outputPath: String,
        activity: EditvActivity,
    ){
        val hList = arrayListOf(
            EpVideo(localPath),
            EpVideo(finalPath)
        )
        val outputOption = EpEditor.OutputOption(outputPath)
        // Both parts are merged at the source video's width and height.
        outputOption.setWidth(activity.videoWidth)
        outputOption.setHeight(activity.videoHeight)
        EpEditor.merge(hList, outputOption, activity.processVideo(outputPath,
            object : BaseFunActivity.OperationCallback {
                // On failure the base handling runs first, then both intermediate files are
                // deleted.
                override fun failure() {
                    super.failure()
                    MediaUtils.deleteFile(activity, localPath)
                    MediaUtils.deleteFile(activity, finalPath)
                }

                override fun success() {
                    // On success both intermediate files are deleted before the merged output is
                    // previewed.
                    MediaUtils.deleteFile(activity, localPath)
                    MediaUtils.deleteFile(activity, finalPath)
                    activity.previewSavedVideo(outputPath)
                }
            }
        ))
    }
}
