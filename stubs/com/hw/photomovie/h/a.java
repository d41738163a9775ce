/* Stand-in for the unserved PhotoMovie library: holds the movie listener. */
package com.hw.photomovie.h;

public interface a {
    /** Movie started, time update, paused, resumed, ended. */
    interface a_2 {
        void a();

        void e(int elapsed);

        void b();

        void g();

        void j();
    }
}
