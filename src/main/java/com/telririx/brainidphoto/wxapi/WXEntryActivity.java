/*
 * Receives the WeChat SDK callback intent, stores the auth result in UserContact's static fields,
 * and closes at once.
 */
package com.telririx.brainidphoto.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

/**
 * 微信登录回调，把授权结果交给登录页（LoginActivity.ResumeDatas）
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        // handleIntent dispatches to onReq or onResp. When it returns false, no callback runs, so
        // the activity closes here.
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (baseResp instanceof SendAuth.Resp) {
            // Only an auth response carries a code. Other response types leave the earlier wxCode
            // in place.
            UserContact.wxCode = ((SendAuth.Resp) baseResp).code;
        }
        // errCode is stored for every response type, so readers should check it before trusting
        // wxCode.
        UserContact.wxErrCode = baseResp.errCode;
        finish();
    }
}
