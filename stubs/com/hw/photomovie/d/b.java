/* Stand-in for the unserved PhotoMovie library: one photo of a movie. */
package com.hw.photomovie.d;

public abstract class b {
    private final String path;

    protected b(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
