package com.norvafen.edit.montage.ad;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.norvafen.edit.montage.base.BaseActivity;
import com.norvafen.edit.montage.common.UserManager;

/**
 * A screen whose functions are unlocked by a rewarded ad. After the ad, showAd continues with
 * refreshHome and requestUnlock with showPendingFunction. A VIP user skips the ad; with no ad to
 * show, the function stays locked and a tip says so.
 */
public abstract class AdActivity extends BaseActivity {
    public static long lastAdTime = 0L;
    public static long lastAdCheckTime = 0L;

    protected void showAd() {
        playRewardAd(this::refreshHome);
    }

    protected void requestUnlock() {
        playRewardAd(this::showPendingFunction);
    }

    protected void refreshHome() {
    }

    protected void showPendingFunction() {
    }

    void playRewardAd(Runnable onRewarded) {
        if (UserManager.getInstance().isVip()) {
            onRewarded.run();
            return;
        }
        if (!AdConfig.isShowAd() || !AdConfig2.isInitialized()) {
            showNoAd();
            return;
        }
        AdSlot slot = new AdSlot.Builder().setCodeId(AdConfig.getVideoCodeId()).build();
        AdConfig2.getAdSdk().createAdNative(this).loadRewardVideoAd(slot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                runOnUiThread(AdActivity.this::showNoAd);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.showRewardVideoAd(AdActivity.this, () -> runOnUiThread(onRewarded));
            }
        });
    }

    private void showNoAd() {
        showWarningTip(getWindow().getDecorView(), "暂无可观看的广告，请稍后再试");
    }
}
