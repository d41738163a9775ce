/* Stand-in for the unserved PhotoMovie library: the view the movie is drawn in. With no GL thread
   here, pausing and resuming it (from the screen's onPause/onResume) has nothing to do. */
package com.hw.photomovie.render;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

public class GLTextureView extends TextureView {
    public GLTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
