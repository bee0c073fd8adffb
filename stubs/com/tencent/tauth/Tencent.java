// Stand-in for the QQ open SDK's entry point (stubs/): signs in locally, without QQ or a server; the open id derives from the app id and package.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Tencent {
    private static final String EXPIRES_IN = "7776000"; // 90 days
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context, String authorities) {
        return new Tencent(appId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public QQToken getQQToken() {
        return token;
    }

    /** Answers the listener at once with the login result: ret, openid, access_token, expires_in. */
    public int login(Activity activity, String scope, IUiListener listener) {
        String openId = hex(token.getAppId() + "/" + activity.getPackageName()).toUpperCase();
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", hex(openId + "/" + System.nanoTime())).put("expires_in", EXPIRES_IN));
        } catch (JSONException e) {
            listener.onError(new UiError(-1, e.getMessage(), null));
        }
        return 0;
    }

    /** Login answers in place, so no activity result is pending. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    /** 32 hex digits of the name-based UUID (MD5) of the text. */
    public static String hex(String text) {
        return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
    }
}
