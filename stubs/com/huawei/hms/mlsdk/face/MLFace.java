// Stand-in for Huawei ML Kit's detected face (stubs/): a box in bitmap pixels plus its outlines; plain fields for Gson.
package com.huawei.hms.mlsdk.face;

import android.graphics.PointF;

import java.util.List;

public class MLFace {
    private final float x;
    private final float y;
    private final float width;
    private final float height;
    private final List<MLFaceShape> shapes;

    MLFace(float x, float y, float width, float height, List<MLFaceShape> shapes) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.shapes = shapes;
    }

    /** Top-left corner of the face box. */
    public PointF getCoordinatePoint() {
        return new PointF(x, y);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    public MLFaceShape getFaceShape(int type) {
        for (MLFaceShape shape : shapes) {
            if (shape.type == type) {
                return shape;
            }
        }
        return null;
    }
}
