// Stand-in for Huawei ML Kit face analysis (stubs/): each sizeable connected region of skin-toned pixels is one face.
package com.huawei.hms.mlsdk.face;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MLFaceAnalyzer {
    private static final int GRID = 160;        // cells along the longer side of the sampling grid
    private static final int CONTOUR_HALF = 18; // contour points per side

    public Task<List<MLFace>> asyncAnalyseFrame(MLFrame frame) {
        try {
            return new Task<>(analyse(frame.getBitmap()), null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    public void stop() throws java.io.IOException {
    }

    private static List<MLFace> analyse(Bitmap bitmap) {
        int step = Math.max(1, (Math.max(bitmap.getWidth(), bitmap.getHeight()) + GRID - 1) / GRID);
        int gw = bitmap.getWidth() / step, gh = bitmap.getHeight() / step;
        boolean[] skin = new boolean[gw * gh];
        for (int i = 0; i < skin.length; i++) {
            skin[i] = isSkin(bitmap.getPixel(i % gw * step + step / 2, i / gw * step + step / 2));
        }
        List<MLFace> faces = new ArrayList<>();
        boolean[] seen = new boolean[skin.length];
        int[] queue = new int[skin.length];
        int minCells = Math.max(6, skin.length / 200);
        for (int start = 0; start < skin.length; start++) {
            if (!skin[start] || seen[start]) {
                continue;
            }
            int head = 0, tail = 0, left = gw, top = gh, right = 0, bottom = 0;
            seen[start] = true;
            queue[tail++] = start;
            while (head < tail) {
                int i = queue[head++], x = i % gw, y = i / gw;
                left = Math.min(left, x);
                right = Math.max(right, x);
                top = Math.min(top, y);
                bottom = Math.max(bottom, y);
                for (int n : new int[]{x > 0 ? i - 1 : -1, x < gw - 1 ? i + 1 : -1, y > 0 ? i - gw : -1, y < gh - 1 ? i + gw : -1}) {
                    if (n >= 0 && skin[n] && !seen[n]) {
                        seen[n] = true;
                        queue[tail++] = n;
                    }
                }
            }
            if (tail >= minCells) {
                // a face is about 1.3 times as tall as wide: leave out the neck below
                bottom = Math.min(bottom, top + (int) ((right - left + 1) * 1.3f) - 1);
                faces.add(face(skin, gw, step, left, top, right, bottom));
            }
        }
        return faces;
    }

    /** Kovac's RGB rule for skin in daylight, on opaque pixels only. */
    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Color.alpha(c) > 128 && r > 95 && g > 40 && b > 20 && r - g > 15 && r > b;
    }

    private static MLFace face(boolean[] skin, int gw, int step, int left, int top, int right, int bottom) {
        float x = left * step, y = top * step, w = (right - left + 1) * step, h = (bottom - top + 1) * step;
        // contour: an ellipse in the box, one loop round the face: the left side from top to chin, then the right side from chin to top
        List<MLPosition> contour = new ArrayList<>();
        for (int side = -1; side <= 1; side += 2) {
            for (int i = 0; i < CONTOUR_HALF; i++) {
                double t = Math.PI * (side < 0 ? i : CONTOUR_HALF - 1 - i) / (CONTOUR_HALF - 1);
                contour.add(new MLPosition(x + w / 2 + side * (float) (w / 2 * Math.sin(t)), y + h / 2 - (float) (h / 2 * Math.cos(t))));
            }
        }
        return new MLFace(x, y, w, h, Arrays.asList(new MLFaceShape(MLFaceShape.TYPE_FACE, contour),
                eye(skin, gw, step, left, top, right, bottom, MLFaceShape.TYPE_LEFT_EYE),
                eye(skin, gw, step, left, top, right, bottom, MLFaceShape.TYPE_RIGHT_EYE)));
    }

    /** The eye sits where the non-skin cells (eye holes) are, in its upper quarter of the face box. */
    private static MLFaceShape eye(boolean[] skin, int gw, int step, int left, int top, int right, int bottom, int type) {
        int cw = right - left + 1, ch = bottom - top + 1;
        int x0 = left + cw / 10 + (type == MLFaceShape.TYPE_RIGHT_EYE ? cw * 2 / 5 : 0), x1 = x0 + cw * 2 / 5;
        int y0 = top + ch / 5, y1 = top + ch * 11 / 20;
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                if (!skin[y * gw + x]) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        float cx = ((n > 0 ? sx / n : (x0 + x1) / 2f) + 0.5f) * step, cy = ((n > 0 ? sy / n : (y0 + y1) / 2f) + 0.5f) * step;
        float rx = cw * step / 10f, ry = ch * step / 20f;
        List<MLPosition> points = new ArrayList<>();
        for (int i = 0; i < 8; i++) {
            points.add(new MLPosition(cx + rx * (float) Math.cos(Math.PI * i / 4), cy + ry * (float) Math.sin(Math.PI * i / 4)));
        }
        return new MLFaceShape(type, points);
    }
}
