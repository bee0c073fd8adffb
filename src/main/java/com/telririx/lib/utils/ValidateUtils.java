/*
 * Checks a mobile number's format and whether given apps are installed.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class ValidateUtils {

    //大陆手机号
    public static boolean isMobile(String mobile) {
        // Accepts exactly 11 digits starting with 1 and then 3 to 9: "13800000000" passes,
        // "12800000000" fails, null gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isWeixinAvailable(Context context) {
        return installed(context, "com.tencent.mm");
    }

    public static boolean isQQClientAvailable(Context context) {
        // Either of two package names counts.
        return installed(context, "com.tencent.mobileqq") || installed(context, "com.tencent.tim");
    }

    private static boolean installed(Context context, String pkg) {
        try {
            // The package manager throws NameNotFoundException when the package is not installed,
            // which maps to false.
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
