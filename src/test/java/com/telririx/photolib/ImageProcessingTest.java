/*
 * Checks the photo processing rules on real pixels: mirroring, whitening and smoothing of skin,
 * the watermark band, the one-inch photo and the print sheet, and decrypting the cloud secrets
 * sent by the stub server. Most tests start from skinPatch, a seeded noisy skin area beside a
 * plain blue one, and measure the skin columns with stats. The same seed makes every patch
 * identical, so a "before" value taken from one patch holds for another.
 */
package com.telririx.photolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telririx.brainidphoto.AppTestCase;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.utils.CloudNativeUtils;
import com.telririx.lib.api.ApiService;
import com.telririx.lib.bean.TencentCloudBean;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFlipListener;
import com.telririx.photolib.utils.ImageUtils;

import org.junit.Test;

import java.util.Random;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/** The photo processing rules on real pixels (Robolectric's native graphics) and the JNI libraries. */
public class ImageProcessingTest extends AppTestCase {

    private static final int SKIN = Color.rgb(200, 150, 120), BG = Color.rgb(67, 142, 219);

    /** A noisy skin patch (left) beside a plain blue area (right). */
    private static Bitmap skinPatch() {
        // ARGB_8888 keeps full alpha and exact colours, so getPixel can be compared to constants
        // with assertEquals.
        Bitmap b = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The fixed seed gives the same noise on every run, which keeps the thresholds below
        // stable.
        Random random = new Random(7);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // d in -20..20 shifts all three channels together, so red runs from 180 to 220,
                // green from 130 to 170 and blue from 100 to 140.
                int d = random.nextInt(41) - 20;
                // Columns 0 to 59 are skin and 60 to 99 are BG, which is why stats reads columns 0
                // to 60.
                b.setPixel(x, y, x < 60 ? Color.rgb(200 + d, 150 + d, 120 + d) : BG);
            }
        }
        return b;
    }

    private static double[] stats(Bitmap b, int x0, int x1) { // mean brightness and variance of the red channel
        double sum = 0, sum2 = 0, n = 0;
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = x0; x < x1; x++) {
                int r = Color.red(b.getPixel(x, y));
                sum += r;
                sum2 += r * r;
                n++;
            }
        }
        // Variance is E[r²] minus E[r]²; for the two values 180 and 220 that is 40400 minus 40000,
        // giving 400.
        return new double[]{sum / n, sum2 / n - (sum / n) * (sum / n)};
    }

    @Test
    public void flipMirrorsForAnyCallerEvenWithNoFaceListener() {
        Bitmap patch = skinPatch();
        Bitmap[] flipped = new Bitmap[1];
        // flipped[0] is read right after this call, so the test expects onSuccess to run before
        // flipBitmap returns.
        PhotoProcessing.getInstance(null).flipBitmap(patch, new OnFlipListener() {
            public void onSuccess(Bitmap bitmap) {
                flipped[0] = bitmap;
            }

            public void onFail() {
            }
        });
        // In a 100-pixel-wide mirror, column x goes to 99 - x, so column 0 lands on 99.
        assertEquals(patch.getPixel(0, 5), flipped[0].getPixel(99, 5));
        assertEquals(BG, flipped[0].getPixel(0, 5));
    }

    @Test
    public void whiteningBrightensAndSmoothingEvensSkin() {
        Bitmap white = skinPatch();
        double[] before = stats(white, 0, 60);
        BeautyProcessing.getInstance().handleWhiteSkin(white, 0.5f);
        // The mean of red over the skin columns must rise by more than 5.
        assertTrue(stats(white, 0, 60)[0] > before[0] + 5);
        assertTrue(Color.blue(white.getPixel(80, 50)) >= Color.blue(BG)); // the curve lifts every channel
        // Alpha stays opaque.
        assertEquals(255, Color.alpha(white.getPixel(10, 10)));

        Bitmap smooth = skinPatch();
        // A very high strength gives a clear smoothing effect to measure.
        BeautyProcessing.getInstance().handleSmooth(smooth, 1000f);
        double[] after = stats(smooth, 0, 60);
        // Smoothing must cut the variance to under a third while keeping the mean within 2.
        assertTrue("variance " + before[1] + " -> " + after[1], after[1] < before[1] / 3);
        assertEquals(before[0], after[0], 2);
        assertEquals(BG, smooth.getPixel(80, 50)); // not skin: left as it was
        assertEquals(BG, smooth.getPixel(60, 50)); // the edge beside the skin keeps its colour

        Bitmap none = skinPatch();
        BeautyProcessing.getInstance().handleSmooth(none, 0f);
        // Strength 0 leaves the noise as it was; before came from an identical patch, so the
        // variances must match.
        assertEquals(before[1], stats(none, 0, 60)[1], 0.001);
    }

    @Test
    public void watermarkIsDrawnOnlyInTheBand() {
        Bitmap src = skinPatch();
        // 30 is the band height; with a 100-pixel image, the test expects changes only in rows 70
        // to 99.
        Bitmap marked = ImageUtils.toWatermark(src, app().getString(R.string.watermark), 30);
        int changedAbove = 0, changedIn = 0;
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                if (marked.getPixel(x, y) != src.getPixel(x, y)) {
                    if (y < 70) changedAbove++; else changedIn++;
                }
            }
        }
        assertEquals(0, changedAbove);
        assertTrue(changedIn > 100);
        // With a band of 0, the result must equal the source pixel for pixel.
        assertTrue(ImageUtils.toWatermark(src, "证件照", 0).sameAs(src));
    }

    @Test
    public void inchPhotoFillsAroundThePersonAndPrintLaysOutPNumCopies() {
        Bitmap person = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888); // cut-out: transparent around
        // The person fills x 50..149 and y 60..199; the rest stays transparent, as createBitmap
        // leaves it.
        for (int y = 60; y < 200; y++) {
            for (int x = 50; x < 150; x++) {
                person.setPixel(x, y, SKIN);
            }
        }
        Bitmap one = ImageUtils.generateInchOneBitmap(person, 295, 413, BG);
        assertEquals(295, one.getWidth());
        assertEquals(413, one.getHeight());
        assertEquals(BG, one.getPixel(5, 5));
        assertEquals(BG, one.getPixel(20, 400)); // beside the person, where the cut-out was transparent
        assertEquals(BG, one.getPixel(147, 100)); // above the person (it is scaled to the width, bottom-aligned)
        // Scaled from 200 to 295 (factor 1.475) and bottom-aligned, the cut-out spans y 118..412
        // and the skin covers about x 74..220 and y from 207, so (147,100) lies above it and
        // (20,400) to its left.
        assertEquals(SKIN, one.getPixel(147, 400));
        // A null cut-out gives null rather than an exception.
        assertNull(ImageUtils.generateInchOneBitmap(null, 295, 413, BG));

        Bitmap cell = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        cell.eraseColor(Color.RED);
        for (int pNum : new int[]{8, 4, 2}) { // the print specs' copies per sheet
            Bitmap sheet = ImageUtils.generateInchsBitmap(cell, 295, 413, pNum, 3.5f, app().getString(R.string.photo_print_pit));
            int[] px = new int[sheet.getWidth() * sheet.getHeight()];
            // getPixels reads the sheet in one call, which avoids a getPixel call for each pixel.
            sheet.getPixels(px, 0, sheet.getWidth(), 0, 0, sheet.getWidth(), sheet.getHeight());
            int red = 0;
            for (int p : px) {
                if (p == Color.RED) red++;
            }
            // Red pixels divided by one cell's area: 8 whole cells give 8.0.
            double copies = red / (295.0 * 413.0);
            // Copies must lie above pNum - 0.2 and at most pNum: each cell appears at or near full
            // size, and no extra copy is drawn.
            assertTrue(pNum + " copies, found " + copies, copies > pNum - 0.2 && copies <= pNum);
            assertEquals(Color.WHITE, sheet.getPixel(1, 1));
        }
        // A pNum of 0 gives null.
        assertNull(ImageUtils.generateInchsBitmap(cell, 295, 413, 0, 2f, null));
    }

    private TencentCloudBean cloudFromServer() throws Exception {
        // No photoId header is added here; appInfo is called without it.
        ApiService api = new Retrofit.Builder().baseUrl(SERVER.url()).addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiService.class);
        return api.appInfo("telririx.idphoto").execute().body().getData().getTencentCloud();
    }

    @Test
    public void secretsFromTheServerDecode() throws Exception {
        TencentCloudBean cloud = cloudFromServer();
        // The value the server sends is not the plain text, so it has to go through toDecrypt.
        assertNotEquals("stub-secret-id", cloud.getCloundSecretId());
        // toDecrypt takes both encrypted values and returns the two plain values joined by a
        // comma.
        assertEquals("stub-secret-id,stub-secret-key", CloudNativeUtils.toDecrypt(cloud.getCloundSecretId(), cloud.getCloundSecretKey()));
    }
}
