/*
 * Starts the ad SDK with the app id from AdConfig, records success in a static flag, and stores
 * the personal-recommendation choice in the ad_config preferences file. AdActivity checks
 * isInitialized before calling getAdSdk.
 */
package com.norvafen.edit.montage.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.norvafen.edit.montage.App;

/** Starts the ad SDK and keeps the user's personal-recommendation choice. */
public class AdConfig2 {
    private static final String PREFS = "ad_config";
    private static boolean initialized = false;

    public static void initSdk(TTAdSdk.Callback callback) {
        TTAdSdk.init(App.getContext(), AdConfig.getAdAppId(), new TTAdSdk.Callback() {
            @Override
            public void success() {
                // The flag is set before the caller's success runs, so that callback already sees
                // isInitialized as true; on fail it stays false.
                initialized = true;
                callback.success();
            }

            @Override
            public void fail(int code, String msg) {
                callback.fail(code, msg);
            }
        });
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static TTAdManager getAdSdk() {
        return TTAdSdk.getAdManager();
    }

    /** The personal-recommendation notice and switch are offered while ads are shown. */
    public static boolean opNoticeState() {
        return AdConfig.isShowAd();
    }

    public static boolean isPersonalRecommend() {
        // Defaults to true when nothing was saved.
        return App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean("personal", true);
    }

    public static void setPersonalRecommend(boolean on) {
        App.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putBoolean("personal", on).apply();
    }
}
