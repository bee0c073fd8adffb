// Stand-in for Tencent COS's progress callback (stubs/).
package com.tencent.cos.xml.listener;

public interface CosXmlProgressListener {
    void onProgress(long complete, long target);
}
