// Stand-in for the QQ open SDK's profile request (stubs/): answers a stand-in profile derived from the open id.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers at once from the token alone rather than querying QQ's server: the nickname and gender
 * follow from the open id, and the other fields are fixed.
 */
public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(IUiListener listener) {
        if (!token.isSessionValid()) {
            listener.onError(new UiError(100030, "session invalid", null));
            return;
        }
        String openId = token.getOpenId();
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("nickname", "QQ用户" + openId.substring(0, 6))
                    .put("gender", openId.charAt(0) % 2 == 0 ? "男" : "女")
                    .put("figureurl_qq_2", "https://thirdqq.qlogo.cn/qqapp/" + token.getAppId() + "/" + openId + "/100")
                    .put("year", "1990").put("province", "广东").put("city", "深圳"));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
    }
}
