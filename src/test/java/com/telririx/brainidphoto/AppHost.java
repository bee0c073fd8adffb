/*
 * Starts the stub server and points the "telririx.api.url" property at it. It then builds the
 * package's launcher activity in Robolectric, and after that each activity the app starts next,
 * running the main looper between builds. This goes on until no start is queued and six seconds of
 * wall time have passed. The last activity built counts as the one in front. Its window, or the
 * latest dialog if that is still showing, is walked to print every visible non-empty text and then
 * drawn into target/screenshot.png, and the server is stopped in finally.
 */
package com.telririx.brainidphoto;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telririx.stubserver.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command (README): starts the stub server, points the app's setting at it, lets Robolectric create the
 * application and launch the manifest's launcher activity, runs the main looper through the splash, then prints the
 * activity in front with its texts and saves a screenshot to target/screenshot.png.
 */
@RunWith(AppTestRunner.class)
public class AppHost {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer server = StubServer.start();
        System.setProperty("telririx.api.url", server.url());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity front = null;
            long end = System.currentTimeMillis() + 6000;
            // The loop keeps going while a start is pending, even past the deadline. Each round
            // advances the looper clock 200 ms but sleeps only 50 ms of wall time, so a quiet app
            // gets at most about 120 rounds, roughly 24 s of looper time, for its timers.
            while (intent != null || System.currentTimeMillis() < end) {
                if (intent != null) {
                    Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                    front = Robolectric.buildActivity(c, intent).setup().get();
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
                Thread.sleep(50);
                // Pops the next queued start; null stops the building, but the loop still idles
                // until the deadline.
                intent = shadowOf(app).getNextStartedActivity();
            }
            System.out.println("In front: " + front.getClass().getName());
            View root = front.getWindow().getDecorView();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Popup shown:");
                root = dialog.getWindow().getDecorView();
            }
            printTexts(root);
            // createBitmap rejects a zero width or height, so an unmeasured view still gets a 1 by
            // 1 bitmap.
            Bitmap shot = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(shot));
            try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: target/screenshot.png");
        } finally {
            server.stop();
        }
    }

    /**
     * Walks depth first in child order. A view that is not VISIBLE cuts off its whole subtree, and
     * only TextViews with at least one character are printed, each indented by two spaces.
     */
    private static void printTexts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("  " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
