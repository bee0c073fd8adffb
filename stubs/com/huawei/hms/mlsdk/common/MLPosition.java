// Stand-in for Huawei ML Kit's point (stubs/): one x/y position in bitmap pixels.
package com.huawei.hms.mlsdk.common;

public class MLPosition {
    private final Float x;
    private final Float y;

    public MLPosition(Float x, Float y) {
        this.x = x;
        this.y = y;
    }

    public Float getX() {
        return x;
    }

    public Float getY() {
        return y;
    }
}
