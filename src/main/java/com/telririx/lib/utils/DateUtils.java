/*
 * Formats times as text in the device's default time zone.
 */
package com.telririx.lib.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

    //订单时间
    public static String orderStampToDate(long millis) {
        // Each call builds its own formatter. Time 0 gives 1970-01-01 08:00:00 when the default
        // zone is UTC+8.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }

    //今天 yyyyMMdd
    public static String today() {
        return new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
    }
}
