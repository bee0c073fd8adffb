// Stand-in for Tencent COS's service (stubs/): keeps the region and a local folder standing for the cloud buckets.
package com.tencent.cos.xml;

import android.content.Context;

import java.io.File;

public class CosXmlService {
    private final String region;
    private final File root;

    /**
     * The SDK takes a CosXmlServiceConfig, not a region string.
     */
    public CosXmlService(Context context, String region) {
        this.region = region;
        this.root = new File(context.getFilesDir(), "cos");
    }

    public String getRegion() {
        return region;
    }

    /** Local file standing for the object key in the bucket: <files dir>/cos/<bucket>/<key>. */
    public File objectFile(String bucket, String key) {
        return new File(new File(root, bucket), key);
    }
}
