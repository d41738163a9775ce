/*
 * Binds the splash container of LauncherActivity. The constructor looks up the required
 * FrameLayout with id splash_container in the source view and stores it on the target.
 */
package com.norvafen.edit.montage.activity;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.norvafen.edit.montage.R;

public class LauncherActivity_ViewBinding implements Unbinder {
    private LauncherActivity target;

    @UiThread
    public LauncherActivity_ViewBinding(LauncherActivity target, View source) {
        this.target = target;
        target.mSplashContainer = Utils.findRequiredViewAsType(source, R.id.splash_container, "field \'mSplashContainer\'", FrameLayout.class);
    }

    @Override
    public void unbind() {
        // Clears the bound field first, then drops the target so it is not held after unbinding.
        target.mSplashContainer = null;
        target = null;
    }
}
