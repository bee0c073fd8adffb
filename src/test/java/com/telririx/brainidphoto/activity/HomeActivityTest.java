/*
 * Drives the home screen under Robolectric. Each photo-picker entry sends an ACTION_PICK intent.
 * The test answers it with a picked file, and the matching editor must open with a copy of that
 * file. The test then lays out the spec list and clicks its first row, and walks the order,
 * setting, customer and account entries. After a WeChat login, the account entry must lead to the
 * account manager instead. The second test checks that a cancelled pick and an unreadable file
 * start nothing.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;

import java.io.File;

public class HomeActivityTest extends JobsTestCase {

    @Test
    public void eachEntryOpensItsScreen() throws Exception {
        // The agreement is stored first so StartActivity moves straight on to HomeActivity, whose
        // intent awaitStarted then picks up.
        SharedUtils.setAgreement(app(), true);
        start(StartActivity.class);
        HomeActivity home = start(HomeActivity.class, awaitStarted(HomeActivity.class));

        Uri picked = Uri.fromFile(new File(portrait("picked", 1)));
        // pickers and editors are parallel arrays: the entry at index i must open the editor at
        // the same index.
        int[] pickers = {R.id.tvCrop, R.id.tvRefoot, R.id.tvMatting};
        Class<?>[] editors = {IdphotoCropActivity.class, IdphotoRefootActivity.class, IdphotoMattingActivity.class};
        for (int i = 0; i < pickers.length; i++) {
            home.findViewById(pickers[i]).performClick();
            Intent pick = nextStarted();
            assertEquals(Intent.ACTION_PICK, pick.getAction());
            // Hands the pick intent back to home with RESULT_OK and the file's Uri, as the gallery
            // would on return.
            shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            Intent editor = nextStarted();
            assertEquals(editors[i].getName(), editor.getComponent().getClassName());
            File copy = new File(editor.getStringExtra("photoPath"));
            // The copy must sit directly in PathConfig.photoPath and match the picked file's byte
            // length; only sizes are compared, not contents.
            assertEquals(new File(PathConfig.photoPath), copy.getParentFile());
            assertEquals(new File(picked.getPath()).length(), copy.length());
        }

        RecyclerView specs = home.findViewById(R.id.rvIdphotos);
        // A RecyclerView has no child rows until it is measured and laid out, so without these two
        // calls getChildAt(0) would be null.
        specs.measure(0, 0);
        specs.layout(0, 0, 1080, 1920);
        specs.getChildAt(0).performClick();
        // The details intent must carry a stored spec id; a missing extra falls back to 0 and
        // fails the check.
        assertTrue(awaitStarted(IdphotoDetailsActivity.class).getLongExtra("id", 0) > 0);

        int[] entries = {R.id.tvOrder, R.id.tvSetting, R.id.tvCustomer, R.id.tvAccount};
        Class<?>[] screens = {MyOrderActivity.class, SettingActivity.class, CustomerActivity.class, LoginActivity.class};
        // Before any login the account entry opens LoginActivity, which is the last pair in the
        // arrays.
        for (int i = 0; i < entries.length; i++) {
            home.findViewById(entries[i]).performClick();
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        // wechatLogin leaves a signed-in user, so the same account entry now opens
        // AccoutManagerActivity.
        wechatLogin("erin");
        home.findViewById(R.id.tvAccount).performClick();
        awaitStarted(AccoutManagerActivity.class);
    }

    @Test
    public void aCancelledOrUnreadablePickOpensNothing() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.tvCrop).performClick();
        Intent pick = nextStarted();
        // A cancelled result with null data must start no editor.
        shadowOf(home).receiveResult(pick, Activity.RESULT_CANCELED, null);
        home.findViewById(R.id.tvCrop).performClick();
        shadowOf(home).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/nonexistent.jpg"))));
        assertEquals("照片读取失败", latestToast());
        // A null from nextStarted means the unreadable file produced only the toast and no editor
        // intent.
        assertEquals(null, nextStarted());
    }
}
