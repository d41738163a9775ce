/* Stand-in for the unserved PhotoMovie library: holds the movie listener. */
package com.hw.photomovie.timer;

public interface IMovieTimer {
    /** Movie started, time update, paused, resumed, ended. */
    interface MovieListener {
        void onMovieStarted();

        void onMovieUpdate(int elapsed);

        void onMoviePaused();

        void onMovieResumed();

        void onMovieEnd();
    }
}
