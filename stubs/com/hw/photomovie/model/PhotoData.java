/* Stand-in for the unserved PhotoMovie library: one photo of a movie. */
package com.hw.photomovie.model;

public abstract class PhotoData {
    private final String path;

    protected PhotoData(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
