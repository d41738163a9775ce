/*
 * onCreate hands the launching intent to a WeChat API object, which dispatches to onReq or onResp
 * on this activity, and then finishes the screen at once. Requests are ignored, responses other
 * than SendAuth.Resp are dropped, and nothing is forwarded while WechatAuthHelper.getInstance()
 * returns null.
 */
package com.norvafen.edit.montage.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.norvafen.edit.montage.util.WechatAuthHelper;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/** WeChat's callback screen: WeChat opens it with its answer; a sign-in answer goes to WechatAuthHelper. */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, null, false).handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp && WechatAuthHelper.getInstance() != null) {
            WechatAuthHelper.getInstance().onAuthResp((SendAuth.Resp) resp);
        }
    }
}
