package com.telririx.photolib.fliter;

import android.graphics.Bitmap;

/**
 * 图像美化处理,包括美白、磨皮
 *
 */
public class BeautyProcessing {

    private static BeautyProcessing instance;

    static {
        // Runs when the class initializes. If loading fails, initialization throws, and
        // getInstance and both native methods are unreachable.
        System.loadLibrary("beautyprocessing");
    }

    public static BeautyProcessing getInstance() {
        if (instance == null) {
            instance = new BeautyProcessing();
        }
        return instance;
    }

    /**
     * 美白算法  调用该方法对位图对象进行美白处理
     *
     * @param bitmap    位图对象
     * @param alpha     美白参数
     */
    public native void handleWhiteSkin(Bitmap bitmap, float alpha);

    /**
     * 磨皮算法  调用该方法对位图对象进行磨皮处理
     *
     * @param bitmap 位图对象
     * @param progress  磨皮程度
     */
    public native void handleSmooth(Bitmap bitmap,float progress);
}
