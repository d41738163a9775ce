/* Stand-in for the unserved PhotoMovie library: the renderer that draws into a GLTextureView. */
package com.hw.photomovie.render;

public class c extends b {
    public c(GLTextureView view) {
    }
}
