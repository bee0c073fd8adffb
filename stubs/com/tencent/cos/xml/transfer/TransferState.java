// Stand-in for Tencent COS's upload states (stubs/).
package com.tencent.cos.xml.transfer;

public enum TransferState {
    IN_PROGRESS, COMPLETED, FAILED
}
