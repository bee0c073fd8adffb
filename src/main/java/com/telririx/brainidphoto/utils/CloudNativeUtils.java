/*
 * Loads the native cloud-lib library at class initialization, before any toDecrypt call.
 */
package com.telririx.brainidphoto.utils;

public class CloudNativeUtils {
    static {
        System.loadLibrary("cloud-lib");
    }

    public static native String toDecrypt(String secretId,String secretKey);
}
