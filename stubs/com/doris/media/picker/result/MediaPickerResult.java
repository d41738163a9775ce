/* Stand-in for the unserved media picker library: the picker's answer (isPicker false when cancelled). */
package com.doris.media.picker.result;

import com.doris.media.picker.model.MediaModel;

import java.util.ArrayList;

public class MediaPickerResult {
    private final boolean picker;
    private final int requestCode;
    private final ArrayList<MediaModel> data;

    public MediaPickerResult(boolean picker, int requestCode, ArrayList<MediaModel> data) {
        this.picker = picker;
        this.requestCode = requestCode;
        this.data = data;
    }

    public boolean isPicker() {
        return picker;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /** The picked files in the order they were ticked. */
    public ArrayList<MediaModel> getData() {
        return data;
    }

    public MediaModel getFirst() {
        return data.get(0);
    }

    public String getFirstPath() {
        return getFirst().getPath();
    }
}
