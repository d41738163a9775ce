/*
 * After the editor job succeeds, opens the saved video at the path captured at construction
 * through previewSavedVideo; failure goes to CallbackHelper.handleFailure.
 */
package com.norvafen.edit.montage.activity;

public final class EditvStateCallback implements BaseFunActivity.OperationCallback {
    public final EditvActivity activity;
    public final String path;

    public EditvStateCallback(EditvActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override public void failure() {
        CallbackHelper.handleFailure(this);
    }

    @Override public final void success() {
        activity.previewSavedVideo(path);
    }
}
