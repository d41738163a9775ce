/* Stand-in for the unserved ad SDK (com.bytedance.sdk.openadsdk): it starts, has no ads, and says so through the SDK's own error callbacks. */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    public interface Callback {
        void success();

        void fail(int code, String msg);
    }

    private static final TTAdManager MANAGER = new TTAdManager();

    public static void init(Context context, String appId, Callback callback) {
        callback.success();
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }
}
