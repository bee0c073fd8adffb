/*
 * Upload outcome callbacks: success carries the COS result, failure carries nothing.
 */
package com.telririx.brainidphoto.listener;

import com.tencent.cos.xml.model.CosXmlResult;

public interface OnUploadListener {
    void onUploadSuccess(CosXmlResult cosXmlResult);
    void onUploadFail();
}
