// Stand-in for Huawei ML Kit's face outline (stubs/): a typed list of points (face contour or one eye).
package com.huawei.hms.mlsdk.face;

import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.List;

public class MLFaceShape {
    public static final int TYPE_FACE = 1;
    public static final int TYPE_LEFT_EYE = 2;
    public static final int TYPE_RIGHT_EYE = 3;

    final int type;
    private final List<MLPosition> points;

    MLFaceShape(int type, List<MLPosition> points) {
        this.type = type;
        this.points = points;
    }

    public List<MLPosition> getPoints() {
        return points;
    }
}
