/*
 * Startup screen that decides whether to show a splash ad before opening MainActivity. init resets
 * user and ad state and, when ads are enabled, fetches ad settings from the server; otherwise it
 * goes straight on. fetchAdConfig fills the static AdConfig fields, then proceedToSplash waits 500
 * ms and calls initAds. initAds starts the ad SDK and then either loads a splash ad or opens the
 * main screen. An SDK failure, a skipped splash, a load or render failure and a closed ad each end
 * in openMainAndFinish.
 */
package com.norvafen.edit.montage.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;
import com.norvafen.edit.montage.App;
import com.norvafen.edit.montage.R;
import com.norvafen.edit.montage.common.AppConfig;
import com.norvafen.edit.montage.common.UserManager;
import com.norvafen.edit.montage.ad.AdActivity;
import com.norvafen.edit.montage.ad.AdConfig;
import com.norvafen.edit.montage.ad.AdConfig2;
import com.norvafen.edit.montage.ad.AdScreenUtil;
import com.norvafen.edit.montage.base.BaseActivity;
import com.norvafen.edit.montage.loginAndVip.model.AdConfigModel;

import rxhttp.wrapper.param.RxHttp;
import rxhttp.wrapper.param.RxHttpFormParam;

public class LauncherActivity extends BaseActivity {
    @BindView(R.id.splash_container)
    @SuppressLint("NonConstantResourceId")
    FrameLayout mSplashContainer;

    /**
     * Counts requests, starting at 1. onError retries while the count is at most 2: 1 becomes 2,
     * then 2 becomes 3, and 3 goes on. That makes three requests in all.
     */
    private int retryCount = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    /**
     * Analytics starts only here, after fetchAdConfig may already have replaced AppConfig.umengId.
     */
    private void openMainAndFinish() {
        initUmeng();
        startActivity(new Intent(mActivity, MainActivity.class));
        finish();
    }

    private void initUmeng() {
        UMConfigure.init(this, AppConfig.umengId, this.getString(R.string.app_name), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);//统计  规定的方法不需要调用
    }

    private void initAds(boolean showSplash) {
        Log.i("广告TAG", "开始初始化");
        AdConfig2.initSdk(new TTAdSdk.Callback() {
            private void openMain() {
                openMainAndFinish();
            }

            private void showSplashOrMain(boolean show) {
                // The splash shows only when it is enabled in the config, the caller asked for it
                // and ads are not closed.
                if (!AdConfig.splashEnabled || !show || AdConfig.adClosed) {
                    openMain();
                    return;
                }
                showSplashAd();
            }

            @Override
            public void fail(int code, String msg) {
                Log.i("广告TAG", "初始化失败");
                // An SDK init failure marks ads as closed in the shared AdConfig state before
                // moving on.
                AdConfig.adClosed = true;
                // SDK callbacks are moved to the UI thread before navigating or touching views.
                runOnUiThread(this::openMain);
            }

            @Override
            public void success() {
                Log.i("广告TAG", "初始化成功");
                runOnUiThread(() -> showSplashOrMain(showSplash));
            }
        });
    }

