/*
 * Bitmap helpers for the photo flow: downsampled loading, a tiled text watermark, PNG saving, and
 * building a single print photo and a sheet of copies. Each drawing helper returns a new ARGB_8888
 * bitmap and leaves its input unchanged.
 */
package com.telririx.photolib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具：加载、水印、保存、排版
 */
public class ImageUtils {

    /**
     * 按需要的尺寸采样加载本地图片
     */
    public static Bitmap loadBitmap(String path, int reqW, int reqH) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the image size, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample while the halved image still covers both sizes: a 3000 x 4000 file
        // for 1080 x 1920 stops at 2, giving 1500 x 2000.
        while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 在人脸下方高度为h的区域内添加水印文字，返回新位图
     */
    public static Bitmap toWatermark(Bitmap src, String text, int h) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Always a new mutable copy, even when no watermark is drawn.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (h <= 0 || text == null || text.length() == 0) {
            return bitmap;
        }
        int top = Math.max(height - h, 0);
        Canvas canvas = new Canvas(bitmap);
        // Clipping confines the text to the bottom h rows.
        canvas.clipRect(0, top, width, height);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.argb(120, 128, 128, 128));
        paint.setTextSize(Math.max(width / 12f, 12f));
        float textW = paint.measureText(text) + paint.getTextSize();
        int row = 0;
        // Rows are two text heights apart and odd rows start half a tile to the left, giving a
        // staggered pattern: width 600 gives text size 50, and with height 800 and h 200 rows fall
        // at 650 and 750.
        for (float y = top + paint.getTextSize(); y < height + paint.getTextSize(); y += paint.getTextSize() * 2, row++) {
            for (float x = row % 2 == 0 ? 0 : -textW / 2; x < width; x += textW) {
                canvas.drawText(text, x, y, paint);
            }
        }
        return bitmap;
    }

    /**
     * 保存为PNG(保留透明)，写不成时抛出IOException
     */
    public static void writeFile(String path, Bitmap bitmap) throws IOException {
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value has no effect; a false result is turned into
            // an IOException and the stream still closes.
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                throw new IOException("compress failed: " + path);
            }
        }
    }

    /**
     * 生成单张寸照：人像按宽度铺满、底部对齐，放在w×h的背景色上
     */
    public static Bitmap generateInchOneBitmap(Bitmap person, int w, int h, int bgColor) {
        if (person == null) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        // Scales the person to width w and bottom-aligns it: 600 x 800 at w 295 gives height 393,
        // so with h 413 it starts at 20; a taller result is cut off at the top.
        int height = person.getHeight() * w / person.getWidth();
        canvas.drawBitmap(person, null, new Rect(0, h - height, w, h), new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * 生成冲印排版图：pNum张w×h的寸照按网格排列，f为裁切线宽度，底部为提示文字
     */
    public static Bitmap generateInchsBitmap(Bitmap one, int w, int h, int pNum, float f, String text) {
        if (one == null || pNum <= 0) {
            return null;
        }
        // Up to two photos go in one row, more use two rows: 8 gives 4 columns by 2 rows, 5 gives
        // 3 by 2.
        int cols = pNum <= 2 ? pNum : (pNum + 1) / 2;
        int rows = (pNum + cols - 1) / cols;
        int gap = Math.max(w / 10, 1);
        int textH = Math.max(w / 4, 24);
        // For w 295, h 413 and 8 photos, gap is 29 and text band 73, so the sheet is 1325 x 986.
        Bitmap bitmap = Bitmap.createBitmap(cols * w + (cols + 1) * gap, rows * h + (rows + 1) * gap + textH, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setColor(Color.LTGRAY);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(f);
        for (int i = 0; i < pNum; i++) {
            int left = gap + (i % cols) * (w + gap);
            int top = gap + (i / cols) * (h + gap);
            Rect rect = new Rect(left, top, left + w, top + h);
            // The stroke style affects only drawRect; the bitmap is drawn scaled into the cell.
            canvas.drawBitmap(one, null, rect, paint);
            canvas.drawRect(rect, paint);
        }
        if (text != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.GRAY);
            paint.setTextSize(textH / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Centered in the bottom band; a third of the text size lowers the baseline so the
            // text sits near the band's middle.
            canvas.drawText(text, bitmap.getWidth() / 2f, bitmap.getHeight() - textH / 2f + paint.getTextSize() / 3, paint);
        }
        return bitmap;
    }
}
