/* Stand-in for the unserved media picker library: what the picker is asked for (kind, how many). */
package com.doris.media.picker.model;

import java.io.Serializable;

public class MediaPickerParameter implements Serializable {
    public static final int IMAGE = 0, VIDEO = 1, AUDIO = 2;

    private int requestCode;
    private int kind = IMAGE;
    private int max = 1;
    private int min = 1;
    private int spanCount = 3;

    public MediaPickerParameter requestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public MediaPickerParameter video() {
        kind = VIDEO;
        return this;
    }

    public MediaPickerParameter audio() {
        kind = AUDIO;
        return this;
    }

    public MediaPickerParameter max(int max) {
        this.max = max;
        return this;
    }

    public MediaPickerParameter min(int min) {
        this.min = min;
        return this;
    }

    public MediaPickerParameter spanCount(int spanCount) {
        this.spanCount = spanCount;
        return this;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public int getKind() {
        return kind;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getSpanCount() {
        return spanCount;
    }
}
