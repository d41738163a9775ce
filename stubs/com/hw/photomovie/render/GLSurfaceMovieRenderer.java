/* Stand-in for the unserved PhotoMovie library: the movie renderer. It keeps the movie and filter
   that the recorder records (the library draws them with OpenGL). */
package com.hw.photomovie.render;

import com.hw.photomovie.PhotoMovie;
import com.hw.photomovie.filter.MovieFilter;

public class GLSurfaceMovieRenderer {
    private PhotoMovie<?> movie;
    private MovieFilter filter;

    protected GLSurfaceMovieRenderer() {
    }

    /** A renderer for recording, with the given renderer's filter. */
    public GLSurfaceMovieRenderer(GLSurfaceMovieRenderer from) {
        if (from != null) filter = from.filter;
    }

    public void setPhotoMovie(PhotoMovie<?> movie) {
        this.movie = movie;
    }

    public void setMovieFilter(MovieFilter filter) {
        this.filter = filter;
    }

    public PhotoMovie<?> getMovie() {
        return movie;
    }

    public MovieFilter getFilter() {
        return filter;
    }
}
