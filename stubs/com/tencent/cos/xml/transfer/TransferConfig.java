// Stand-in for Tencent COS's transfer settings (stubs/): nothing to configure for a local copy.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {

        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
