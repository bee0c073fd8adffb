/*
 * Drives the account, binding and settings screens through the base class's login helpers and the
 * stub server. It asserts on toasts, visibility and the user state held in UserContact, UserUtils
 * and SharedUtils. A ten-digit mobile is refused and an eleven-digit one binds, and the account
 * screen shows the signed-in user and refreshes the mobile on resume. Settings hides its withdraw
 * and sign-out rows when nobody is signed in, and sign-out and account deletion take effect only
 * once their dialog is confirmed.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telririx.brainidphoto.R;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountJobsTest extends JobsTestCase {

    /**
     * Builds the screen from the very intent Home queued, so extras such as "skip" or "mobile"
     * reach it; awaitStarted fails if a different activity started first.
     */
    private <T extends android.app.Activity> T openFromHome(int entry, Class<T> screen) {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(entry).performClick();
        return start(screen, awaitStarted(screen));
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void bindingRefusesAWrongMobileBindsARightOneAndSkips() {
        wechatLogin("frank");
        BindingActivity skip = start(BindingActivity.class, awaitStarted(BindingActivity.class));
        // With the skip action shown, this tap alone finishes the screen.
        skip.findViewById(R.id.title_right_text).performClick(); // 跳过
        assertTrue(skip.isFinishing());

        AccoutManagerActivity account = openFromHome(R.id.tvAccount, AccoutManagerActivity.class);
        account.findViewById(R.id.rlMobile).performClick();
        Intent intent = awaitStarted(BindingActivity.class);
        // The default of true makes the assertion fail when the extra is missing, not only when it
        // is true.
        assertFalse(intent.getBooleanExtra("skip", true));
        BindingActivity binding = start(BindingActivity.class, intent);
        assertEquals(View.GONE, binding.findViewById(R.id.title_right_text).getVisibility());
        ((EditText) binding.findViewById(R.id.etMobile)).setText("2381234567");
        // Ten digits are refused with the format toast and the screen stays.
        binding.findViewById(R.id.btnBinding).performClick();
        assertEquals("手机号格式错误", latestToast());
        ((EditText) binding.findViewById(R.id.etMobile)).setText("13812345678");
        binding.findViewById(R.id.btnBinding).performClick();
        // Binding completes only while the looper runs, so the test loops until the screen
        // finishes; the toast and user checks below tell whether it did.
        waitFor(binding::isFinishing);
        assertEquals("绑定成功", latestToast());
        assertEquals("13812345678", UserContact.userBean.getUserBinding().getMobile());
        // The mobile must reach both the in-memory user and the stored user info string.
        assertTrue(SharedUtils.getUserInfo(app()).contains("13812345678"));
    }

    @Test
    public void accountShowsTheUserAndChangesTheMobile() {
        install(QQ);
        // Kept as a controller rather than going through start, so the screen can be paused and
        // resumed later.
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, new Intent(app(), LoginActivity.class)).setup();
        login.get().findViewById(R.id.llUserAgree).performClick();
        login.get().findViewById(R.id.rlQQ).performClick();
        // The QQ login ends by starting the binding screen; its intent is only consumed here and
        // never built.
        awaitStarted(BindingActivity.class);

        ActivityController<AccoutManagerActivity> c = Robolectric.buildActivity(AccoutManagerActivity.class,
                new Intent(app(), AccoutManagerActivity.class)).setup();
        AccoutManagerActivity account = c.get();
        assertEquals(UserContact.userBean.getNickname(), text(account, R.id.tvNickName));
        assertNotNull(((ImageView) account.findViewById(R.id.ivAvatar)).getDrawable());
        assertEquals("未绑定", text(account, R.id.tvMobile));
        account.findViewById(R.id.rlMobile).performClick();
        BindingActivity binding = start(BindingActivity.class, awaitStarted(BindingActivity.class));
        ((EditText) binding.findViewById(R.id.etMobile)).setText("13900001111");
        binding.findViewById(R.id.btnBinding).performClick();
        waitFor(binding::isFinishing);
        // The label shows the new mobile only after this pause and resume, as the next assertion
        // checks.
        c.pause().resume();
        assertEquals("13900001111", text(account, R.id.tvMobile));
        account.findViewById(R.id.rlMobile).performClick();
        // A second tap hands the bound mobile to the binding screen as the "mobile" extra.
        assertEquals("13900001111", awaitStarted(BindingActivity.class).getStringExtra("mobile"));
    }

    @Test
    public void settingsSignOutAfterConfirmingAndHidesEntriesWhenSignedOut() {
        SettingActivity setting = openFromHome(R.id.tvSetting, SettingActivity.class);
        // Nobody is signed in yet, so both rows that need a user are hidden.
        assertEquals(View.GONE, setting.findViewById(R.id.tvWithdraw).getVisibility());
        assertEquals(View.GONE, setting.findViewById(R.id.rlSignOut).getVisibility());
        setting.findViewById(R.id.tvProtocol).performClick();
        assertTrue(awaitStarted(WebBrowseActivity.class).getStringExtra("url").contains("/pages/protocol/protocol?name="));
        setting.findViewById(R.id.tvPrivacy).performClick();
        assertTrue(awaitStarted(WebBrowseActivity.class).getStringExtra("url").contains("/pages/privacy/privacy?name="));

        wechatLogin("grace");
        setting = openFromHome(R.id.tvSetting, SettingActivity.class);
        setting.findViewById(R.id.rlSignOut).performClick();
        // clickText searches the showing dialog first, so this hits the dialog's cancel button and
        // the user must survive.
        clickText(setting, "取消");
        assertNotNull(UserContact.userBean);
        setting.findViewById(R.id.rlSignOut).performClick();
        clickText(setting, "退出");
        waitFor(setting::isFinishing);
        assertEquals("已退出登录", latestToast());
        // Sign-out clears the user, the token and the stored user info together.
        assertNull(UserContact.userBean);
        assertNull(UserUtils.token);
        assertNull(SharedUtils.getUserInfo(app()));
    }

    @Test
    public void settingsDeleteTheAccountAfterConfirming() {
        wechatLogin("heidi");
        SettingActivity setting = openFromHome(R.id.tvSetting, SettingActivity.class);
        setting.findViewById(R.id.tvWithdraw).performClick();
        // Confirms the deletion in the dialog opened by the withdraw row.
        clickText(setting, "注销");
        waitFor(setting::isFinishing);
        assertEquals("账号已注销", latestToast());
        assertNull(UserContact.userBean);
        assertNull(SharedUtils.getUserInfo(app()));
    }
}
