// Stand-in for SwipeBackLayout of QMUI's arch artifact (com.qmuiteam:arch), which the registry does not
// serve: a layout that finishes its activity when dragged right from its left edge past a third of
// its width, unless swipe-back is turned off.
package com.qmuiteam.qmui.arch;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean enabled = true;
    private float downX = -1;

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipeBack(boolean enable) {
        enabled = enable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = enabled && event.getX() < getWidth() / 20f ? event.getX() : -1;
        }
        return downX >= 0 && event.getX() - downX > getWidth() / 20f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (downX < 0) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP && event.getX() - downX > getWidth() / 3f
                && getContext() instanceof Activity) {
            ((Activity) getContext()).finish();
        }
        return true;
    }
}
