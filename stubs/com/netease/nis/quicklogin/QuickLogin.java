/* Stand-in for the unserved NetEase one-click login SDK: a plain sign-in stand-in. The prefetch reads the
 * device's own line number (TelephonyManager), and the token it gives ("yd-" + number) is what the
 * one-click check service turns back into that number. */
package com.netease.nis.quicklogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private static QuickLogin instance;
    private final Context context;
    private String phone;

    private QuickLogin(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized QuickLogin getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new QuickLogin(context);
        }
        return instance;
    }

    /** True when the device's number could be read. */
    public boolean prefetchMobileNumber() {
        try {
            phone = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            phone = null;
        }
        return !TextUtils.isEmpty(phone);
    }

    public void onePass(QuickLoginTokenListener listener) {
        if (TextUtils.isEmpty(phone)) {
            listener.onGetTokenError("", "");
        } else {
            listener.onGetTokenSuccess("yd-" + phone, UUID.randomUUID().toString().replace("-", ""));
        }
    }
}
