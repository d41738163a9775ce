package com.norvafen.edit.montage.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;
import com.norvafen.edit.montage.App;
import com.norvafen.edit.montage.loginAndVip.model.MobileLoginModel;

import java.util.UUID;

/**
 * One-click sign-in with the device's own number. The carrier SDK is not served, so this is a plain
 * stand-in: the prefetch finds the SIM's line number, and the token ("yd-" + number) is what the
 * one-click check service turns back into that number.
 */
public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private final MutableLiveData<MobileLoginModel> prefetchResult = new MutableLiveData<>();
    private String phone;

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
        TelephonyManager telephony = (TelephonyManager) App.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        try {
            phone = telephony.getLine1Number();
        } catch (SecurityException e) {
            phone = null;
        }
        prefetchResult.setValue(new MobileLoginModel(!TextUtils.isEmpty(phone), ""));
    }

    public void requestToken(QuickLoginTokenListener listener) {
        if (TextUtils.isEmpty(phone)) {
            listener.onGetTokenError("", "");
        } else {
            listener.onGetTokenSuccess("yd-" + phone, UUID.randomUUID().toString().replace("-", ""));
        }
    }

    /** The stand-in shows no authorisation page, so there is nothing to close. */
    public void closeAuthPage() {
    }

    /** Forgets the prefetched number; the next sign-in prefetches again. */
    public void reset() {
        phone = null;
        prefetchResult.setValue(null);
    }
}