    private void showSplashAd() {
        // If the SDK is not initialized, this returns without loading an ad or opening the main
        // screen.
        if (!AdConfig2.isInitialized()) {
            return;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        int width = AdScreenUtil.getScreenWidth(this);
        int height = AdScreenUtil.getScreenHeight(this);
        // The express size is given in dp, while the image size uses the raw pixel width and
        // height.
        float expressWidth = AdScreenUtil.getScreenWidthDp(this);
        float expressHeight = AdScreenUtil.pxToDp(this, height);

        AdSlot slot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())
                .setExpressViewAcceptedSize(expressWidth, expressHeight)
                .setImageAcceptedSize(width, height)
                .build();

        TTAdNative adNative = AdConfig2.getAdSdk().createAdNative(this);
        adNative.loadSplashAd(slot, new TTAdNative.CSJSplashAdListener() {
            @Override
            public void onSplashLoadSuccess(CSJSplashAd ad) {

            }

            @Override
            public void onSplashLoadFail(CSJAdError error) {
                openMainAndFinish();
            }

            @Override
            public void onSplashRenderSuccess(CSJSplashAd ad) {
                // A null ad is ignored.
                if (ad == null) {
                    return;
                }
                // The container is made visible before the ad view is attached to it.
                mSplashContainer.setVisibility(View.VISIBLE);
                ad.showSplashView(mSplashContainer);
                ad.setSplashAdListener(new CSJSplashAd.SplashAdListener() {
                    @Override
                    public void onSplashAdClick(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onSplashAdClose(CSJSplashAd ad, int clickType) {
                        openMainAndFinish();
                    }

                    @Override
                    public void onSplashAdShow(CSJSplashAd ad) {
                        Log.d("广告TAG", "onAdShow");
                    }
                });
            }

            @Override
            public void onSplashRenderFail(CSJSplashAd ad, CSJAdError error) {
                openMainAndFinish();
            }
        }, 3000);
    }

    private void fetchAdConfig() {
        RxHttpFormParam request = RxHttp.postForm("api/queryAdIdByPackage");
        // The package value is a fixed prefix followed by the app_name string.
        request.v("packageName", "com.norvafen.edit.montage." + App.getContext().getString(R.string.app_name));

        request.asClass(AdConfigModel.class).to(RxLife.toMain(this))
                .subscribe(new io.reactivex.rxjava3.observers.DisposableObserver<AdConfigModel>() {
                    @Override
                    public void onNext(AdConfigModel rm) {
                        System.out.println(rm);
                        // Settings are applied only when code is 200 and status is 1.
                        if (rm.getCode() == 200 && 1 == rm.getStatus()) {
                            AdConfig.setAdAppId(rm.getAdAppId());
                            AdConfig.setSplashCodeId(rm.getSplashCodeId());
                            AdConfig.setVideoCodeId(rm.getVideoCodeId());
                            AdConfig.setDialogCodeId(rm.getDialogCodeId());
                            AdConfig.setBannerCodeId(rm.getBannerCodeId());

                            // app_name picks which store field of the response is compared with
                            // the fixed string. A match closes ads, and a name not listed leaves
                            // adClosed as it was.
                            switch (App.getContext().getString(R.string.app_name)) {
                                case "tecent" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getTencent());
                                case "huawei" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getHuawei());
                                case "vivo" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getVivo());
                                case "oppo" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getOppo());
                                case "baidu" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getBaidu());
                                case "xiaomi" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getXiaomi());
                                case "honor" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getHonor());
                                case "three" -> AdConfig.adClosed = "2.7.5".equalsIgnoreCase(rm.getThree());
                            }
                            // A closeAd value of 1 forces ads closed, whatever the store check
                            // decided.
                            if (rm.getCloseAd() == 1) {
                                AdConfig.adClosed = true;
                            }

                            AdConfig.adMode = rm.getVacationNormal();
                            AdConfig.adMode = rm.getAdGeneralMode();
                            // The flag is inverted: an isShowSplashAd of 1 disables the splash,
                            // and 0 enables it.
                            AdConfig.splashEnabled = rm.getIsShowSplashAd() != 1;

                            // A null umengId, or one of 5 characters or fewer, keeps the existing
                            // AppConfig.umengId.
                            if (rm.getUmengId() != null && rm.getUmengId().length() > 5) {
                                AppConfig.umengId = rm.getUmengId();
                            }
                        } else {
                            // On a rejected response only closeAd is honoured.
                            AdConfig.adClosed = 1 == rm.getCloseAd();
                        }
                        // Startup continues after any response that reaches onNext.
                        proceedToSplash();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // 最多重试2次
                        if (retryCount > 2) {
                            // When retries run out, startup continues with whatever AdConfig
                            // already holds.
                            proceedToSplash();
                        } else {
                            retryCount++;
                            fetchAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    private void proceedToSplash() {
        showSplashDelayed(true);
    }

    private void showSplashDelayed(boolean show) {
        // With no splash code id there is nothing to load, so ads are marked closed.
        if (TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            AdConfig.adClosed = true;
        }
        // Waits 500 ms on the main looper before starting the ad SDK.
        new Handler(this.getMainLooper()).postDelayed(() -> initAds(show), 500);
    }

    @Override
    public void finish() {
        super.finish();
        // Passing 0 and 0 removes the transition animation when this screen closes.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void init() {
        // The brought-to-front flag means an existing task was resumed, so this launcher instance
        // just closes.
        boolean isFirstLaunch = (getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0;
        if (!isFirstLaunch) {
            finish();
            return;
        }

        UserManager.getInstance().init();
        // Both ad timestamps are reset to 0 on a fresh launch.
        AdActivity.lastAdTime = AdActivity.lastAdCheckTime = 0L;
        if (AppConfig.initPending) {
            AppConfig.runPendingInit();
        }

        if (AdConfig.adEnabled) {
            fetchAdConfig();
        } else {
            // Passing false makes initAds open the main screen without a splash.
            showSplashDelayed(false);
        }
    }

    @Override
    protected void onDestroy() {
        // The ad views are detached from the container before the activity is destroyed.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }
}
