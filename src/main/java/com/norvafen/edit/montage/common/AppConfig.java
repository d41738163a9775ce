package com.norvafen.edit.montage.common;

import com.norvafen.edit.montage.App;
import com.norvafen.edit.montage.R;
import com.umeng.commonsdk.UMConfigure;

/** App-wide settings: the analytics key, the support contact and the start-up step left for after consent. */
public class AppConfig {
    public static String umengId = "YOUR_UMENG_ID";
    public static boolean showCustomerService = true;
    public static String customerServiceQq = "123456789";
    /** Analytics may only be pre-initialised once the user has agreed to the privacy policy. */
    public static boolean initPending = true;

    public static void runPendingInit() {
        UMConfigure.preInit(App.getContext(), umengId, App.getContext().getString(R.string.app_umeng_channel));
        initPending = false;
    }
}
