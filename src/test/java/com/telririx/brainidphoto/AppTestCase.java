package com.telririx.brainidphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririx.stubserver.StubServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Base of the app's Robolectric tests: one stub server for the run, the app's setting pointed at it, helpers to run
 * the main looper while the server answers, and the app's static state cleared after each test (Robolectric makes a
 * new application per test but keeps the classes, so singletons would outlive their database).
 */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {

    /**
     * Started once, when the class is initialised, and never stopped here. All tests of the class
     * share it.
     */
    protected static final StubServer SERVER = StubServer.start();

    static {
        // This runs after SERVER is assigned and before any test builds an activity.
        System.setProperty("telririx.api.url", SERVER.url());
    }

    protected Application app() {
        return RuntimeEnvironment.getApplication();
    }

    protected <T extends Activity> T start(Class<T> c, Intent intent) {
        return Robolectric.buildActivity(c, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> c) {
        return start(c, new Intent(app(), c));
    }

    /** Runs the main looper (and its clock) until the condition holds, while the server answers; false after 15 s. */
    protected boolean waitFor(BooleanSupplier condition) {
        // The 15 s limit is wall time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Tasks already posted run before the first check, so a condition that is already met
            // returns without advancing the clock.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            // Advancing the clock runs delayed posts. The sleep lets the server thread answer
            // before the next check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        // The condition is checked once more after the deadline, so one that comes true during the
        // last sleep still counts.
        return condition.getAsBoolean();
    }

    /** Runs the main looper for the given time of its clock, giving the server time to answer. */
    protected void run(long millis) {
        // The clock moves in 100 ms steps, rounded up. run(150) advances 200 ms, and run(3000)
        // takes 30 steps with about 300 ms of real sleep.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs what is due at the final clock time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Waits for the next started activity. */
    protected Intent awaitStarted(Class<? extends Activity> c) {
        // The array lets the lambda hand out the intent it consumed.
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = nextStarted()) != null);
        // Only the first started activity is taken. If it is of another class, the test fails
        // instead of waiting for a later one. A timeout reports "got null".
        if (next[0] == null || !next[0].getComponent().getClassName().equals(c.getName())) {
            throw new AssertionError("expected " + c.getSimpleName() + " to start, got " + next[0]);
        }
        return next[0];
    }

    protected String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Clicks the first visible view showing exactly this text, in the showing popup if there is one, else in the activity. */
    protected void clickText(Activity activity, String text) {
        // The latest dialog may already be dismissed, so it is used only while showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        View v = findText(root, text);
        if (v == null) {
            throw new AssertionError("no view shows " + text);
        }
        v.performClick();
        // Runs the work the click posted, such as opening a dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static View findText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // contentEquals compares against any CharSequence, including styled text, and the match
        // must be exact.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = findText(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Writes a made-up portrait as a user's photo: a plain light background, one skin-toned face with hair and two
     * eyes, shoulders in a dark shirt reaching the bottom. faces=2 paints two people side by side, 0 none.
     */
    protected String portrait(String name, int faces) throws Exception {
        // Example values: with faces=1, cx=300 and s=1. With faces=2, cx=200 and 400, and s=0.5
        // narrows each figure to fit.
        int w = 600, h = 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(200, 220, 240));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int i = 0; i < faces; i++) {
            float cx = faces == 1 ? w / 2f : w * (i + 1) / 3f;
            float s = faces == 1 ? 1f : 0.5f;
            paint.setColor(Color.rgb(40, 50, 70));
            // The bottom at h+40 lies past the bitmap, so the shoulders reach the lower edge with
            // their rounded corners cut off.
            canvas.drawRoundRect(new RectF(cx - 230 * s, 560, cx + 230 * s, h + 40), 120 * s, 120 * s, paint);
            paint.setColor(Color.rgb(30, 20, 15));
            // The hair is painted before the face oval, which covers all but its top and sides.
            canvas.drawOval(new RectF(cx - 125 * s, 170, cx + 125 * s, 360), paint);
            paint.setColor(Color.rgb(224, 172, 140));
            canvas.drawRect(cx - 50 * s, 450, cx + 50 * s, 580, paint);
            canvas.drawOval(new RectF(cx - 110 * s, 210, cx + 110 * s, 490), paint);
            paint.setColor(Color.rgb(40, 30, 30));
            canvas.drawOval(new RectF(cx - 60 * s, 310, cx - 25 * s, 330), paint);
            canvas.drawOval(new RectF(cx + 25 * s, 310, cx + 60 * s, 330), paint);
        }
        // An earlier file of the same name in the cache directory is overwritten.
        File file = new File(app().getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsolutePath();
    }

    @After
    public void clearAppState() throws Exception {
        // Every non-static-final field of these classes must be a reference or an int. set(null,
        // null) on another primitive type throws.
        for (String name : new String[]{"com.telririx.brainidphoto.dao.DaoManager", "com.telririx.lib.utils.UserContact",
                "com.telririx.lib.utils.UserUtils", "com.telririx.lib.utils.TencentConfig",
                "com.telririx.brainidphoto.utils.CosServiceFactory"}) {
            for (Field f : Class.forName(name).getDeclaredFields()) {
                // Final fields are skipped because setting them through reflection throws.
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
                    f.setAccessible(true);
                    f.set(null, f.getType() == int.class ? (Object) 0 : null);
                }
            }
        }
    }
}
