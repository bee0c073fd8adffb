// Stand-in for Huawei ML Kit's segmentation settings (stubs/): accepts the options, which the stand-in does not need.
package com.huawei.hms.mlsdk.imgseg;

public class MLImageSegmentationSetting {

    /**
     * Every option is ignored here, unlike HMS, whose factory keeps them in the settings it
     * creates.
     */
    public static class Factory {

        public Factory setExact(boolean exact) {
            return this;
        }

        public Factory setAnalyzerType(int type) {
            return this;
        }

        public Factory setScene(int scene) {
            return this;
        }

        public MLImageSegmentationSetting create() {
            return new MLImageSegmentationSetting();
        }
    }
}
