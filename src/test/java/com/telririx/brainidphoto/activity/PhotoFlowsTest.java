/*
 * Drives the photo screens through Robolectric the way a user does. Each flow starts on Home,
 * answers the pick request with a portrait from the portrait helper, then clicks sizes, colours,
 * flip, reset and beauty tools, checking the shown bitmap, the preview frame and the files written
 * under PathConfig. The helpers chain together: picture marks the portrait, pick returns it as the
 * activity result, fromHome checks the started screen's photo path and creates that screen, and
 * pickSize and save click a size or the title button and check what follows. Most checks poll with
 * waitFor because the screens finish their work later. The last test calls PhotoProcessing
 * directly, through a listener that records what it reports.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.brainidphoto.AppTestCase;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;

import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** The photo flows as a user runs them from Home, on a made-up portrait. */
public class PhotoFlowsTest extends AppTestCase {

    /** The portrait with a green mark on the left shoulder, so a flip shows. */
    private Uri picture(int faces) throws Exception {
        // The portrait file is overwritten in place, so the picked path is the marked one. copy
        // gives a mutable ARGB_8888 bitmap, because a bitmap decoded from a file cannot be drawn
        // on.
        String path = portrait("pick", faces);
        Bitmap b = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
        Paint p = new Paint();
        p.setColor(Color.rgb(0, 200, 0));
        // The mark is a 50 by 50 square from (150,650) to (200,700). The flip check later finds it
        // by its exact colour, which is why the file is written as lossless PNG.
        new Canvas(b).drawRect(150, 650, 200, 700, p);
        try (FileOutputStream out = new FileOutputStream(path)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(new File(path));
    }

    /** Answers a pick for a result started by the activity with the portrait. */
    private void pick(Activity activity, int faces) throws Exception {
        // The activity must already have asked for a result. The intent it started has to be a
        // pick and has to match what nextStarted returns.
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals(pick, nextStarted());
        // RESULT_OK with the file URI as data reaches the activity's result handler as if the user
        // had chosen the picture.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture(faces)));
    }

    /** From Home: tap an entry, pick the portrait, and create the screen Home opens. */
    private <T extends Activity> T fromHome(int entry, Class<T> c, int faces) throws Exception {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(entry).performClick();
        pick(home, faces);
        Intent open = awaitStarted(c);
        // The screen Home opens must be given a photo path inside PathConfig.photoPath. Comparing
        // getParent with getPath checks only the directory.
        assertTrue(new File(open.getStringExtra("photoPath")).getParent().equals(new File(PathConfig.photoPath).getPath()));
        return start(c, open);
    }

    /**
     * Returns null while the preview has no drawable or holds one that is not a bitmap. Tests
     * compare the returned bitmaps by identity to notice that a new image was set.
     */
    private static Bitmap shown(Activity a) {
        ImageView v = a.findViewById(R.id.ivIdphoto);
        return v.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) v.getDrawable()).getBitmap() : null;
    }

    /**
     * The cast assumes the frame's background is a ColorDrawable. The colour buttons set that
     * background.
     */
    private static int background(Activity a) {
        return ((ColorDrawable) a.findViewById(R.id.rlIdphoto).getBackground()).getColor();
    }

    /**
     * The bitmap's height over width must match the spec's PHeight over PWidth within 0.02. For
     * example, a 295 by 413 spec needs about 413 / 295 = 1.40.
     */
    private static void assertRatio(Bitmap b, Idphoto spec) {
        assertEquals(spec.getPHeight() * 1f / spec.getPWidth(), b.getHeight() * 1f / b.getWidth(), 0.02f);
    }

    private static View child(Activity a, int list, int i) {
        return ((ViewGroup) a.findViewById(list)).getChildAt(i);
    }

    /** Picks the common size of this name: the photo and its preview frame take the size's shape. */
    private Idphoto pickSize(Activity a, String name) {
        // On the matting and refoot screens llInchs has one child before the sizes, so the size at
        // index i is child i + 1. On the crop screen, child 0 is already the first size.
        List<Idphoto> specs = DaoManager.getInstance(app()).getIdphotoLists(true, null);
        int i = 0;
        // A name that is not in the list runs past the end and throws IndexOutOfBoundsException.
        while (!specs.get(i).getName().equals(name)) {
            i++;
        }
        float ratio = specs.get(i).getPHeight() * 1f / specs.get(i).getPWidth();
        child(a, R.id.llInchs, i + 1).performClick();
        // Waits until the shown bitmap takes the new size's shape. This also rules out the bitmap
        // left by an earlier pick of another size.
        assertTrue(waitFor(() -> shown(a) != null && Math.abs(shown(a).getHeight() * 1f / shown(a).getWidth() - ratio) < 0.02f));
        ViewGroup.LayoutParams frame = a.findViewById(R.id.rlIdphoto).getLayoutParams();
        // The frame's layout params must take the same ratio. The size name is the failure
        // message, so a mismatch says which size failed.
        assertEquals(name, ratio, frame.height * 1f / frame.width, 0.02f);
        return specs.get(i);
    }

    private Intent save(Activity a, int type) {
        // Clicking the title's right text starts the save-and-print screen.
        a.findViewById(R.id.title_right_text).performClick();

        Intent next = awaitStarted(IdphotoSavePrintActivity.class);
        // type tells the next screen which flow made the photo: 0 from edit, 1 from crop, 2 from
        // matting and 3 from refoot in these tests.
        assertEquals(type, next.getIntExtra("type", -1));
        String name = next.getStringExtra("idphotoName");
        // Both the plain PNG and the watermarked PNG must already exist under the name passed on
        // in idphotoName.
        assertTrue(new File(PathConfig.mattingPath + name + ".png").exists());
        assertTrue(new File(PathConfig.mattingWatermarkPath + name + ".png").exists());
        return next;
    }

    private Intent crop() throws Exception {
        // With one face the crop screen passes face detection. The wait needs both a preview and
        // exactly one file in PathConfig.facePath.
        IdphotoCropActivity crop = fromHome(R.id.tvCrop, IdphotoCropActivity.class, 1);
        assertTrue(waitFor(() -> shown(crop) != null && new File(PathConfig.facePath).list().length == 1));
        Bitmap original = shown(crop);
        List<Idphoto> specs = DaoManager.getInstance(app()).getIdphotoLists(true, null);
        // On this screen llInchs holds exactly one child per size, with no extra child for
        // pickSize to skip.
        assertEquals(specs.size(), ((ViewGroup) crop.findViewById(R.id.llInchs)).getChildCount());

        crop.findViewById(R.id.title_right_text).performClick();
        // run(200) gives the click's toast time to appear. Saving before a size is chosen must
        // toast instead of starting the next screen.
        run(200);
        assertEquals("请选择裁剪尺寸", latestToast());

        child(crop, R.id.llInchs, 0).performClick();
        // Identity comparison: any new bitmap set on the view counts, even one with equal pixels.
        assertTrue(waitFor(() -> shown(crop) != original));
        Bitmap cut = shown(crop);
        assertRatio(cut, specs.get(0));
        Bitmap[] file = new Bitmap[1];
        // Polls until mattingPath holds exactly one file that decodes. The result is kept in a
        // one-element array because a lambda can only capture effectively final locals.
        assertTrue(waitFor(() -> new File(PathConfig.mattingPath).list().length == 1
                && (file[0] = BitmapFactory.decodeFile(PathConfig.mattingPath + new File(PathConfig.mattingPath).list()[0])) != null));
        Bitmap clean = file[0];
        // The on-screen cut carries the watermark, so it must differ from the clean file saved
        // under mattingPath.
        assertFalse("watermarked", clean.sameAs(cut));

        crop.findViewById(R.id.tvFlip).performClick();
        assertTrue(waitFor(() -> shown(crop) != cut));
        Bitmap flipped = shown(crop);
        int mark = 0;
        // Scans the clean image in row-major order, where index mark gives x = mark % width and y
        // = mark / width, for the first pixel with exactly the mark's green. If the mark were
        // absent, the scan would run off the image and throw.
        while (clean.getPixel(mark % clean.getWidth(), mark / clean.getWidth()) != Color.rgb(0, 200, 0)) {
            mark++;
        }
        // Steps 5 pixels right and down from the square's first pixel so the probe sits inside the
        // mark. For example, a first green pixel at (40,300) gives (45,305), which mirrors in a
        // 295 wide image to x = 295 - 1 - 45 = 249.
        int x = mark % clean.getWidth() + 5, y = mark / clean.getWidth() + 5;
        assertEquals(clean.getPixel(x, y), flipped.getPixel(flipped.getWidth() - 1 - x, y));
        // The same spot in the flipped image must no longer hold the mark, so an image that was
        // not flipped fails.
        assertNotEquals(clean.getPixel(x, y), flipped.getPixel(x, y));

        crop.findViewById(R.id.tvReset).performClick();
        // Reset must bring back the very bitmap object shown first.
        assertTrue(shown(crop) == original);

        // Reset put the original back, so a size is chosen again to give save a cut. run(1000)
        // leaves time before save checks the files.
        child(crop, R.id.llInchs, 0).performClick();
        assertTrue(waitFor(() -> shown(crop) != original));
        run(1000);
        // The intent returned here feeds savePrintOfACrop.
        return save(crop, 1);
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi") // a screen where 身份证 fits under the preview's height and 一寸 does not
    public void mattingFromHome() throws Exception {
        // The wait is for four children while the colour table holds three, so this row has one
        // child besides the colours.
        IdphotoMattingActivity matting = fromHome(R.id.tvMatting, IdphotoMattingActivity.class, 1);
        assertTrue(waitFor(() -> ((ViewGroup) matting.findViewById(R.id.llColors)).getChildCount() == 4));
        List<IdphotoColor> colors = DaoManager.getInstance(app()).getIdphotoColorLists(null);
        assertEquals(3, colors.size());
        // Sizes are only picked once mattingOriginalPath holds its one file.
        assertTrue(waitFor(() -> new File(PathConfig.mattingOriginalPath).list().length == 1));
        // Picking 身份证 first makes the 一寸 pick a change of shape. On this screen size, that change
        // also switches which side bounds the frame.
        pickSize(matting, "身份证");
        Idphoto spec = pickSize(matting, "一寸");
        // The matted photo keeps a transparent corner. The chosen colour shows through from the
        // frame's background rather than being painted into the bitmap.
        assertEquals(0, Color.alpha(shown(matting).getPixel(0, 0)));
        matting.findViewById(R.id.tvFill).performClick();
        // Child 2 is colour entry 1, because the row's first child is not a colour.
        child(matting, R.id.llColors, 2).performClick();
        assertEquals(Color.parseColor(colors.get(1).getVal()), background(matting));
        Intent next = save(matting, 2);
        // colorId and id carry the database ids of the chosen colour and size. The casts make
        // assertEquals compare two longs.
        assertEquals((long) colors.get(1).getId(), next.getLongExtra("colorId", 0));
        assertEquals((long) spec.getId(), next.getLongExtra("id", 0));
    }

    @Test
    @Config(qualifiers = "w360dp-h780dp-xhdpi")
    public void refootFromHome() throws Exception {
        IdphotoRefootActivity refoot = fromHome(R.id.tvRefoot, IdphotoRefootActivity.class, 1);
        // Here child 1 matches colour entry 1, so this row has no extra leading child.
        assertTrue(waitFor(() -> ((ViewGroup) refoot.findViewById(R.id.llColors)).getChildCount() > 0));
        List<IdphotoColor> colors = DaoManager.getInstance(app()).getIdphotoColorLists(null);
        Bitmap original = shown(refoot);
        child(refoot, R.id.llColors, 1).performClick();
        assertTrue(waitFor(() -> shown(refoot) != original));
        Bitmap onColour = shown(refoot);
        // A colour change keeps the bitmap's size and its transparency. Only the frame's
        // background changes.
        assertEquals(original.getWidth(), onColour.getWidth());
        assertEquals(original.getHeight(), onColour.getHeight());
        assertEquals(0, Color.alpha(onColour.getPixel(0, 0)));
        assertEquals(Color.parseColor(colors.get(1).getVal()), background(refoot));

        // The size row is reached through tvEditInch before any size is picked.
        refoot.findViewById(R.id.tvEditInch).performClick();
        pickSize(refoot, "身份证");
        Idphoto spec = pickSize(refoot, "一寸");
        run(1000);
        Intent next = save(refoot, 3);
        assertEquals((long) spec.getId(), next.getLongExtra("id", 0));
    }

    @Test
    public void specAndBeautyFromHome() throws Exception {
        HomeActivity home = start(HomeActivity.class);
        RecyclerView specs = home.findViewById(R.id.rvIdphotos);
        // A RecyclerView has no children until it is measured and laid out, so both are done by
        // hand to get child 0 to click.
        specs.measure(0, 0);
        specs.layout(0, 0, 1000, 2000);
        specs.getChildAt(0).performClick();
        Intent details = awaitStarted(IdphotoDetailsActivity.class);
        // The spec is read back by the id Home passed, so later checks follow whichever size the
        // first card holds.
        Idphoto spec = DaoManager.getInstance(app()).getIdphoto(details.getLongExtra("id", 0));
        IdphotoDetailsActivity detailsActivity = start(IdphotoDetailsActivity.class, details);
        detailsActivity.findViewById(R.id.tvChoose).performClick();
        // The details screen's choose button asks for a pick, which is answered the same way as
        // Home's.
        pick(detailsActivity, 1);

        Intent editIntent = awaitStarted(IdphotoEditActivity.class);
        IdphotoEditActivity edit = start(IdphotoEditActivity.class, editIntent);
        View screen = edit.getWindow().getDecorView();
        screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));// the screen draws: the frame learns its size
        assertTrue(waitFor(() -> shown(edit) != null));
        // The matting file named by idphotoName must take the spec's ratio, although no size was
        // picked on the edit screen.
        assertRatio(BitmapFactory.decodeFile(PathConfig.mattingPath + editIntent.getStringExtra("idphotoName") + ".png"), spec);
        // Before any colour is chosen, the frame shows the colour stored under cloud ID 3.
        assertEquals(Color.parseColor(DaoManager.getInstance(app()).getIdphotoColorByCloudID(3).getVal()), background(edit));

        edit.findViewById(R.id.rlBeauty).performClick();
        SeekBar bar = edit.findViewById(R.id.seekBarBeauty);
        // Each beauty tool in turn goes back to the tool list, chooses the tool and sets the bar
        // to half its maximum. onStopTrackingTouch is fired by hand because setProgress alone does
        // not end a drag. Each tool must produce a new bitmap with different pixels.
        for (int b : new int[]{R.id.llBeautySkin, R.id.llBeautySmooth, R.id.llBeautySlim, R.id.llBeautyEye}) {
            Bitmap before = shown(edit);
            edit.findViewById(R.id.rlBeautyBack).performClick();
            edit.findViewById(b).performClick();
            bar.setProgress(bar.getMax() / 2);
            shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
            assertTrue(waitFor(() -> shown(edit) != before));
            assertFalse(shown(edit).sameAs(before));
            if (b == R.id.llBeautySlim) {
                assertJawsMoveInAlike(before, shown(edit));
            }
        }
        // back from slim face (at most 8) to whitening: its own level shows again
        edit.findViewById(R.id.rlBeautyBack).performClick();
        edit.findViewById(R.id.llBeautySlim).performClick();
        edit.findViewById(R.id.rlBeautyBack).performClick();
        edit.findViewById(R.id.llBeautySkin).performClick();
        assertEquals(50, bar.getProgress());
        edit.findViewById(R.id.rlColorBg).performClick();
        // Child 0 of the edit screen's colour row gives the colour stored under cloud ID 1.
        child(edit, R.id.llColors, 0).performClick();
        assertEquals(Color.parseColor(DaoManager.getInstance(app()).getIdphotoColorByCloudID(1).getVal()), background(edit));
        edit.findViewById(R.id.title_right_text).performClick();
        Intent next = awaitStarted(IdphotoSavePrintActivity.class);
        // The edit flow passes type 0 and writes its result under mattingBeautyPath with the same
        // name.
        assertEquals(0, next.getIntExtra("type", -1));
        assertTrue(new File(PathConfig.mattingBeautyPath + editIntent.getStringExtra("idphotoName") + ".png").exists());
    }

    /** The first and last skin columns of the row, or null. */
    private static int[] skinEdges(Bitmap b, int y) {
        // A pixel counts as skin when its alpha is over 128, its green is over 100 and its red
        // exceeds its blue by more than 30.
        int[] edges = null;
        for (int x = 0; x < b.getWidth(); x++) {
            int c = b.getPixel(x, y);
            if (Color.alpha(c) > 128 && Color.green(c) > 100 && Color.red(c) - Color.blue(c) > 30) {
                // A new array on each hit keeps the first column and moves the last one to x.
                edges = edges == null ? new int[]{x, x} : new int[]{edges[0], x};
            }
        }
        return edges;
    }

    /** Slim face pulls the two sides of the face in alike at every height. */
    private static void assertJawsMoveInAlike(Bitmap before, Bitmap after) {
        int most = 0;
        for (int y = 0; y < before.getHeight(); y++) {
            int[] was = skinEdges(before, y), is = skinEdges(after, y);
            if (was != null && is != null && was[1] - was[0] > 120) { // the face's rows, above the narrower neck
                // The left edge's inward move must equal the right edge's within 4 pixels. For
                // example, was [100,260] and is [108,253] give moves of 8 and 7, which passes.
                assertEquals("row " + y, is[0] - was[0], was[1] - is[1], 4);
                most = Math.max(most, is[0] - was[0]);
            }
        }
        // At least one face row must move in by more than 5 pixels, so an unchanged face fails
        // too.
        assertTrue(most > 5);
    }

    @Test
    public void savePrintOfACrop() throws Exception {
        // Starts from the crop flow, so the intent carries type 1, a size id and the saved photo's
        // name.
        Intent intent = crop();
        IdphotoSavePrintActivity savePrint = start(IdphotoSavePrintActivity.class, intent);
        String name = intent.getStringExtra("idphotoName");
        assertNotNull(shown(savePrint));
        // The screen writes the photo under mattingInchPath with the same name.
        assertTrue(waitFor(() -> new File(PathConfig.mattingInchPath + name + ".png").exists()));
        savePrint.findViewById(R.id.llSave).performClick();
        Intent saveIntent = awaitStarted(IdphotoSaveActivity.class);
        assertEquals(name, saveIntent.getStringExtra("idphotoName"));
        // on a fresh install: the colours Home loaded offer the multi-background row
        assertEquals(View.VISIBLE, start(IdphotoSaveActivity.class, saveIntent).findViewById(R.id.llMultiBg).getVisibility());
        run(1200);
        savePrint.findViewById(R.id.llPrint).performClick();
        Intent printIntent = awaitStarted(IdphotoPrintActivity.class);
        // The print screen receives the same size id the crop chose.
        assertEquals(intent.getLongExtra("id", 0), printIntent.getLongExtra("id", 0));
        run(1200);
        savePrint.findViewById(R.id.tvBackEdit).performClick();
        // Going back to edit only finishes this screen.
        assertTrue(savePrint.isFinishing());

        // The same intent with its id swapped to the spec stored under cloud ID 7 must hide the
        // print button.
        Idphoto idCard = DaoManager.getInstance(app()).getIdphotoByCloudID(7);
        IdphotoSavePrintActivity notPrintable = start(IdphotoSavePrintActivity.class, new Intent(intent).putExtra("id", idCard.getId()));
        assertEquals(View.GONE, notPrintable.findViewById(R.id.llPrint).getVisibility());
        run(2000);
    }

    /** Waits for the popup showing this text and answers "确定". */
    private void confirm(String text) {
        // Polls every shown dialog for one whose window holds the text, and keeps the matching
        // view. 确定 is then clicked in that same window.
        View[] popup = new View[1];
        assertTrue(waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing()
                && (popup[0] = findText(d.getWindow().getDecorView(), text)) != null)));
        findText(popup[0].getRootView(), "确定").performClick();
    }

    @Test
    public void noFaceOrTwoFacesEndTheFlow() throws Exception {
        // Zero faces on crop and two faces on matting each bring up a popup whose confirmation
        // finishes the screen.
        IdphotoCropActivity crop = fromHome(R.id.tvCrop, IdphotoCropActivity.class, 0);
        confirm(crop.getString(R.string.no_face));
        assertTrue(crop.isFinishing());

        IdphotoMattingActivity matting = fromHome(R.id.tvMatting, IdphotoMattingActivity.class, 2);
        confirm(matting.getString(R.string.over_face));
        assertTrue(matting.isFinishing());
    }

    /** What PhotoProcessing reports to the screen. */
    private static class Reports implements OnFaceListener {
        /**
         * faces is the last face list reported, and cut and marked are the last crop pair. crops
         * counts crop reports so a test can prove none came. fits stays null until onAppropriate
         * is called, so a test can tell "no report" apart from true.
         */
        List<MLFace> faces;
        Bitmap cut, marked;
        int crops;
        Boolean fits;

        public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess) {
            this.faces = faces;
        }

        public void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess) {
        }

        /**
         * Keeps only the plain bitmap, the watermarked bitmap and the count. The size and offset
         * arguments are ignored.
         */
        public void onPeopleCrop(Bitmap bitmap, Bitmap watermarked, int w, int h, int top, int flag, boolean isSuccess) {
            cut = bitmap;
            crops++;
            marked = watermarked;
        }

        public void onAppropriate(boolean isSuccess) {
            fits = isSuccess;
        }
    }

    @Test
    public void cropKeepsTheSpecRatioOrSaysTheFaceDoesNotFit() throws Exception {
        Bitmap photo = BitmapFactory.decodeFile(portrait("rules", 1));
        Reports reports = new Reports();
        // getInstance takes the listener, so reports arrive through Reports. The asserts right
        // after each call show that these calls report before they return.
        PhotoProcessing processing = PhotoProcessing.getInstance(reports);
        processing.analyzerFace(photo);
        assertEquals(1, reports.faces.size());
        MLFace face = reports.faces.get(0);

        // 295 by 413 gives a height over width of about 1.40.
        processing.cropBitmap(photo, face, 295, 413, "水印", false);
        assertEquals(413f / 295, reports.cut.getHeight() * 1f / reports.cut.getWidth(), 0.02f);
        assertFalse(reports.cut.sameAs(reports.marked));
        // cropPeople takes the ratio directly, and 579 / 413 is also about 1.40. A face that fits
        // gives no onAppropriate report.
        processing.cropPeople(photo, face, 579f / 413, "水印");
        assertEquals(579f / 413, reports.cut.getHeight() * 1f / reports.cut.getWidth(), 0.02f);
        assertNull(reports.fits);

        // too short a picture for the ratio: the screen is told once, and no cut follows
        reports.crops = 0;
        // The 600 by 420 slice starts at the top left, so the face's coordinates still refer to
        // the same pixels.
        processing.cropBitmap(Bitmap.createBitmap(photo, 0, 0, 600, 420), face, 295, 413, "水印", false);
        assertEquals(Boolean.FALSE, reports.fits);
        assertEquals(0, reports.crops);
        // the face too low for a wide ratio
        reports.fits = null;
        // A ratio of 0.3 asks for a height of three tenths of the width.
        processing.cropPeople(photo, face, 0.3f, "水印");
        assertEquals(Boolean.FALSE, reports.fits);
        assertEquals(0, reports.crops);
    }
}
