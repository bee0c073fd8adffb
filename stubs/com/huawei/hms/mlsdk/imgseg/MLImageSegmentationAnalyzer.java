// Stand-in for Huawei ML Kit portrait segmentation (stubs/): pixels near the border's colour, reached from the border, become transparent.
package com.huawei.hms.mlsdk.imgseg;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.common.MLFrame;

/**
 * Cuts out the foreground with a colour flood fill instead of ML Kit's trained portrait model:
 * pixels that are near the mean border colour and connected to the border turn transparent, and
 * all other pixels become opaque.
 */
public class MLImageSegmentationAnalyzer {

    public Task<MLImageSegmentation> asyncAnalyseFrame(MLFrame frame) {
        try {
            return new Task<>(new MLImageSegmentation(cutOut(frame.getBitmap())), null);
        } catch (RuntimeException e) {
            return new Task<>(null, e);
        }
    }

    /**
     * Does nothing, whereas ML Kit's stop releases the analyzer's resources.
     */
    public void stop() throws java.io.IOException {
    }

    private static Bitmap cutOut(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        // background colour: mean of the top, left and right edges (the person usually stands on the bottom edge)
        int[] border = new int[w + 2 * (h - 1)];
        int n = 0;
        for (int x = 0; x < w; x++) {
            border[n++] = px[x];
        }
        for (int y = 1; y < h; y++) {
            border[n++] = px[y * w];
            border[n++] = px[y * w + w - 1];
        }
        long r = 0, g = 0, b = 0;
        for (int c : border) {
            r += Color.red(c);
            g += Color.green(c);
            b += Color.blue(c);
        }
        int bg = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
        double spread = 0;
        for (int c : border) {
            spread += Math.sqrt(distance2(c, bg));
        }
        int limit = (int) Math.min(90, 40 + 2 * spread / n);
        int limit2 = limit * limit;
        // flood fill from the border through pixels near the background colour
        boolean[] background = new boolean[px.length];
        int[] queue = new int[px.length];
        int tail = 0;
        for (int i = 0; i < px.length; i++) {
            int x = i % w, y = i / w;
            if ((x == 0 || y == 0 || x == w - 1 || y == h - 1) && distance2(px[i], bg) <= limit2) {
                background[i] = true;
                queue[tail++] = i;
            }
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head], x = i % w, y = i / w;
            for (int k : new int[]{x > 0 ? i - 1 : -1, x < w - 1 ? i + 1 : -1, y > 0 ? i - w : -1, y < h - 1 ? i + w : -1}) {
                if (k >= 0 && !background[k] && distance2(px[k], bg) <= limit2) {
                    background[k] = true;
                    queue[tail++] = k;
                }
            }
        }
        for (int i = 0; i < px.length; i++) {
            px[i] = background[i] ? Color.TRANSPARENT : px[i] | 0xFF000000;
        }
        Bitmap foreground = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        foreground.setPixels(px, 0, w, 0, 0, w, h);
        return foreground;
    }

    private static int distance2(int c1, int c2) {
        int dr = Color.red(c1) - Color.red(c2), dg = Color.green(c1) - Color.green(c2), db = Color.blue(c1) - Color.blue(c2);
        return dr * dr + dg * dg + db * db;
    }
}
