/*
 * At process start, stores the app's private files path and the screen size in pixels in static
 * fields, so code without a Context can read them.
 */
package com.telririx.lib.activity;

import android.app.Application;
import android.util.DisplayMetrics;

public class BaseApplication extends Application {
    public static String AppPath; //app文件目录
    public static int width; //屏幕宽
    public static int height; //屏幕高

    @Override
    public void onCreate() {
        super.onCreate();
        AppPath = getFilesDir().getAbsolutePath();
        DisplayMetrics dm = getResources().getDisplayMetrics();
        width = dm.widthPixels;
        height = dm.heightPixels;
    }
}
