/*
 * Covers LoginActivity's sign-in paths. A WeChat login starts from the agreement popup and ends
 * with the user in UserContact and the token in stored user info. A missing app, a cancel or a
 * denial each give their own message. A QQ login runs on its own to the server. WeChat replies are
 * fed through wechatAnswers from JobsTestCase.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.telririx.brainidphoto.R;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class LoginActivityTest extends JobsTestCase {

    /**
     * Opens LoginActivity directly, without home, and runs setup so the screen is created, started
     * and resumed.
     */
    private ActivityController<LoginActivity> openLogin() {
        return Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup();
    }

    @Test
    public void wechatLoginFromTheAgreementPopupStoresUserAndOpensBinding() {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.tvAccount).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup();
        install(WECHAT);

        login.get().findViewById(R.id.rlWX).performClick(); // agreement not ticked: the popup asks first
        assertNull(nextStarted());
        // Clicking the popup's agreement button both accepts and continues: the WeChat request
        // follows with no second click on rlWX.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvAgreement).performClick();
        Intent request = nextStarted();
        assertEquals(WECHAT, request.getComponent().getPackageName());

        wechatAnswers(login, 0, "alice");
        Intent binding = awaitStarted(BindingActivity.class);
        assertTrue(binding.getBooleanExtra("skip", false));
        assertTrue(login.get().isFinishing());
        // Digits are stripped because the nickname carries a number; only the fixed prefix is
        // compared.
        assertEquals("微信用户", UserContact.userBean.getNickname().replaceAll("\\d", ""));
        assertNotNull(UserUtils.token);
        // The stored user info must contain the token, showing the login was persisted and not
        // only held in memory.
        assertTrue(SharedUtils.getUserInfo(app()).contains(UserUtils.token));
    }

    @Test
    public void wechatCancelAndDenyAndMissingAppsGiveTheirMessages() {
        ActivityController<LoginActivity> login = openLogin();
        login.get().findViewById(R.id.llUserAgree).performClick();
        login.get().findViewById(R.id.rlWX).performClick();
        // With no packages installed, both buttons only show a message and start nothing.
        assertEquals("手机没有安装微信", latestToast());
        login.get().findViewById(R.id.rlQQ).performClick();
        assertEquals("手机没有安装QQ", latestToast());

        install(WECHAT);
        login.get().findViewById(R.id.rlWX).performClick();
        // -2 and -4 are the WeChat SDK's user-cancel and auth-denied error codes; each must map to
        // its own message.
        wechatAnswers(login, -2, null);
        assertEquals("授权取消", latestToast());
        login.get().findViewById(R.id.rlWX).performClick();
        wechatAnswers(login, -4, null);
        assertEquals("授权被拒绝", latestToast());
        // Lets any delayed work run, so a finish that happens late would still be caught.
        run(500);
        assertFalse(login.get().isFinishing());
        assertNull(UserContact.userBean);
    }

    @Test
    public void qqLoginGoesThroughItsThreeStepsToTheServer() {
        // QQ is installed before the screen opens; no reply is fed in, so the login must complete
        // by itself.
        install(QQ);
        ActivityController<LoginActivity> login = openLogin();
        login.get().findViewById(R.id.llUserAgree).performClick();
        login.get().findViewById(R.id.rlQQ).performClick();
        assertTrue(waitFor(login.get()::isFinishing)); // the stand-in's QQ account is one per app: maybe bound already
        assertTrue(UserContact.userBean.getNickname().startsWith("QQ用户"));
        assertTrue(UserContact.userBean.getUserAvatar().getImgUrl().startsWith("https://thirdqq.qlogo.cn/"));
        assertEquals("登录成功", latestToast());
    }
}
