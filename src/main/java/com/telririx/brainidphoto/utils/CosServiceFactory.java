// Builds the COS upload service; with the stand-in SDK (stubs/) uploads land in a local folder, so the secrets go unused.
package com.telririx.brainidphoto.utils;

import android.content.Context;

import com.tencent.cos.xml.CosXmlService;

/**
 * 腾讯云存储服务
 */
public class CosServiceFactory {
    private static CosXmlService cosXmlService;

    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey, boolean isRefresh) {
        if (cosXmlService == null || isRefresh) {
            cosXmlService = new CosXmlService(context.getApplicationContext(), region);
        }
        return cosXmlService;
    }
}
