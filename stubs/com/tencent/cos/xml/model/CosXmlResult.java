// Stand-in for Tencent COS's upload result (stubs/): the uploaded object's URL.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
