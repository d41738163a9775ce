/* Stand-in for the unserved NetEase one-click login SDK's token listener: the SDK (QuickLogin) reports the
 * token and access code, or the failure, through it. */
package com.netease.nis.quicklogin.listener;

public abstract class QuickLoginTokenListener {
    public abstract void onGetTokenSuccess(String YDToken, String accessCode);

    public abstract void onGetTokenError(String YDToken, String msg);

    public void onCancelGetToken() {
    }
}
