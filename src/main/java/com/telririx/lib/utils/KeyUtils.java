/*
 * Generates random identifiers.
 */
package com.telririx.lib.utils;

import java.util.UUID;

public class KeyUtils {

    //照片文件名
    public static String getKey() {
        // Current milliseconds followed by four random digits from 1000 to 9999.
        return System.currentTimeMillis() + "" + (int) (Math.random() * 9000 + 1000);
    }

    //设备ID
    public static String getPhotoID() {
        // 32 hex characters: a random UUID with its dashes removed.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
