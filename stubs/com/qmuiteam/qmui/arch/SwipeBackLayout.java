// Stand-in for SwipeBackLayout of QMUI's arch artifact (com.qmuiteam:arch), which the registry does not
// serve: a plain layout, without the swipe-back gesture.
package com.qmuiteam.qmui.arch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The plain layout has no swipe-back to turn on or off. */
    public void setEnableSwipeBack(boolean enable) {
    }
}
