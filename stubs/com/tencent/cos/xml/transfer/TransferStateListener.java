// Stand-in for Tencent COS's upload state callback (stubs/).
package com.tencent.cos.xml.transfer;

public interface TransferStateListener {
    void onStateChanged(TransferState state);
}
