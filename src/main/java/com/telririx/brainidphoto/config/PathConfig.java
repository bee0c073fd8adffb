package com.telririx.brainidphoto.config;

/**
 * 文件存放路径（BrainIdphotoApplication.initPath 中赋值）
 */
public class PathConfig {

    public static String photoPath;// 照片原图
    public static String mattingOriginalPath;// 抠图原图
    public static String mattingPath;// 抠底照片
    public static String mattingWatermarkPath;// 抠底照片水印
    public static String facePath;// 人脸识别
    public static String mattingBeautyPath;// 人像美化
    public static String mattingBeautyWatermarkPath;// 人像美化水印
    public static String mattingCropPath;// 抠背景图
    public static String mattingCropWatermarkPath;// 抠背景图水印
    public static String mattingInchPath;// 抠像打印图
    public static String mattingInchWatermarkPath;// 抠像打印图水印
    public static String orderOriginalPath;// 订单原图
    public static String orderCutPath;// 订单抠像照片
    public static String orderCutWatermarkPath;// 订单抠像照片水印
    public static String orderCCutPath;// 订单抠背照片
    public static String orderCCutWatermarkPath;// 订单抠背照片水印
    public static String orderPhotoPath;// 合成照片
    public static String orderWatermarkPhotoPath;// 合成照片水印
    public static String picturePath;// 相册
}
