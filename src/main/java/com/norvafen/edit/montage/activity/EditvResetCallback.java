package com.norvafen.edit.montage.activity;

/**
 * After a successful extraction, says so and closes the screen. It carries no path.
 */
public final class EditvResetCallback implements BaseFunActivity.OperationCallback {
    public final EditvActivity activity;

    public EditvResetCallback(EditvActivity activity) {
        this.activity = activity;
    }

    @Override public void failure() {
        CallbackHelper.handleFailure(this);
    }

    @Override public final void success() {
        activity.notifyExtractSuccess(activity);
    }
}
