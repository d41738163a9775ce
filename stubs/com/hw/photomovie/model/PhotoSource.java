/* Stand-in for the unserved PhotoMovie library: the photos of a movie, in order. */
package com.hw.photomovie.model;

import java.util.ArrayList;
import java.util.List;

public class PhotoSource {
    private final List<PhotoData> photos;

    public PhotoSource(List<? extends PhotoData> photos) {
        this.photos = new ArrayList<>(photos);
    }

    public List<PhotoData> getPhotos() {
        return photos;
    }
}
