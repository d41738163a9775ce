// Stand-in for the unserved VideoHandle video-editing library (runs Debian's ffmpeg): one input video
// and the edits EpEditor.exec applies to it.
package VideoHandle;

public class EpVideo {
    final String path;
    float cropWidth, cropHeight, cropLeft, cropTop;
    boolean cropped, mirror, clipped;
    int rotation;
    float clipStart, clipDuration;

    public EpVideo(String path) {
        this.path = path;
    }

    /** All values are pixels of the input frame. */
    public EpVideo crop(float width, float height, float left, float top) {
        cropWidth = width;
        cropHeight = height;
        cropLeft = left;
        cropTop = top;
        cropped = true;
        return this;
    }

    /** Clockwise degrees (90/180/270); mirror adds a horizontal flip. */
    public EpVideo rotation(int degrees, boolean mirror) {
        this.rotation = degrees;
        this.mirror = mirror;
        return this;
    }

    public EpVideo clip(float startSeconds, float durationSeconds) {
        clipStart = startSeconds;
        clipDuration = durationSeconds;
        clipped = true;
        return this;
    }
}
