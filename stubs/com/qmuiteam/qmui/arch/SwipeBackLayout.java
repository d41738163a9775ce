// Stand-in for SwipeBackLayout of QMUI's arch artifact (com.qmuiteam:arch), which the registry does not
// serve: a plain layout whose swipe-back can be turned off.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    private boolean swipeBack = true;

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setEnableSwipeBack(boolean enable) {
        swipeBack = enable;
    }
}
