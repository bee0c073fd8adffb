/*
 * Wraps the single private SharedPreferences file "telririx" with typed getters and setters for
 * each key. String values go through get and put, while booleans, floats and the version int are
 * written directly. The tencentCloud and cityData JSON strings are stored as given and parsed with
 * Gson on every read. Setters use apply, so they return before the disk write, but later reads see
 * the new values at once.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.telririx.lib.bean.AreaBean;
import com.telririx.lib.bean.TencentCloudBean;

import java.util.List;

//本地共享数据
public class SharedUtils {

    /**
     * Opened on each call. Android returns the same instance for the same name, so a value written
     * with apply is seen by the next read.
     */
    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences("telririx", Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        // A missing key gives null, which the JSON readers below check before parsing.
        return sp(context).getString(key, null);
    }

    private static void put(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    public static boolean getAgreement(Context context) {
        // Reads false until setAgreement has stored a value.
        return sp(context).getBoolean("agreement", false);
    }

    public static void setAgreement(Context context, boolean agree) {
        sp(context).edit().putBoolean("agreement", agree).apply();
    }

    public static void setAgreeUse(Context context, boolean agree) {
        sp(context).edit().putBoolean("agreeUse", agree).apply();
    }

    public static String getUserInfo(Context context) {
        return get(context, "userInfo");
    }

    public static void setUserInfo(Context context, String json) {
        put(context, "userInfo", json);
    }

    public static String getPhotoID(Context context) {
        return get(context, "photoId");
    }

    public static void setPhotoID(Context context, String photoId) {
        put(context, "photoId", photoId);
    }

    public static String getBaseUrl(Context context) {
        return get(context, "baseUrl");
    }

    public static void setBaseUrl(Context context, String url) {
        put(context, "baseUrl", url);
    }

    public static String getWxPayUrl(Context context) {
        return get(context, "wxPayUrl");
    }

    public static void setWxPayUrl(Context context, String url) {
        put(context, "wxPayUrl", url);
    }

    public static void setPayStatusUrl(Context context, String url) {
        put(context, "payStatusUrl", url);
    }

    public static void setMpID(Context context, String mpId) {
        put(context, "mpId", mpId);
    }

    public static TencentCloudBean getTencentCloud(Context context) {
        String json = get(context, "tencentCloud");
        // Parses on every call and returns a new bean each time. Malformed JSON makes Gson throw
        // JsonSyntaxException.
        return json == null ? null : new Gson().fromJson(json, TencentCloudBean.class);
    }

    public static void setTencentCloud(Context context, String json) {
        put(context, "tencentCloud", json);
    }

    public static float getBaseMultiPrice(Context context) {
        // Returns 0 when no price has been stored.
        return sp(context).getFloat("multiPrice", 0);
    }

    public static void setBaseMultiPrice(Context context, float price) {
        sp(context).edit().putFloat("multiPrice", price).apply();
    }

    public static void setVersion(Context context, int version) {
        sp(context).edit().putInt("version", version).apply();
    }

    public static List<List<AreaBean>> getCityData(Context context) {
        String json = get(context, "cityData");
        // The anonymous TypeToken subclass keeps the nested generic type. Gson needs it to build
        // AreaBean objects instead of maps.
        return json == null ? null : new Gson().<List<List<AreaBean>>>fromJson(json, new TypeToken<List<List<AreaBean>>>() {
        }.getType());
    }

    /**
     * Stores the raw JSON that getCityData parses later.
     */
    public static void setCityData(Context context, String json) {
        put(context, "cityData", json);
    }

    public static String getTakeAddr(Context context) {
        return get(context, "takeAddr");
    }

    public static void setTakeAddr(Context context, String json) {
        put(context, "takeAddr", json);
    }
}
