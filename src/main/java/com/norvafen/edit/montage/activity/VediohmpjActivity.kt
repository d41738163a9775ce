/*
 * Joins two videos side by side into one and gives it both soundtracks mixed, as a chain of five
 * FFmpeg commands run through EpEditor. start passes the two MediaModel extras, and init checks
 * the left one and then calls startMerge. startMerge runs the first command and nests each next
 * command inside the previous command's success callback, so the steps run in order and a step
 * starts only after the one before it succeeded. The steps pass results to each other through the
 * path fields, each set just before the command that writes that file. onPause and onResume keep
 * the player's position across a pause.
 */
package com.norvafen.edit.montage.activity

import VideoHandle.EpEditor
import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.luck.picture.lib.PictureSelector
import com.norvafen.edit.montage.App
import com.norvafen.edit.montage.R
import com.norvafen.edit.montage.entity.MediaModel
import com.norvafen.edit.montage.util.FileCleaner
import com.norvafen.edit.montage.util.FileUtils
import kotlinx.android.synthetic.main.activity_vediohmpj.*
import org.jetbrains.anko.startActivity
import java.io.File

class VediohmpjActivity : BaseFunActivity() {

    private var seekPosition: Int=100;        //保存暂停时视频播放到的位置

    /**
     * videoPath is the left input of the side-by-side join and modelPath the right one; startMerge
     * fills both from the intent before any command is built.
     */
    private var videoPath=""
    private var modelPath=""

    // 输出文件路径
    private var outputPath=""
    /**
     * finalOutputPath is the muxed result shown to the user, while the three audio fields hold, in
     * turn, the left video's extracted audio, the right video's extracted audio and the mix of the
     * two.
     */
    private var finalOutputPath=""
    private var audioPath=""
    private var trimmedAudioPath=""
    private var mixedAudioPath=""

    override fun getLayoutId(): Int {
        return R.layout.activity_vediohmpj
    }

    // The left-hand video: the "MediaModel" extra that start puts.
    private var inputVideoPath = ""

    /**
     * Fills inputVideoPath as a side effect, so it must run before startMerge, which copies that
     * field; a missing extra, an extra of another type or a null path all give the empty string
     * and false.
     */
    private fun isVideoPathValid(): Boolean {
        inputVideoPath = (intent.getSerializableExtra("MediaModel") as? MediaModel)?.path ?: ""
        return inputVideoPath.isNotEmpty()
    }

    override fun init() {
        // The permission request is asynchronous, and init goes straight on to start the merge
        // without waiting for the user's answer.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this, arrayOf<String>(Manifest.permission.WRITE_EXTERNAL_STORAGE), 100)
        topbar.setTitle("视频拼接")
        topbar.addLeftBackImageButton().setOnClickListener { finish() }
        // The return is needed because finish() does not stop init, so without it startMerge would
        // still run with an empty left path.
        if (!isVideoPathValid()) {
            Toast.makeText(this, "视频地址有误！", Toast.LENGTH_SHORT).show()
            finish()
            return
        }
        FileUtils.copyAssetToCache(this, "test.mp4")
        File(externalCacheDir, "test.mp4").absolutePath
        startMerge(true)
    }

