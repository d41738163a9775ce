// Stand-in for the unserved VideoHandle video-editing library (runs Debian's ffmpeg): the result listener.
package VideoHandle;

public interface OnEditorListener {
    void onSuccess();

    void onFailure();

    void onProgress(float progress);
}
