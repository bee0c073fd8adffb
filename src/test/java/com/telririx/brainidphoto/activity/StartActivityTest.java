/*
 * Covers the launch screen. On first launch it shows the agreement popup with two links, and
 * agreeing stores the agreement and the server's settings and opens Home. Later launches skip the
 * popup and either restore or drop a signed-in user. Refusing closes the screen without storing
 * agreement.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;

import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

public class StartActivityTest extends JobsTestCase {

    @Test
    public void firstLaunchAgreesThenStoresAppInfoAndOpensHome() {
        assertNotNull(SharedUtils.getPhotoID(app())); // the application's start ran first
        assertTrue(new File(PathConfig.photoPath).isDirectory() && new File(PathConfig.orderPhotoPath).isDirectory());
        StartActivity start = start(StartActivity.class);
        // On first launch the agreement popup is showing right after start.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgreement).performClick();
        Intent page = awaitStarted(WebBrowseActivity.class);
        // Only the prefix is checked because a name parameter follows it.
        assertTrue(page.getStringExtra("url").startsWith("http://m.idphoto.example/pages/protocol/protocol?name="));
        ShadowDialog.getLatestDialog().findViewById(R.id.tvPolicies).performClick();
        page = awaitStarted(WebBrowseActivity.class);
        assertTrue(page.getStringExtra("url").startsWith("http://m.idphoto.example/pages/privacy/privacy?name="));

        clickText(start, "同意");
        awaitStarted(HomeActivity.class);
        assertTrue(start.isFinishing());
        assertTrue(SharedUtils.getAgreement(start));
        // The telririx preferences are read directly for values that have no SharedUtils getter.
        SharedPreferences sp = app().getSharedPreferences("telririx", 0);
        // After agreeing, the base and payment URLs point at the test server. The bucket, multi
        // price and version are also stored, and the cloud bean is set in TencentConfig as well.
        assertEquals(SERVER.url(), SharedUtils.getBaseUrl(start));
        assertEquals(SERVER.url() + "wxpay", SharedUtils.getWxPayUrl(start));
        assertEquals(SERVER.url() + "payStatus", sp.getString("payStatusUrl", null));
        assertEquals("idphoto-1250000000", SharedUtils.getTencentCloud(start).getCloundBucket());
        assertNotNull(TencentConfig.tencentCloudBean);
        assertEquals(5f, SharedUtils.getBaseMultiPrice(start), 0);
        assertEquals(1, sp.getInt("version", 0));
    }

    @Test
    public void secondLaunchSkipsThePopup() {
        SharedUtils.setAgreement(app(), true);
        StartActivity start = start(StartActivity.class);
        // With the agreement already stored, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void secondLaunchKeepsTheSignedInUser() {
        SharedUtils.setAgreement(app(), true);
        wechatLogin("carol");
        String stored = SharedUtils.getUserInfo(app());
        // Only the stored user info survives this reset of the in-memory user and token.
        UserContact.userBean = null; // the app is started anew
        UserUtils.token = null;
        start(StartActivity.class);
        // The result of waitFor is ignored here; the asserts below do the checking.
        waitFor(() -> UserContact.userBean != null);
        assertNotNull(UserContact.userBean);
        assertNotNull(UserUtils.token); // the start's answer opens a new session
        // The token set during start must be the same one the restored user holds.
        assertEquals(UserUtils.token, UserContact.userBean.getToken());

        // the start's token serves the user's calls: sign out
        SettingActivity setting = start(SettingActivity.class);
        setting.findViewById(R.id.rlSignOut).performClick();
        clickText(setting, "退出");
        waitFor(setting::isFinishing);
        assertEquals("已退出登录", latestToast());
        // a launch that still holds the signed-out user forgets it
        SharedUtils.setUserInfo(app(), stored);
        UserContact.userBean = null;
        start(StartActivity.class);
        assertTrue(waitFor(() -> SharedUtils.getUserInfo(app()) == null));
        assertNull(UserContact.userBean);
    }

    @Test
    public void refusingTheAgreementCloses() {
        StartActivity start = start(StartActivity.class);
        // Refusing both finishes the screen and leaves the agreement unset.
        clickText(start, "不同意");
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.getAgreement(start));
    }
}
