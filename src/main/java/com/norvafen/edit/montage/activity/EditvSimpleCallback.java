package com.norvafen.edit.montage.activity;

/**
 * After a successful save, says so and closes the screen. It carries no path.
 */
public final class EditvSimpleCallback implements BaseFunActivity.OperationCallback {
    public final EditvActivity activity;

    public EditvSimpleCallback(EditvActivity activity) {
        this.activity = activity;
    }

    @Override public void failure() {
        CallbackHelper.handleFailure(this);
    }

    @Override public final void success() {
        activity.notifySaveSuccess();
    }
}
