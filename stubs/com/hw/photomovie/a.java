/* Stand-in for the unserved PhotoMovie library: a movie, the photo source played with a transition type. */
package com.hw.photomovie;

import com.hw.photomovie.d.d_2;

public class a<T> {
    private final d_2 source;
    private final PhotoMovieFactory.PhotoMovieType type;

    a(d_2 source, PhotoMovieFactory.PhotoMovieType type) {
        this.source = source;
        this.type = type;
    }

    /** The photos of the movie. */
    public d_2 f() {
        return source;
    }

    public PhotoMovieFactory.PhotoMovieType getType() {
        return type;
    }
}
