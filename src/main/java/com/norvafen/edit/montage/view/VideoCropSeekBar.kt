/*
 * Samples a video into eight thumbnails and lets two handles mark a section of the range given to
 * setCropMaxInterval. onDraw places times on screen through xOf, and onTouchEvent turns an x back
 * into a time for the handle chosen on touch-down, then reports both ends. Call setCropMaxInterval
 * before use: until then the range is 0 and every touch yields time 0.
 */
package com.norvafen.edit.montage.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import com.norvafen.edit.montage.R

/**
 * The cut panel's time bar: frames of the video under two handles that pick a section. Positions are
 * in milliseconds, from 0 to the crop max interval; a drag moves the nearer handle.
 */
class VideoCropSeekBar(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    var leftSlideSecond = 0L
        private set
    var rightSlideSecond = 0L
        private set
    /**
     * Stays 0 until setCropMaxInterval runs.
     */
    private var maxInterval = 0L
    private var onSectionChange: ((Long, Long) -> Unit)? = null
    /**
     * Chosen on ACTION_DOWN and kept for the MOVE and UP events of the same gesture.
     */
    private var dragLeft = true
    private val frames = ArrayList<Bitmap>()
    /**
     * 12 dp in pixels. A margin this wide on each side holds the handles, so the track is the
     * width minus twice this, for example 324 − 24 = 300 px at density 1.
     */
    private val handleWidth = resources.displayMetrics.density * 12
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setVideoUri(uri: Uri) {
        val retriever = MediaMetadataRetriever()
        retriever.setDataSource(context, uri)
        // Duration metadata is in ms and getFrameAtTime takes µs. A 2000 ms clip gives frames at
        // 0, 250000 … 1750000 µs. A missing duration samples time 0 each time, and null frames are
        // skipped, so fewer than eight may be stored.
        val durationUs = (retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0) * 1000
        frames.clear()
        for (i in 0 until FRAMES) retriever.getFrameAtTime(durationUs * i / FRAMES)?.let { frames.add(it) }
        retriever.release()
        invalidate()
    }

    /**
     * Resets the section to the whole range without calling the listener.
     */
    fun setCropMaxInterval(max: Long) {
        maxInterval = max
        leftSlideSecond = 0
        rightSlideSecond = max
        invalidate()
    }

    fun setOnSectionChange(listener: (Long, Long) -> Unit) {
        onSectionChange = listener
    }

    /**
     * With width 324, margin 12 and range 2000, time 500 gives 12 + 300·500/2000 = 87.
     * coerceAtLeast(1) keeps a zero range from dividing by zero.
     */
    private fun xOf(time: Long) = handleWidth + (width - 2 * handleWidth) * time / maxInterval.coerceAtLeast(1)

    override fun onDraw(canvas: Canvas) {
        val track = width - 2 * handleWidth
        frames.forEachIndexed { i, frame ->
            val left = handleWidth + track * i / frames.size
            canvas.drawBitmap(frame, null, RectF(left, 0f, left + track / frames.size, height.toFloat()), null)
        }
        val left = xOf(leftSlideSecond)
        val right = xOf(rightSlideSecond)
        paint.color = 0x99000000.toInt()
        canvas.drawRect(handleWidth, 0f, left, height.toFloat(), paint)
        canvas.drawRect(right, 0f, width - handleWidth, height.toFloat(), paint)
        paint.color = ContextCompat.getColor(context, R.color.color_eb4343)
        // The left handle sits left of the start and the right handle right of the end, so neither
        // covers the kept frames.
        canvas.drawRect(left - handleWidth, 0f, left, height.toFloat(), paint)
        canvas.drawRect(right, 0f, right + handleWidth, height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_DOWN) {
            // Ties go to the left handle, so when both handles share one spot only the left one
            // can move, and only leftwards.
            dragLeft = Math.abs(event.x - xOf(leftSlideSecond)) <= Math.abs(event.x - xOf(rightSlideSecond))
        }
        // Does the inverse of xOf, then truncates and clamps. In the example above, x 87 gives
        // 500, and touches in the margins pin to 0 or to the range end.
        val time = ((event.x - handleWidth) / (width - 2 * handleWidth) * maxInterval).toLong().coerceIn(0, maxInterval)
        // The clamp against the other handle keeps left ≤ right at all times.
        if (dragLeft) leftSlideSecond = time.coerceAtMost(rightSlideSecond) else rightSlideSecond = time.coerceAtLeast(leftSlideSecond)
        invalidate()
        // Called on every event, including DOWN, even when nothing moved.
        onSectionChange?.invoke(leftSlideSecond, rightSlideSecond)
        // Consuming the event is what brings the MOVE and UP events of the gesture here.
        return true
    }

    private companion object {
        const val FRAMES = 8
    }
}