    /**
     * Reads the right video from the intent and starts the chain; the loading dialog shown here is
     * hidden only after the final step succeeds.
     */
    fun startMerge(add: Boolean) {
        showLoading("处理中...")
        // This is a non-null cast, so a missing "videoPaths" extra throws here; start always
        // supplies it.
        val videoPaths: MediaModel = intent.getSerializableExtra("videoPaths") as MediaModel

        modelPath=videoPaths.path
        videoPath=inputVideoPath
        Log.i("sssss", "ffmpeg -i $videoPath  -i $modelPath -filter_complex hstack $outputPath")
        Thread(Runnable {

            // Each output name takes a fresh FileCleaner.getFileName() result; this path is built
            // on the worker thread and read by the command posted back to the UI thread.
            outputPath=App.getContext().getVideoPath() + "/" + "VID_CROPER_" + FileCleaner.getFileName() + ".MP4"

            runOnUiThread{

                // 左右拼接两个视频，之后依次提取音频、混音并合成最终视频
                val cmd = arrayOf("-i", videoPath, "-i", modelPath, "-filter_complex", "hstack", outputPath)

                EpEditor.execCmd(cmd, 0, createProcessTask(outputPath,true,
                    object :BaseFunActivity.OperationCallback{
                        override fun success() {
                            Log.i("11111", "success: 1")
                            Log.i("11111", "success: 1 -i $videoPath -i $modelPath  -filter_complex hstack $outputPath")
                            //截取视频的音频片段获取音频片段
                            audioPath=App.getContext().getAudioPath() + "/" + "audio_" + FileCleaner.getFileName() + ".mp3"

                            Log.i("11111", "-i $videoPath -vn -y -acodec copy $audioPath")
                            audioPath=App.getContext().getAudioPath() + "/" + "audio_" + FileCleaner.getFileName() + ".mp3"
                            // -vn drops the video stream, so only the left video's audio is
                            // encoded to MP3.
                            val cmd=arrayOf("-i", videoPath, "-vn", "-acodec", "mp3", audioPath)

                            EpEditor.execCmd(cmd, 0, createProcessTask(audioPath,true,
                                object :BaseFunActivity.OperationCallback{
                                    override fun success() {

                                        Log.i("11111", "success: 2")

                                        trimmedAudioPath=App.getContext().getAudioPath() + "/" + "audio_" + FileCleaner.getFileName() + "1.mp3"

                                        Log.i("11111", "success: 3" + "-i $modelPath " + "-vn -acodec mp3 $trimmedAudioPath")

                                        // The same audio-only extraction, applied to the right
                                        // video.
                                        val cmd=arrayOf("-i", modelPath, "-vn", "-acodec", "mp3", trimmedAudioPath)

                                        EpEditor.execCmd(cmd, 0, createProcessTask(trimmedAudioPath,true,
                                            object :BaseFunActivity.OperationCallback{
                                                override fun success() {

                                                    Log.i("11111", "success: 3")
                                                    // 音频混音路径
                                                    mixedAudioPath=App.getContext().getAudioPath() + "/" + "audio_" + FileCleaner.getFileName() + ".mp3"


                                                    Log.i("11111", "success: 4" +
                                                            "-i $audioPath " +
                                                            "-i $trimmedAudioPath " +
                                                            "-filter_complex amix=inputs=2:duration=first:dropout_transition=2 -f mp3 $mixedAudioPath")

                                                    // duration=first makes the mix as long as the left
                                                    // audio, cutting the right audio if it runs longer,
                                                    // and dropout_transition=2 ramps the volume over two
                                                    // seconds when an input ends; -f mp3 forces the MP3
                                                    // container.
                                                    val cmd=arrayOf("-i", audioPath, "-i", trimmedAudioPath,
                                                            "-filter_complex", "amix=inputs=2:duration=first:dropout_transition=2", "-f", "mp3", mixedAudioPath)

                                                    EpEditor.execCmd(cmd, 0, createProcessTask(mixedAudioPath,true,
                                                        object :BaseFunActivity.OperationCallback{
                                                            override fun success() {

                                                                Log.i("11111", "success: 4")

                                                                finalOutputPath=App.getContext().getVideoPath() + "/" + "VID_CROPER_" + FileCleaner.getFileName() + ".MP4"
                                                                // The joined video stream is copied without
                                                                // re-encoding, and the mixed audio takes the place
                                                                // of its own, encoded to AAC; -strict experimental
                                                                // lets FFmpeg builds that mark that encoder
                                                                // experimental accept it.
                                                                val cmd = arrayOf("-i", outputPath, "-i", mixedAudioPath, "-map", "0:v", "-map", "1:a",
                                                                        "-c:v", "copy", "-c:a", "aac", "-strict", "experimental", finalOutputPath)
                                                                EpEditor.execCmd(cmd, 0, createProcessTask(finalOutputPath,true,
                                                                    object :BaseFunActivity.OperationCallback{
                                                                        override fun success() {
                                                                            Log.i("11111", "success: 5")
                                                                            // Opens the finished file in PictureSelector's video
                                                                            // preview before this screen closes.
                                                                            PictureSelector.create(this@VediohmpjActivity).externalPictureVideo(finalOutputPath)
                                                                            finish()
                                                                            hideLoading()
                                                                        }
                                                                        // In each step after the join, a failure only closes
                                                                        // the screen.
                                                                        override fun failure() {

                                                                            finish()
                                                                        }
                                                                    }))
                                                            }
                                                            override fun failure() {

                                                                finish()
                                                            }
                                                        }))
                                                }
                                                override fun failure() {

                                                    finish()
                                                }
                                            }))



                                    }

                                    override fun failure() {

                                        finish()
                                    }
                                }))

                        }
                        // A failed join only logs the command it ran, and the screen stays open.
                        override fun failure() {
                            Log.i("11111", "failure: 1")
                            Log.i("11111", "failure: 1 -i $videoPath -i $modelPath  -filter_complex hstack $outputPath")
                        }
                    }))






            }
        }).start()

    }




    /**
     * seekPosition carries the seek bar's progress across the pause, and onResume hands it to
     * seekTo, which VideoView reads as milliseconds.
     */
    override fun onPause() {
        //获取当前播放的位置
        seekPosition = seek_bar.progress
        //如果是正在播放的
        if (video_view.isPlaying()) {
            video_view.pause()
            play_btn.setImageResource(R.mipmap.start_icon)
        }
        super.onPause()
    }

    /**
     * This seek also runs on the first resume after init, when seekPosition still holds its
     * starting value.
     */
    override fun onResume() {
        super.onResume()
        //进入到这个Activity后,让VideoView从指定位置播放
        video_view.seekTo(seekPosition)

    }


companion object{
    /**
     * Opens the screen with the left video under "MediaModel" and the right one under
     * "videoPaths", the keys that isVideoPathValid and startMerge read.
     */
    fun start (context: Context,path: MediaModel,path1: MediaModel) {
        context.startActivity<VediohmpjActivity>("MediaModel" to path,"videoPaths" to path1)
    }
}

}
