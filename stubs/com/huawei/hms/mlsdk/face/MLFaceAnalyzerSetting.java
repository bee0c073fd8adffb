// Stand-in for Huawei ML Kit's face analyzer settings (stubs/): accepts the options, which the stand-in does not need.
package com.huawei.hms.mlsdk.face;

public class MLFaceAnalyzerSetting {

    /**
     * Every option is ignored here, unlike HMS, whose factory keeps them in the settings it
     * creates.
     */
    public static class Factory {

        public Factory setPerformanceType(int type) {
            return this;
        }

        public Factory setFeatureType(int type) {
            return this;
        }

        public Factory setKeyPointType(int type) {
            return this;
        }

        public Factory setShapeType(int type) {
            return this;
        }

        public MLFaceAnalyzerSetting create() {
            return new MLFaceAnalyzerSetting();
        }
    }
}
