/* Stand-in for the unserved PhotoMovie library: a movie, the photo source played with a transition type. */
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovie<T> {
    private final PhotoSource source;
    private final PhotoMovieFactory.PhotoMovieType type;

    PhotoMovie(PhotoSource source, PhotoMovieFactory.PhotoMovieType type) {
        this.source = source;
        this.type = type;
    }

    /** The photos of the movie. */
    public PhotoSource getPhotoSource() {
        return source;
    }

    public PhotoMovieFactory.PhotoMovieType getType() {
        return type;
    }
}
