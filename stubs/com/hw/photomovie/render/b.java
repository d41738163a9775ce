/* Stand-in for the unserved PhotoMovie library: the movie renderer. It keeps the movie and filter
   that the recorder records (the library draws them with OpenGL). */
package com.hw.photomovie.render;

import com.hw.photomovie.a;
import com.hw.photomovie.filter.MovieFilter;

public class b {
    private a<?> movie;
    private MovieFilter filter;

    protected b() {
    }

    /** A renderer for recording, with the given renderer's filter. */
    public b(b from) {
        if (from != null) filter = from.filter;
    }

    public void k(a<?> movie) {
        this.movie = movie;
    }

    public void s(MovieFilter filter) {
        this.filter = filter;
    }

    public a<?> getMovie() {
        return movie;
    }

    public MovieFilter getFilter() {
        return filter;
    }
}
