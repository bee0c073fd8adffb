// Stand-in for Tencent COS's request (stubs/): only passed through the result callback.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
