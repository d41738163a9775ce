/*
 * Runs a fixed start-up sequence for each screen: the optional splash hook, status-bar styling,
 * layout inflation, ButterKnife binding, then the subclass's init, so views are bound by the time
 * init runs. It owns at most one loading dialog and remembers the last tip dialog, closing both
 * and leaving the event bus in onDestroy. Back presses are routed through handleBackPress so a
 * subclass can intercept them.
 */
package com.norvafen.edit.montage.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.qmuiteam.qmui.util.QMUIStatusBarHelper;
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog;

import org.greenrobot.eventbus.EventBus;

import butterknife.ButterKnife;

/**
 * Base of every screen: sets the layout, binds views, then calls init. Offers the loading dialog,
 * the short tips and the event bus.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected Context mContext;
    protected Activity mActivity;
    private QMUITipDialog loadingDialog;
    private QMUITipDialog tipDialog;

    protected abstract int getLayoutId();

    protected abstract void init();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        installSplash();
        super.onCreate(savedInstanceState);
        mContext = this;
        mActivity = this;
        if (isStatusBarTransparent()) {
            QMUIStatusBarHelper.translucent(this);
        }
        if (hasTopBar()) {
            QMUIStatusBarHelper.setStatusBarLightMode(this);
        }
        setContentView(getLayoutId());
        // Binding must follow setContentView, since ButterKnife finds the views in the inflated
        // layout; init can then use the bound fields.
        ButterKnife.bind(this);
        init();
    }

    /** Runs before super.onCreate, where a splash screen has to be installed. */
    protected void installSplash() {
    }

    protected boolean isStatusBarTransparent() {
        return false;
    }

    protected boolean hasTopBar() {
        return false;
    }

    protected void registerEventBus() {
        // The check keeps a second call from registering twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onBackPressed() {
        // Subclasses override handleBackPress rather than onBackPressed; the default there still
        // closes the screen.
        handleBackPress();
    }

    protected void handleBackPress() {
        super.onBackPressed();
    }

    public void showLoading(String msg) {
        showLoadingDialog(msg, false);
    }

    public void showCancelableLoading(String msg) {
        showLoadingDialog(msg, true);
    }

    private void showLoadingDialog(String msg, boolean cancelable) {
        // Any dialog still showing is dismissed first, so a repeated call replaces it instead of
        // stacking a second one.
        hideLoading();
        loadingDialog = new QMUITipDialog.Builder(this)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(msg)
                .create(cancelable);
        loadingDialog.show();
    }

    public void hideLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Cleared so a later hideLoading or onDestroy does nothing.
            loadingDialog = null;
        }
    }

    public void showNormalTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_NOTHING, msg);
    }

    public void showWarningTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_INFO, msg);
    }

    public void showErrorTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_FAIL, msg);
    }

    public void showSuccessTip(View view, String msg) {
        showTip(view, QMUITipDialog.Builder.ICON_TYPE_SUCCESS, msg);
    }

    /** A short tip over the screen; the given view times its dismissal. */
    private void showTip(View view, int iconType, String msg) {
        QMUITipDialog tip = new QMUITipDialog.Builder(this).setIconType(iconType).setTipWord(msg).create();
        tip.show();
        // Only the newest tip is kept; onDestroy dismisses that one.
        tipDialog = tip;
        // The dismissal waits 1.5 seconds on the view's message queue.
        view.postDelayed(tip::dismiss, 1500);
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        if (tipDialog != null) {
            tipDialog.dismiss();
        }
        // Checked because only screens that called registerEventBus are registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
