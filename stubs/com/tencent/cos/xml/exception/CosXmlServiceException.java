// Stand-in for Tencent COS's server-side failure (stubs/): never raised by the local stand-in.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
}
