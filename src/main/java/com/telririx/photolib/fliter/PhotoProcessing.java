/*
 * Detects faces and person masks, crops and watermarks portrait regions, mirrors bitmaps, and
 * reshapes faces and eyes. All of it hangs off one lazily created singleton whose onFaceListener
 * field receives the results of the crop, matting and face-analysis methods. cropBitmap and
 * cropPeople take an MLFace, the type analyzerFace delivers through onFaceAnalyzer; they build a
 * crop box from that face rectangle, watermark it through ImageUtils, and report through
 * onPeopleCrop or onAppropriate. mattingPeople and analyzerFace run asynchronous tasks and stop
 * their analyzer in both the success and the failure handler. flipBitmap answers through its own
 * callback, while slimFace, magnifyEyes and magnifyEye return new bitmaps directly.
 */
package com.telririx.photolib.fliter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.util.Log;

import com.huawei.hmf.tasks.OnFailureListener;
import com.huawei.hmf.tasks.OnSuccessListener;
import com.huawei.hmf.tasks.Task;
import com.huawei.hms.mlsdk.MLAnalyzerFactory;
import com.huawei.hms.mlsdk.common.MLFrame;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzer;
import com.huawei.hms.mlsdk.face.MLFaceAnalyzerSetting;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationAnalyzer;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentationSetting;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.listener.OnFlipListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.IOException;
import java.util.List;

/**
 * 人像处理
 *
 */
public class PhotoProcessing {
    /**
     * Used as the log tag when face analysis fails.
     */
    private static final String TAG = PhotoProcessing.class.getCanonicalName();
    /**
     * Number of mesh cells per axis in slimFace and warp; the mesh has (WIDTH + 1) * (HEIGHT + 1)
     * = 40401 vertices, stored as 80802 floats.
     */
    private static final int WIDTH = 200;
    private static final int HEIGHT = 200;

    /**
     * Created on first use by either getInstance overload, with no locking, and shared by every
     * caller afterwards.
     */
    private static PhotoProcessing instance;
    /**
     * Only getInstance(OnFaceListener) sets this, so it stays null if only the no-argument
     * overload has been called.
     */
    private OnFaceListener onFaceListener;

    /**
     * Overwrites the listener on every call, even when the instance already exists, so the last
     * caller's listener receives all later callbacks, including those of tasks started earlier.
     */
    public static PhotoProcessing getInstance(OnFaceListener onFaceListener) {
        if (instance == null) {
            instance = new PhotoProcessing();
        }
        instance.onFaceListener = onFaceListener;
        return instance;
    }

    /**
     * Keeps whatever listener is already set, which is enough for flipBitmap, slimFace and the eye
     * methods since they do not use it.
     */
    public static PhotoProcessing getInstance() {
        if (instance == null) {
            instance = new PhotoProcessing();
        }
        return instance;
    }

