// Stand-in for the QQ open SDK's union id request (stubs/): the union id derives from the open id.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UnionInfo {
    private final QQToken token;

    public UnionInfo(Context context, QQToken token) {
        this.token = token;
    }

    /**
     * Answers at once on this thread; the QQ SDK fetches the union id over the network.
     */
    public void getUnionId(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError(100030, "session invalid", null));
            return;
        }
        try {
            listener.onComplete(new JSONObject().put("client_id", token.getAppId())
                    .put("openid", token.getOpenId()).put("unionid", "UID_" + Tencent.hex("union/" + token.getOpenId()).toUpperCase()));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
