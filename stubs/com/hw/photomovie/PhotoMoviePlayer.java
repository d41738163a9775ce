/* Stand-in for the unserved PhotoMovie library: the player. The library draws the movie with OpenGL;
   here the player is plain: it keeps the movie and play state and plays no sound (music and loop go
   unused), prepare reports the movie's photos as prepared, and start/pause tell the movie listener.
   The recorder makes the video, with the music. */
package com.hw.photomovie;

import android.content.Context;

import com.hw.photomovie.render.GLSurfaceMovieRenderer;
import com.hw.photomovie.timer.IMovieTimer.MovieListener;

public class PhotoMoviePlayer {
    public interface OnPreparedListener {
        void onPrepared(PhotoMoviePlayer player, int prepared, int total);

        void onPreparing(PhotoMoviePlayer player, float progress);

        void onError(PhotoMoviePlayer player);
    }

    private GLSurfaceMovieRenderer renderer;
    private MovieListener movieListener;
    private OnPreparedListener preparedListener;
    private PhotoMovie<?> movie;
    private boolean playing, paused;

    public PhotoMoviePlayer(Context context) {
    }

    public void setMovieRenderer(GLSurfaceMovieRenderer renderer) {
        this.renderer = renderer;
    }

    public void setMovieListener(MovieListener listener) {
        movieListener = listener;
    }

    public void setLoop(boolean loop) {
    }

    public void setOnPreparedListener(OnPreparedListener listener) {
        preparedListener = listener;
    }

    /** Sets the movie to play, also on the renderer. */
    public void setDataSource(PhotoMovie<?> movie) {
        this.movie = movie;
        if (renderer != null) renderer.setPhotoMovie(movie);
    }

    public void setMusic(String music) {
    }

    /** Prepares the movie: every photo is a local file, so all are ready at once; no movie is an error. */
    public void prepare() {
        if (preparedListener == null) return;
        if (movie == null) {
            preparedListener.onError(this);
            return;
        }
        int total = movie.getPhotoSource().getPhotos().size();
        preparedListener.onPreparing(this, 1f);
        preparedListener.onPrepared(this, total, total);
    }

    public void start() {
        if (playing) return;
        playing = true;
        if (movieListener != null) {
            if (paused) movieListener.onMovieResumed();
            else movieListener.onMovieStarted();
        }
        paused = false;
    }

    public void pause() {
        if (!playing) return;
        playing = false;
        paused = true;
        if (movieListener != null) movieListener.onMoviePaused();
    }

    public void stop() {
        playing = false;
        paused = false;
    }

    public boolean isPlaying() {
        return playing;
    }
}
