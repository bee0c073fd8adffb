package com.telririx.photolib.listener;

import android.graphics.Bitmap;

import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;

import java.util.List;

/**
 * 人像处理结果回调
 */
public interface OnFaceListener {

    /**
     * 人脸分析结果
     */
    void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess);

    /**
     * 人像抠图结果
     */
    void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess);

    /**
     * 人像裁剪结果
     *
     * @param bitmap         裁剪后的位图
     * @param wBitmap        加水印的位图
     * @param width          裁剪宽度
     * @param height         裁剪高度
     * @param watermarkTop   人脸下方水印区域高度
     * @param flag           1:经过裁剪 0:未裁剪
     */
    void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int width, int height, int watermarkTop, int flag, boolean isSuccess);

    /**
     * 人像是否适合所选比例
     */
    void onAppropriate(boolean isSuccess);
}
