package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.telririx.brainidphoto.AppTestCase;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class StartActivityTest extends AppTestCase {

    @Test
    public void firstLaunchAgreesThenStoresAppInfoAndOpensHome() {
        StartActivity start = start(StartActivity.class);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        clickText(start, "同意");
        awaitStarted(HomeActivity.class);
        assertTrue(SharedUtils.getAgreement(start));
        assertEquals(SERVER.url(), SharedUtils.getBaseUrl(start));
        assertNotNull(TencentConfig.tencentCloudBean);
        assertTrue(start.isFinishing());
    }

    @Test
    public void secondLaunchSkipsThePopup() {
        SharedUtils.setAgreement(app(), true);
        StartActivity start = start(StartActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void refusingTheAgreementCloses() {
        StartActivity start = start(StartActivity.class);
        clickText(start, "不同意");
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.getAgreement(start));
    }
}
