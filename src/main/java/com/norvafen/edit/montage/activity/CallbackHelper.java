package com.norvafen.edit.montage.activity;

/**
 * Every Editv callback sends failure here, so a change affects all of them.
 */
public final class CallbackHelper {
    // Default failure handling: nothing to do.
    public static void handleFailure(BaseFunActivity.OperationCallback callback) {
    }
}
