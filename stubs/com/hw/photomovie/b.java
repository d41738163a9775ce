/* Stand-in for the unserved PhotoMovie library: the player. The library draws the movie with OpenGL;
   here the player is plain: it keeps the movie and play state and plays no sound (music and loop go
   unused), prepare reports the movie's photos as prepared, and start/pause tell the movie listener.
   The recorder makes the video, with the music. */
package com.hw.photomovie;

import android.content.Context;

import com.hw.photomovie.h.a.a_2;

public class b {
    public interface f_2 {
        void a(b player, int prepared, int total);

        void c(b player, float progress);

        void b(b player);
    }

    private com.hw.photomovie.render.b renderer;
    private a_2 movieListener;
    private f_2 preparedListener;
    private a<?> movie;
    private boolean playing, paused;

    public b(Context context) {
    }

    public void y(com.hw.photomovie.render.b renderer) {
        this.renderer = renderer;
    }

    public void x(a_2 listener) {
        movieListener = listener;
    }

    public void w(boolean loop) {
    }

    public void A(f_2 listener) {
        preparedListener = listener;
    }

    /** Sets the movie to play, also on the renderer. */
    public void v(a<?> movie) {
        this.movie = movie;
        if (renderer != null) renderer.k(movie);
    }

    public void z(String music) {
    }

    /** Prepares the movie: every photo is a local file, so all are ready at once; no movie is an error. */
    public void p() {
        if (preparedListener == null) return;
        if (movie == null) {
            preparedListener.b(this);
            return;
        }
        int total = movie.f().getPhotos().size();
        preparedListener.c(this, 1f);
        preparedListener.a(this, total, total);
    }

    public void C() {
        if (playing) return;
        playing = true;
        if (movieListener != null) {
            if (paused) movieListener.g();
            else movieListener.a();
        }
        paused = false;
    }

    public void o() {
        if (!playing) return;
        playing = false;
        paused = true;
        if (movieListener != null) movieListener.b();
    }

    public void D() {
        playing = false;
        paused = false;
    }

    public boolean l() {
        return playing;
    }
}
