/* Stand-in for the unserved PhotoMovie library: the photos of a movie, in order. */
package com.hw.photomovie.d;

import java.util.ArrayList;
import java.util.List;

public class d_2 {
    private final List<b> photos;

    public d_2(List<? extends b> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public List<b> getPhotos() {
        return photos;
    }
}
