/* Stand-in for the unserved PhotoMovie library: a photo from a file path (state 2 = a local file). */
package com.hw.photomovie.d;

import android.content.Context;

public class e_2 extends b {
    public e_2(Context context, String path, int state) {
        super(path);
    }
}
