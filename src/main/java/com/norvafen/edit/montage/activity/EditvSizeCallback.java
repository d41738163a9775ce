/*
 * Chains a trim step after an editor job: on success it passes the activity both as the receiver
 * and as the first argument of trimVideoAsync, along with the captured values. Failure goes to
 * CallbackHelper.handleFailure, so nothing is trimmed.
 */
package com.norvafen.edit.montage.activity;

/**
 * Holds a ratio and three strings for trimVideoAsync, all captured when the callback is built.
 */
public final class EditvSizeCallback implements BaseFunActivity.OperationCallback {
    public final EditvActivity activity;
    public final float ratio;
    public final String firstText;
    public final String secondText;
    public final String thirdText;

    public EditvSizeCallback(EditvActivity activity, float ratio, String firstText, String secondText, String thirdText) {
        this.activity = activity;
        this.ratio = ratio;
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
    }

    @Override public void failure() {
        CallbackHelper.handleFailure(this);
    }

    @Override public final void success() {
        activity.trimVideoAsync(activity, ratio, firstText, secondText, thirdText);
    }
}
