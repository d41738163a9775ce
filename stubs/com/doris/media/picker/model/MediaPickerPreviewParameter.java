/* Stand-in for the unserved media picker library: what the video preview plays. */
package com.doris.media.picker.model;

public class MediaPickerPreviewParameter {
    private String path;

    public MediaPickerPreviewParameter path(String path) {
        this.path = path;
        return this;
    }

    public String getPath() {
        return path;
    }
}