    /**
     * 水平翻转位图
     *
     * @param bitmap         原图
     * @param onFlipListener 翻转结果回调
     */
    public void flipBitmap(Bitmap bitmap,OnFlipListener onFlipListener) {
        // Returns without calling either callback, so a null bitmap produces no result at all.
        if (bitmap == null||onFlipListener == null) {
            return;
        }
        try {
            int bitmapWidth = bitmap.getWidth();
            // The mirrored copy has the same size as the source but is always ARGB_8888, whatever
            // the source config is.
            Bitmap newBitmap = Bitmap.createBitmap(bitmapWidth, bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(newBitmap);
            Matrix matrix = canvas.getMatrix();
            // Scaling by -1 maps x to -x and the translation shifts it back into range; with width
            // 100, a pixel at x = 10 goes to -10 and then to 90.
            matrix.setScale(-1, 1);
            matrix.postTranslate(bitmapWidth, 0);
            canvas.drawBitmap(bitmap, matrix, null);
            canvas.save();
            canvas.restore();
            // The source bitmap is left untouched; the caller owns both bitmaps.
            onFlipListener.onSuccess(newBitmap);
        }catch (Exception e){
            // Any exception thrown while creating or drawing is reported only as onFail, without
            // the cause.
            onFlipListener.onFail();
        }
    }

    /**
     * 获取人像位图部分
     *
     * @param bitmap   原图
     * @param face     人脸属性对象
     * @param picWidth 生成排版图中照片匡的具体宽度像素
     * @param picHeight 生成排版图中照片匡的具体高度像素
     * @param text     水印文字
     * @param isFlip 是否需要添加翻转操作
     */
    public void cropBitmap(Bitmap bitmap, MLFace face, int picWidth, int picHeight, String text, boolean isFlip) {
        // A null bitmap or face returns silently, with no listener call.
        if (bitmap == null || face == null) {
            return;
        }
        // Target height-to-width ratio of the photo frame; for example picWidth 300 and picHeight
        // 420 give 1.4.
        float rate = 1.0f * picHeight / (picWidth * 1.0f);
        try {
            // The face rectangle's top-left corner and size, in source bitmap pixels.
            float x = face.getCoordinatePoint().x;
            float y = face.getCoordinatePoint().y;
            float width = face.getWidth();
            float height = face.getHeight();
            float halfWidth = width / 2;
            float centerX = x + halfWidth;

            float finalWidth;
            // Face height divided by rate minus 0.1 when rate is at least 1.35, otherwise minus
            // 0.05; with height 200 and rate 1.4 this is 200 / 1.3, about 153.8.
            if (rate >= 1.35) {
                finalWidth = height / (rate - 0.1f);
            } else {
                finalWidth = height / (rate - 0.05f);
            }
            // Half of the larger of finalWidth and the face width; leftSpace is that full width
            // minus half the face width, e.g. width 160 and finalWidth 153.8 give intervalWidth 80
            // and leftSpace 80.
            float intervalWidth = (finalWidth > width ? finalWidth : width) / 2;
            float leftSpace = (intervalWidth + intervalWidth) - halfWidth;
            // Moves left by leftSpace but never past x, so left only goes below zero or becomes
            // NaN for odd input; the negated test below also catches NaN and sets 0.
            float left = x - (x > leftSpace ? leftSpace : x);
            float top = 0;
            if (!(left > 0)) {
                left = 0;
            }
            // The box is symmetric about the face: the margin left of the face is added again on
            // the right, e.g. x 300 and left 220 give 160 + 160 = 320.
            int cropWidth = (int) (width + (x - left) * 2);
            // The box runs from the image top down to 5/3 face heights below the face top, e.g. y
            // 150 and height 200 give 333 + 150 = 483.
            int cropHeight = (int) (5 * height / 3 + y);
            // When the box passes the right edge it is recentred on the face centre with
            // half-width cutRightLen, and its height shrinks in proportion; with bitmap width 500
            // and centerX 380, cutRightLen is 119, left 261 and cropWidth 238.
            if (left + cropWidth > bitmap.getWidth()) {
                float cutRightLen = bitmap.getWidth() - centerX - 1;
                cropHeight = (int) (cropHeight * (cutRightLen - 1) * 2 / cropWidth);
                left = centerX - cutRightLen;
                cropWidth = (int) ((cutRightLen) * 2);
            }

            // Height the crop needs at the frame ratio; if the bitmap is shorter,
            // onAppropriate(false) is called and no onPeopleCrop follows.
            float fitHeight = cropWidth * rate;
            if (bitmap.getHeight() < fitHeight) {
                onFaceListener.onAppropriate(false);
                return;
            }
            if (cropHeight > bitmap.getHeight()) {
                cropHeight = bitmap.getHeight();
            }
            // When the box is taller than the frame ratio, only its bottom fitHeight rows are kept
            // by moving top down; e.g. cropWidth 320 and rate 1.4 give fitHeight 448, and
            // cropHeight 483 gives top 35.
            float pictureRatio = ((cropHeight * 1.0f) / (cropWidth * 1.0f));
            int newY;
            if (pictureRatio > rate) {
                newY = (int) fitHeight;
                top = cropHeight - newY;
            } else {
                newY = (int) fitHeight;
            }
            // Rejects the crop unless at least a quarter of a face height remains above the face;
            // with y 150 and height 200 the limit is 100, so top 35 passes.
            if (top > (y - (height / 4))) {
                if (onFaceListener != null) {
                    onFaceListener.onAppropriate(false);
                }
                return;
            }
            float ratio = 1f;
            // Scales down only when the crop is more than twice the frame in either direction, and
            // then always to width 2 * picWidth; cropWidth 800 with picWidth 300 gives 0.75 and an
            // output 600 wide.
            if (cropWidth > picWidth * 2 || newY > picHeight * 2) {
                ratio = (picWidth * 2) * 1.0f / cropWidth;//缩放比例
            }
            Matrix matrix = new Matrix();
            //在建立新的bitmap前处理
            matrix.preScale(ratio, ratio);
            // The output measures cropWidth * ratio by newY * ratio; a rectangle outside the
            // source makes createBitmap throw, which lands in the catch below.
            Bitmap bitmapChild = Bitmap.createBitmap(bitmap, (int) left, (int) top, cropWidth, newY, matrix, false);
            if (bitmapChild!= null) {
                if (isFlip){
                    // Copies into effectively final locals for the anonymous listener, since
                    // cropWidth, top and ratio are reassigned above.
                    int finalCropWidth = cropWidth;
                    float finalY = top;
                    float finalRatio = ratio;
                    flipBitmap(bitmapChild, new OnFlipListener() {
                        @Override
                        public void onSuccess(Bitmap bitmap) {
                            if (bitmap!= null){
                                // Rows between the face bottom (y + height) and the crop bottom
                                // (top + newY), scaled to output pixels; top 35, newY 448, y 150
                                // and height 200 give 133 at ratio 1.
                                int watermarkTop = (int)((finalY + newY - y - height)*finalRatio);
                                Bitmap image = ImageUtils.toWatermark(bitmap,text,watermarkTop);
                                if (onFaceListener!=null){
                                    // Reports the mirrored crop, its watermarked copy, the crop
                                    // size before scaling and the watermark offset.
                                    onFaceListener.onPeopleCrop(bitmap,image, finalCropWidth, newY,watermarkTop,1,true);
                                }
                            }else {
                                if (onFaceListener != null) {
                                    onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1,true);
                                }
                            }
                        }

                        @Override
                        public void onFail() {
                            if (onFaceListener != null) {
                                onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1,true);
                            }
                        }
                    });
                }else {
                    // Same offset as the flipped branch, computed from the unflipped crop.
                    int watermarkTop = (int)((top + newY - y - height)*ratio);
                    Bitmap image = ImageUtils.toWatermark(bitmapChild,text,watermarkTop);
                    if (onFaceListener!=null){
                        onFaceListener.onPeopleCrop(bitmapChild,image, cropWidth, newY,watermarkTop,1,true);
                    }
                }
            } else {
                // Reports the computed size with null bitmaps and a true flag.
                if (onFaceListener != null) {
                    onFaceListener.onPeopleCrop(null, null, cropWidth, newY, 0, 1,true);
                }
            }
        } catch (Exception e) {
            // Any exception, including an out-of-range crop rectangle, reports null bitmaps, zero
            // sizes and a false flag.
            if (onFaceListener != null) {
                onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1,false);
            }
        }
    }

    /**
     * 获取人像位图部分
     *
     * @param bitmap   原图
     * @param face     人脸属性对象
     * @param rate     比例
     * @param text     水印文字
     */
    public void cropPeople(Bitmap bitmap, MLFace face, float rate, String text) {
        // Uses the same box construction as cropBitmap but takes the ratio directly, has no
        // bitmap-height check and never scales the result.
        if (bitmap == null || face == null) {
            return;
        }
        try {
            float x = face.getCoordinatePoint().x;
            float y = face.getCoordinatePoint().y;
            float width = face.getWidth();
            float height = face.getHeight();
            float halfWidth = width / 2;
            float centerX = x + halfWidth;

            float finalWidth;
            if (rate >= 1.35) {
                finalWidth = height / (rate - 0.1f);
            } else {
                finalWidth = height / (rate - 0.05f);
            }
            float intervalWidth = (finalWidth > width ? finalWidth : width) / 2;
            float leftSpace = (intervalWidth + intervalWidth) - halfWidth;
            float left = x - (x > leftSpace ? leftSpace : x);
            float top = 0;
            if (!(left > 0)) {
                left = 0;
            }
            int cropWidth = (int) (width + (x - left) * 2);
            int cropHeight = (int) (5 * height / 3 + y);
            if (left + cropWidth > bitmap.getWidth()) {
                float cutRightLen = bitmap.getWidth() - centerX - 1;
                cropHeight = (int) (cropHeight * (cutRightLen - 1) * 2 / cropWidth);
                left = centerX - cutRightLen;
                cropWidth = (int) ((cutRightLen) * 2);
            }

            if (cropHeight > bitmap.getHeight()) {
                cropHeight = bitmap.getHeight();
            }
            float newWidth = cropWidth;
            float pictureRatio = ((cropHeight * 1.0f) / (1.0f * newWidth));
            int newY;
            // Only a box taller than rate is trimmed, keeping its bottom newWidth * rate rows; a
            // shorter box keeps its full height, so the output can be flatter than rate.
            if (pictureRatio > rate) {
                newY = (int) (newWidth * rate);
                top = cropHeight - newY;
            } else {
                newY = cropHeight;
            }
            // Same rule as cropBitmap: at least a quarter face height must remain above the face.
            if (top > (y - (height / 4))) {
                if (onFaceListener != null) {
                    onFaceListener.onAppropriate(false);
                }
                return;
            }
            // No matrix here, so the output is exactly cropWidth by newY source pixels.
            Bitmap bitmapChild = Bitmap.createBitmap(bitmap, (int) left, (int) top, cropWidth, newY);
            if (bitmapChild != null) {
                // Rows below the face bottom within the crop, in source pixels, passed to the
                // watermark and to the listener.
                int  cropTop = (int)(top + newY - y - height);
                Bitmap image = ImageUtils.toWatermark(bitmapChild,text,cropTop);
                if (onFaceListener != null) {
                    onFaceListener.onPeopleCrop(bitmapChild,image, cropWidth, newY,cropTop , 1,true);
                }
            } else {
                if (onFaceListener != null) {
                    onFaceListener.onPeopleCrop(null, null, cropWidth, newY, 0, 1,true);
                }
            }
        } catch (Exception e) {
            if (onFaceListener != null) {
                onFaceListener.onPeopleCrop(null, null, 0, 0, 0, 1,false);
            }
        }
    }

    /**
     * 人像抠图
     *
     * @param bitmap 原图
     */
    public void mattingPeople(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Segmentation options are fixed here; any caller gets the same analyzer configuration.
        MLImageSegmentationSetting setting = new MLImageSegmentationSetting.Factory()
                .setExact(true)
                .setAnalyzerType(0)
                .setScene(2)
                .create();
        MLImageSegmentationAnalyzer analyzer = MLAnalyzerFactory.getInstance().getImageSegmentationAnalyzer(setting);

        MLFrame frame = new MLFrame.Creator().setBitmap(bitmap).create();
        // Returns at once; the result arrives later on one of the two listeners.
        Task<MLImageSegmentation> task = analyzer.asyncAnalyseFrame(frame);

        task.addOnSuccessListener(new OnSuccessListener<MLImageSegmentation>() {
            @Override
            public void onSuccess(MLImageSegmentation mlImageSegmentation) {
                if (onFaceListener != null) {
                    // A null segmentation is still reported with a true flag; only the failure
                    // path passes false.
                    if (mlImageSegmentation != null) {
                        onFaceListener.onPeopleMatting(mlImageSegmentation, true);
                    } else {
                        onFaceListener.onPeopleMatting(null, true);
                    }
                }
                // Stopping in both handlers releases the analyzer after its single frame, since it
                // is created anew on every call.
                stopAnalyzer(analyzer);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                if (onFaceListener != null) {
                    onFaceListener.onPeopleMatting(null, false);
                }
                stopAnalyzer(analyzer);
            }
        });
    }

    /**
     * An IOException from stop is ignored because the analyzer is not used again.
     */
    private void stopAnalyzer(MLImageSegmentationAnalyzer analyzer) {
        try {
            analyzer.stop();
        } catch (IOException e) {
        }
    }

    /**
     * 分析人脸
     *
     * @param bitmap 原图
     */
    public void analyzerFace(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // Face analyzer options are fixed; a new analyzer is built for each call.
        MLFaceAnalyzerSetting setting = new MLFaceAnalyzerSetting.Factory()
                .setPerformanceType(2)
                .setFeatureType(1)
                .setKeyPointType(1)
                .setShapeType(2)
                .create();
        MLFaceAnalyzer analyzerFace = MLAnalyzerFactory.getInstance().getFaceAnalyzer(setting);
        Task<List<MLFace>> face = analyzerFace.asyncAnalyseFrame(MLFrame.fromBitmap(bitmap));
        face.addOnSuccessListener(new OnSuccessListener<List<MLFace>>() {
            @Override
            public void onSuccess(List<MLFace> list) {
                if (onFaceListener != null) {
                    // An empty result is sent as null with true, so the listener can tell no face
                    // (null, true) from failure (null, false).
                    if (list.size() > 0) {
                        onFaceListener.onFaceAnalyzer(list, true);
                    } else {
                        onFaceListener.onFaceAnalyzer(null, true);
                    }
                }
                stopAnalyzer(analyzerFace);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // String.valueOf turns a null exception message into the text "null" before
                // logging.
                Log.e(TAG, String.valueOf(e.getMessage()));
                if (onFaceListener != null) {
                    onFaceListener.onFaceAnalyzer(null, false);
                }
                stopAnalyzer(analyzerFace);
            }
        });
    }

    /**
     * Same as the segmentation overload, for the face analyzer.
     */
    private void stopAnalyzer(MLFaceAnalyzer analyzer) {
        try {
            analyzer.stop();
        } catch (IOException e) {
        }
    }

    /**
     * 瘦脸操作
     *
     * @param originalBitmap 原图
     */
    public Bitmap slimFace(Bitmap originalBitmap, List<MLPosition> leftPolygon, List<MLPosition> rightPolygon, int ratio) {
        // Missing input yields null rather than the original bitmap.
        if (originalBitmap == null) {
            return null;
        }
        if (leftPolygon == null || leftPolygon.size() <= 0) {
            return null;
        }
        if (rightPolygon == null || rightPolygon.size() <= 0) {
            return null;
        }
        // Vertex coordinates stored row by row as interleaved x, y pairs, the layout
        // drawBitmapMesh expects.
        float[] paths = new float[(WIDTH + 1) * (HEIGHT + 1) * 2];
        //初始化网格顶点坐标
        float bitmapWidth = originalBitmap.getWidth();
        float bitmapHeight = originalBitmap.getHeight();
        int index = 0;
        for (int indexHeight = 0; indexHeight < HEIGHT + 1; indexHeight++) {
            // Evenly spaced rows and columns, so the last vertex of each lands exactly on the
            // bitmap height or width; a width of 1000 gives a column step of 5.
            float vertexY = bitmapHeight * indexHeight / HEIGHT;
            for (int indexWidth = 0; indexWidth < WIDTH + 1; indexWidth++) {
                paths[index * 2] = bitmapWidth * indexWidth / WIDTH;
                paths[index * 2 + 1] = vertexY;
                index += 1;
            }
        }

        // Warp radius in pixels grows 15 per step: ratio 0 gives 90 and ratio 2 gives 120.
        int radius = 90 + ratio * 15;
        // Points 9 to 16 of the left list are each pushed horizontally toward the midpoint between
        // them and the right point of the same index; both lists need at least 17 entries or get
        // throws IndexOutOfBoundsException.
        warp(paths, leftPolygon.get(9).getX(), leftPolygon.get(9).getY(), (leftPolygon.get(9).getX() + rightPolygon.get(9).getX()) / 2, leftPolygon.get(9).getY(), radius);
        warp(paths, leftPolygon.get(10).getX(), leftPolygon.get(10).getY(), (leftPolygon.get(10).getX() + rightPolygon.get(10).getX()) / 2, leftPolygon.get(10).getY(), radius);
        warp(paths, leftPolygon.get(11).getX(), leftPolygon.get(11).getY(), (leftPolygon.get(11).getX() + rightPolygon.get(11).getX()) / 2, leftPolygon.get(11).getY(), radius);
        warp(paths, leftPolygon.get(12).getX(), leftPolygon.get(12).getY(), (leftPolygon.get(12).getX() + rightPolygon.get(12).getX()) / 2, leftPolygon.get(12).getY(), radius);
        warp(paths, leftPolygon.get(13).getX(), leftPolygon.get(13).getY(), (leftPolygon.get(13).getX() + rightPolygon.get(13).getX()) / 2, leftPolygon.get(13).getY(), radius);
        warp(paths, leftPolygon.get(14).getX(), leftPolygon.get(14).getY(), (leftPolygon.get(14).getX() + rightPolygon.get(14).getX()) / 2, leftPolygon.get(14).getY(), radius);
        warp(paths, leftPolygon.get(15).getX(), leftPolygon.get(15).getY(), (leftPolygon.get(15).getX() + rightPolygon.get(15).getX()) / 2, leftPolygon.get(15).getY(), radius);
        warp(paths, leftPolygon.get(16).getX(), leftPolygon.get(16).getY(), (leftPolygon.get(16).getX() + rightPolygon.get(16).getX()) / 2, leftPolygon.get(16).getY(), radius);

        // Points 1 to 8 of the right list are pushed toward the midpoint with the left point of
        // the same index; each warp works on vertices already moved by earlier calls.
        warp(paths, rightPolygon.get(1).getX(), rightPolygon.get(1).getY(), (leftPolygon.get(1).getX() + rightPolygon.get(1).getX()) / 2, rightPolygon.get(1).getY(), radius);
        warp(paths, rightPolygon.get(2).getX(), rightPolygon.get(2).getY(), (leftPolygon.get(2).getX() + rightPolygon.get(2).getX()) / 2, rightPolygon.get(2).getY(), radius);
        warp(paths, rightPolygon.get(3).getX(), rightPolygon.get(3).getY(), (leftPolygon.get(3).getX() + rightPolygon.get(3).getX()) / 2, rightPolygon.get(3).getY(), radius);
        warp(paths, rightPolygon.get(4).getX(), rightPolygon.get(4).getY(), (leftPolygon.get(4).getX() + rightPolygon.get(4).getX()) / 2, rightPolygon.get(4).getY(), radius);
        warp(paths, rightPolygon.get(5).getX(), rightPolygon.get(5).getY(), (leftPolygon.get(5).getX() + rightPolygon.get(5).getX()) / 2, rightPolygon.get(5).getY(), radius);
        warp(paths, rightPolygon.get(6).getX(), rightPolygon.get(6).getY(), (leftPolygon.get(6).getX() + rightPolygon.get(6).getX()) / 2, rightPolygon.get(6).getY(), radius);
        warp(paths, rightPolygon.get(7).getX(), rightPolygon.get(7).getY(), (leftPolygon.get(7).getX() + rightPolygon.get(7).getX()) / 2, rightPolygon.get(7).getY(), radius);
        warp(paths, rightPolygon.get(8).getX(), rightPolygon.get(8).getY(), (leftPolygon.get(8).getX() + rightPolygon.get(8).getX()) / 2, rightPolygon.get(8).getY(), radius);
        // Fresh ARGB_8888 target of the same size; the original bitmap is only read.
        Bitmap bitmap = Bitmap.createBitmap(originalBitmap.getWidth(), originalBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        // No vertex offset, colors or paint are used, so the mesh alone decides the shape.
        canvas.drawBitmapMesh(originalBitmap, WIDTH, HEIGHT, paths, 0, null, 0, null);
        return bitmap;
    }

    /**
     * 大眼原图的操作
     *
     * @param originalBitmap      原来的图片
     * @param leftPointCenter     左眼部位资料
     * @param rightPointCenter    右眼部位资料
     * @param leftPointCenterRadius 左眼部位的半径
     * @param rightPointCenterRadius 右眼部位的半径
     * @param ratio               调节参数
     */
    public Bitmap magnifyEyes(Bitmap originalBitmap, Point leftPointCenter, Point rightPointCenter, int leftPointCenterRadius, int rightPointCenterRadius, float ratio) {
        // Returns null only when both centres are missing; otherwise one or both eyes are
        // processed in turn.
        if (leftPointCenter == null && rightPointCenter == null) {
            return null;
        }
        Bitmap bitmap = originalBitmap;
        if (leftPointCenter != null) {
            bitmap = magnifyEye(originalBitmap, leftPointCenter, leftPointCenterRadius, ratio);
        }
        if (rightPointCenter != null) {
            // The second eye is applied to the first eye's output, so both effects end up in one
            // bitmap.
            bitmap = magnifyEye(bitmap, rightPointCenter, rightPointCenterRadius, ratio);
        }
        return bitmap;
    }

    /**
     * 大眼图片操作
     *
     * @param originalBitmap 原来的图片
     * @param pointCenter    眼部分位资料
     * @param radii          指定点的半径
     * @param ratio          调节参数
     */
    public Bitmap magnifyEye(Bitmap originalBitmap, Point pointCenter, int radii, float ratio) {
        // 复制一份可修改的位图，避免改动原图
        Bitmap bitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
        // Comparing squared distances avoids a square root for pixels outside the circle.
        int radiiPow = radii * radii; // 半径平方
        // Clips the square around the circle to the bitmap so the loops never leave it.
        int left = Math.max(pointCenter.x - radii, 0); // 约束图片的大小
        int top = Math.max(pointCenter.y - radii, 0);

        int right = pointCenter.x + radii >= originalBitmap.getWidth() ? originalBitmap.getWidth() - 1 : pointCenter.x + radii; // 约束图片的大小
        int bottom = pointCenter.y + radii >= originalBitmap.getHeight() ? originalBitmap.getHeight() - 1 : pointCenter.y + radii;

        // Maps the user value linearly: 0 becomes 0.5, 1 becomes 0.7 and 2.5 becomes 1.0.
        ratio = (2 * ratio + 5) / 10; // 调节比率

        for (int y = top; y <= bottom; y++) { // 从最上层从左到右开始遍历(指定范围的图片）
            int dy = y - pointCenter.y;
            for (int x = left; x <= right; x++) { // 从从左到右
                int distance = (x - pointCenter.x) * (x - pointCenter.x) + (dy * dy); // 到中心点距离的平方
                if (distance <= radiiPow) {
                    // 计算映射到原图的采样点
                    double distanceRatio = Math.sqrt(distance);
                    double ddresult = distanceRatio / radii;
                    double ddoffset = ddresult - 1;
                    ddresult = 1 - ddoffset * ddoffset * ddresult * ratio;
                    distanceRatio = distanceRatio * ddresult;
                    // Moves along the unit vector from the centre; adding 0.5 rounds non-negative
                    // coordinates, and checkY clamps the rest.
                    int y0 = (int) (distanceRatio * (dy / Math.sqrt(distance)) + pointCenter.y + 0.5); // 新的Y坐标点
                    y0 = checkY(y0, originalBitmap); // 如果超过了图片的范围，要修正，否则会出现程序非法操作崩掉
                    int x0 = (int) (distanceRatio * ((x - pointCenter.x) / Math.sqrt(distance)) + pointCenter.x + 0.5); // 新的X坐标点
                    x0 = checkX(x0, originalBitmap);
                    // At the centre the distance is 0, so the unit vector would divide by zero;
                    // that pixel keeps its value.
                    if (x == pointCenter.x && y == pointCenter.y) {
                        // 中心点不处理
                    } else {
                        // 当前x,y的获得的原始图片的x0,y0的值
                        bitmap.setPixel(x, y, originalBitmap.getPixel(x0, y0));
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Clamps a row index into 0 to height - 1.
     */
    private int checkY(int y0, Bitmap originalBitmap) {
        if (y0 < 0) {
            y0 = 0;
        } else if (y0 >= originalBitmap.getHeight()) {
            y0 = originalBitmap.getHeight() - 1;
        }
        return y0;
    }

    /**
     * Clamps a column index into 0 to width - 1.
     */
    private int checkX(int x0, Bitmap originalBitmap) {
        if (x0 < 0) {
            x0 = 0;
        } else if (x0 >= originalBitmap.getWidth()) {
            x0 = originalBitmap.getWidth() - 1;
        }
        return x0;
    }

    /**
     * 扭曲脸
     */
    private void warp(float[] verts, float x0, float y0, float x1, float y1, int radius) {
        // Displacement from the source point toward the target point.
        float dx = x1 - x0;
        float dy = y1 - y0;
        float distance = (float) Math.sqrt(dx * dx + dy * dy);
        // Flooring the distance at twice the radius bounds the weight below at 1/25; e.g. radius
        // 90 and a 40-pixel move use distance 180.
        float minDistance = radius * 2;
        if (distance < minDistance) {
            distance = minDistance;
        }
        int radiusSquared = radius * radius;
        int index = 0;
        for (int y = 0; y < HEIGHT + 1; y += 1) {
            for (int x = 0; x < WIDTH + 1; x += 1) {
                // Border vertices are skipped so the mesh edges stay pinned to the bitmap edges.
                if ((y > 0 && y <= HEIGHT - 1) && (x >= 1 && x <= WIDTH - 1)) {
                    float _x = verts[index * 2] - x0;
                    float _y = verts[index * 2 + 1] - y0;
                    float d2 = _x * _x + _y * _y;
                    // Weight is (R^2 - d^2)^2 / ((R^2 - d^2) + distance^2)^2, falling to 0 at the
                    // radius; at the centre with R 90 and distance 180 it is (8100 / 40500)^2 =
                    // 0.04 of dx and dy.
                    if (d2 < radiusSquared) {
                        float diff = radiusSquared - d2;
                        float denominator = diff + distance * distance;
                        double ratio = diff * diff / (denominator * denominator);
                        verts[index * 2] = (float) (verts[index * 2] + dx * ratio);
                        verts[index * 2 + 1] = (float) (verts[index * 2 + 1] + ratio * dy);
                    }
                }
                // Advances for every vertex, skipped ones included, to stay aligned with the array
                // layout.
                index += 1;
            }
        }
    }
}
