/* Stand-in for the unserved PhotoMovie library: a photo from a file path (state 2 = a local file). */
package com.hw.photomovie.model;

import android.content.Context;

public class SimplePhotoData extends PhotoData {
    public SimplePhotoData(Context context, String path, int state) {
        super(path);
    }
}
