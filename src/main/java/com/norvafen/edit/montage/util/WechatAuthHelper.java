/*
 * Runs WeChat sign-in through one listener slot. init must run before getInstance returns
 * anything, and it registers the app with the SDK. login fills the slot and sends the request, and
 * onAuthResp, given WeChat's reply, passes a code, a cancel or an error to that listener once. A
 * new login replaces a listener still waiting.
 */
package com.norvafen.edit.montage.util;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat sign-in: sends the auth request through the WeChat SDK; WeChat answers at wxapi.WXEntryActivity,
 * which hands the answer back here for the waiting listener.
 */
public class WechatAuthHelper {
    private static WechatAuthHelper instance;
    private final IWXAPI api;
    private WechatAuthListener listener;

    public interface WechatAuthListener {
        void onSuccess(String code);

        void onError();

        void onCancel();
    }

    private WechatAuthHelper(Activity activity, String appId) {
        api = WXAPIFactory.createWXAPI(activity.getApplicationContext(), appId, false);
        api.registerApp(appId);
    }

    public static void init(Activity activity, String appId) {
        instance = new WechatAuthHelper(activity, appId);
    }

    public static WechatAuthHelper getInstance() {
        return instance;
    }

    public void login(WechatAuthListener listener) {
        this.listener = listener;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "login";
        // A false return means the request was never sent, so the slot is emptied and the caller
        // hears an error at once.
        if (!api.sendReq(req)) {
            this.listener = null;
            listener.onError();
        }
    }

    /** WeChat's answer to the auth request, from WXEntryActivity. */
    public void onAuthResp(SendAuth.Resp resp) {
        WechatAuthListener waiting = listener;
        // The slot is cleared before the listener is called, so a reply with no login waiting, or
        // a second reply, is dropped.
        listener = null;
        if (waiting == null) {
            return;
        }
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            waiting.onSuccess(resp.code);
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            waiting.onCancel();
        } else {
            waiting.onError();
        }
    }
}
