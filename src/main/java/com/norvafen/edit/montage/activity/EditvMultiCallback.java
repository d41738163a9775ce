package com.norvafen.edit.montage.activity;

/**
 * Holds three strings for concatVideos. The activity comes last here but first in the other
 * callbacks.
 */
public final class EditvMultiCallback implements BaseFunActivity.OperationCallback {
    public final String firstText;
    public final String secondText;
    public final String thirdText;
    public final EditvActivity activity;

    public EditvMultiCallback(String firstText, String secondText, String thirdText, EditvActivity activity) {
        this.firstText = firstText;
        this.secondText = secondText;
        this.thirdText = thirdText;
        this.activity = activity;
    }

    @Override public void failure() {
        CallbackHelper.handleFailure(this);
    }

    /**
     * Arguments are passed in constructor order. Swapping the texts changes which value goes
     * where.
     */
    @Override public final void success() {
        activity.concatVideos(firstText, secondText, thirdText, activity);
    }
}
