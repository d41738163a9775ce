// Stand-in for the unserved range seek bar library (com.jaygoo.widget.RangeSeekBar), as the speed panel
// (fragment_kmf) uses it: one thumb on a 0..100 bar that snaps to six steps; getLeftSeekBar().getProgress() is its progress.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private static final int STEPS = 6;
    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = getResources().getDisplayMetrics().density * 10;

    /**
     * The attributes reach only View here, so the bar is always 0..100 with six steps; the library
     * reads its range and step count from them.
     */
    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public void setProgress(float progress) {
        leftSeekBar.progress = progress;
        invalidate();
    }

    private float xOf(float progress) {
        return radius + (getWidth() - 2 * radius) * progress / 100;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(radius, y - 2, getWidth() - radius, y + 2, paint);
        for (int i = 0; i <= STEPS; i++) canvas.drawCircle(xOf(100f * i / STEPS), y, radius / 3, paint);
        paint.setColor(Color.RED);
        canvas.drawCircle(xOf(leftSeekBar.progress), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float ratio = Math.max(0, Math.min(1, (event.getX() - radius) / (getWidth() - 2 * radius)));
        setProgress(Math.round(ratio * STEPS) * 100f / STEPS);
        return true;
    }

    /** The bar's thumb. */
    public static class SeekBar {
        float progress;

        public float getProgress() {
            return progress;
        }
    }
}
