package com.norvafen.edit.montage.activity;

/**
 * After a successful save, opens the extract-success screen. It carries no path.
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
        EditvActivity.launchExtractSuccess(activity);
    }
}
