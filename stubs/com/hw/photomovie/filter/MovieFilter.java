/* Stand-in for the unserved PhotoMovie library: a colour filter, as an ffmpeg filter expression. */
package com.hw.photomovie.filter;

public class MovieFilter {
    public final String ffmpeg;

    public MovieFilter(String ffmpeg) {
        this.ffmpeg = ffmpeg;
    }
}
