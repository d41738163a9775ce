/* Stand-in for the unserved PhotoMovie library: makes a movie of a photo source with a transition type. */
package com.hw.photomovie;

import com.hw.photomovie.model.PhotoSource;

public class PhotoMovieFactory {
    /** How one photo gives way to the next; each type names the ffmpeg xfade transition that records it. */
    public enum PhotoMovieType {
        HORIZONTAL_TRANS("slideleft"), VERTICAL_TRANS("slideup"), SCALE("zoomin"), GRADIENT("fade"), WINDOW("vertopen");

        public final String transition;

        PhotoMovieType(String transition) {
            this.transition = transition;
        }
    }

    /** A raw movie, as the library returns it. */
    @SuppressWarnings("rawtypes")
    public static PhotoMovie generatePhotoMovie(PhotoSource source, PhotoMovieType type) {
        return new PhotoMovie(source, type);
    }
}
