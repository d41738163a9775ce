package com.norvafen.edit.montage.util;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.nis.quicklogin.QuickLogin;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.norvafen.edit.montage.App;
import com.norvafen.edit.montage.loginAndVip.model.MobileLoginModel;

/** One-click sign-in with the device's own number, through the one-click SDK. */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final MutableLiveData<MobileLoginModel> prefetchResult = new MutableLiveData<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public LiveData<MobileLoginModel> getPrefetchResult() {
        return prefetchResult;
    }

    /** The last prefetch outcome; an unsuccessful one before any prefetch. */
    public MobileLoginModel getPrefetchModel() {
        MobileLoginModel model = prefetchResult.getValue();
        return model != null ? model : new MobileLoginModel(false, "");
    }

    public void prefetch() {
        prefetchResult.setValue(new MobileLoginModel(QuickLogin.getInstance(App.getContext()).prefetchMobileNumber(), ""));
    }

    public void requestToken(QuickLoginTokenListener listener) {
        QuickLogin.getInstance(App.getContext()).onePass(listener);
    }

    /** The stand-in SDK shows no authorisation page, so there is nothing to close. */
    public void closeAuthPage() {
    }

    /** Forgets the prefetch outcome; the next sign-in prefetches again. */
    public void reset() {
        prefetchResult.setValue(null);
    }
}
