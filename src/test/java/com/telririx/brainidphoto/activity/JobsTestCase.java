/*
 * Adds shared steps to AppTestCase for the job tests. install registers a package with the shadow
 * PackageManager and gives WeChat its certificate. wechatAnswers plays WeChat's sign-in reply into
 * the app. wechatLogin chains them: home, login screen, agreement, WeChat request, answer. The
 * WeChat button only sends a request once install has run, and wechatAnswers expects a controller
 * that is already set up and resumed.
 */
package com.telririx.brainidphoto.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.telririx.brainidphoto.AppTestCase;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Shared steps of the job tests: installed apps, WeChat's answer, a WeChat login from the home screen. */
abstract class JobsTestCase extends AppTestCase {
    /**
     * These are the package names the tests install so the app finds WeChat or QQ on the phone.
     */
    static final String WECHAT = "com.tencent.mm", QQ = "com.tencent.mobileqq";
    /** WeChat's public signing certificate, as installed phones have it. */
    private static final String WECHAT_CERT = "308202eb30820254a00302010202044d36f7a4300d06092a864886f70d01010505003081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e74301e170d3131303131393134333933325a170d3431303131313134333933325a3081b9310b300906035504061302383631123010060355040813094775616e67646f6e673111300f060355040713085368656e7a68656e31353033060355040a132c54656e63656e7420546563686e6f6c6f6779285368656e7a68656e2920436f6d70616e79204c696d69746564313a3038060355040b133154656e63656e74204775616e677a686f7520526573656172636820616e6420446576656c6f706d656e742043656e7465723110300e0603550403130754656e63656e7430819f300d06092a864886f70d010101050003818d0030818902818100c05f34b231b083fb1323670bfbe7bdab40c0c0a6efc87ef2072a1ff0d60cc67c8edb0d0847f210bea6cbfaa241be70c86daf56be08b723c859e52428a064555d80db448cdcacc1aea2501eba06f8bad12a4fa49d85cacd7abeb68945a5cb5e061629b52e3254c373550ee4e40cb7c8ae6f7a8151ccd8df582d446f39ae0c5e930203010001300d06092a864886f70d0101050500038181009c8d9d7f2f908c42081b4c764c377109a8b2c70582422125ce545842d5f520aea69550b6bd8bfd94e987b75a3077eb04ad341f481aac266e89d3864456e69fba13df018acdc168b9a19dfd7ad9d9cc6f6ace57c746515f71234df3a053e33ba93ece5cd0fc15f3e389a3f365588a9fcb439e069d3629cd7732a13fff7b891499";

    /**
     * Only the WeChat package gets a signature; any other package is installed with a bare
     * PackageInfo.
     */
    void install(String pkg) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        if (pkg.equals(WECHAT)) {
            info.signatures = new Signature[]{new Signature(WECHAT_CERT)};
        }
        shadowOf(app().getPackageManager()).installPackage(info);
    }

    /** WeChat sends its sign-in answer to WXEntryActivity, which hands it on and closes; the login screen resumes. */
    void wechatAnswers(ActivityController<LoginActivity> login, int errCode, String code) {
        // The login screen is paused as it would be while WeChat is in front, and resumed once the
        // entry activity has finished.
        login.pause();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = "WordLine";
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=YOUR_WX_APP_ID";
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // This wrapper reports WeChat's package name, so MMessageActV2.send marks the reply as
        // coming from WeChat; every other call goes to the app context.
        Context wechat = new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        };
        // send starts WXEntryActivity through an intent; awaitStarted takes that intent, and
        // create runs the entry's onCreate, which handles the reply.
        MMessageActV2.send(wechat, args);
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, awaitStarted(WXEntryActivity.class)).create().get();
        // The entry must close right after handing the reply on, leaving the login screen to
        // resume.
        assertTrue(entry.isFinishing());
        login.resume();
    }

    /** From home, ticks the agreement and signs in with WeChat; returns the login screen's controller. */
    ActivityController<LoginActivity> wechatLogin(String code) {
        HomeActivity home = start(HomeActivity.class);
        home.findViewById(R.id.tvAccount).performClick();
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, awaitStarted(LoginActivity.class)).setup();
        // WeChat is installed only after the login screen opens; the check that matters is the one
        // made when rlWX is clicked.
        install(WECHAT);
        login.get().findViewById(R.id.llUserAgree).performClick();
        login.get().findViewById(R.id.rlWX).performClick();
        Intent request = nextStarted();
        // The intent is the failure message, and the check proves the agreement tick and install
        // let the request reach the WeChat package.
        assertTrue(String.valueOf(request), request != null && WECHAT.equals(request.getComponent().getPackageName()));
        wechatAnswers(login, 0, code);
        // Polls until the login screen finishes after the successful answer, so callers get a
        // completed login.
        waitFor(() -> login.get().isFinishing());
        return login;
    }
}
