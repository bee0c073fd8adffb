/*
 * Launch screen that requests startup login info and project configuration, then moves on to
 * HomeActivity. It does this only after the service agreement has been accepted. If no acceptance
 * is stored, an AgreementView popup that ignores back presses and outside touches waits for a
 * choice. Agreeing stores the choice, starts the requests and schedules the jump; refusing
 * finishes the activity. Both responses come back through onSuccess, are tagged by body type and
 * processed on the handler. Login info refreshes or clears the stored user, and project info fills
 * UserContact, TencentConfig and SharedUtils.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.view.AgreementView;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * 启动页
 */
public class StartActivity extends BaseActivity implements AgreementView.OnAgreeListener {

    private TextView tvAppName;     //应用名

    private UserLoginBean userLoginBean;
    private ProjectInfoBean projectInfoBean;
    private Message msg;
    /**
     * Set by the first INTO_HOME message that navigates; any later one returns early.
     */
    private boolean start = false; //是否进入app
    /**
     * False only when the agreement popup had to be shown. It shortens the home delay after the
     * login response from 1000 ms to 300 ms.
     */
    private boolean isAgree = true; //是否同意了协议
    private static final int INTO_HOME = 20001; //进入

    private AgreementView agreementView;  //用户协议

    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case INTO_HOME: //进入中
                    // Several INTO_HOME messages can be queued, from setDatas, onAgreeYes and the
                    // login response. This guard allows only one jump and skips it once the
                    // activity is finishing.
                    if (start || isFinishing()){
                        return;
                    }
                    start = true;
                    Jump(HomeActivity.class); //跳转我的首页
                    finish();
                    break;
                case 1: //启动app
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0){
                        if (userLoginBean.getData() != null){
                            // A non-zero status is treated as a login that has not expired: the
                            // data is stored as Gson JSON and becomes the current user. Status 0,
                            // missing data or a non-zero state code clear the stored user info.
                            if (userLoginBean.getData().getStatus() != 0){ //登录未过期
                                SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userLoginBean.getData()));
                                UserContact.userBean = userLoginBean.getData();
                            } else {
                                SharedUtils.setUserInfo(StartActivity.this, null);
                            }
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this, null);
                        }
                    } else {
                        SharedUtils.setUserInfo(StartActivity.this, null);
                    }

                    //进入
                    handler.sendEmptyMessageDelayed(INTO_HOME, isAgree ? 1000 : 300);
                    // Scheduled whatever the outcome, so the app moves on even when the login info
                    // is rejected.
                    break;
                case 2: //项目信息
                    projectInfoBean = (ProjectInfoBean) msg.obj;
                    // Project data is applied only when the state code is 0 and data is present;
                    // otherwise the values saved earlier stay in place.
                    if (projectInfoBean != null && projectInfoBean.getStateCode() == 0){
                        if (projectInfoBean.getData() != null){
                            UserContact.projectBean = projectInfoBean.getData();
                            setShared();
                        }
                    }
                    break;
            }
        }
    };

    //共享数据
    private void setShared(){
        // Each URL and id is saved only when non-empty, so an empty field keeps the previously
        // saved value. Any exception skips the remaining saves.
        try {
            if (!StringUtils.isEmpty(projectInfoBean.getData().getBaseUrl())){
                SharedUtils.setBaseUrl(this, projectInfoBean.getData().getBaseUrl() );
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getWxPayUrl())){
                SharedUtils.setWxPayUrl(this, projectInfoBean.getData().getWxPayUrl());
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getPayStatusUrl())){
                SharedUtils.setPayStatusUrl(this, projectInfoBean.getData().getPayStatusUrl());
            }
            if (!StringUtils.isEmpty(projectInfoBean.getData().getMpId())){
                SharedUtils.setMpID(this, projectInfoBean.getData().getMpId());
            }
            if (projectInfoBean.getData().getTencentCloud() != null){ //腾讯云配置
                TencentConfig.tencentCloudBean = projectInfoBean.getData().getTencentCloud();
                SharedUtils.setTencentCloud(this, new Gson().toJson(projectInfoBean.getData().getTencentCloud()));
            }
            // Saved without a presence check, unlike the fields above.
            SharedUtils.setBaseMultiPrice(this, projectInfoBean.getData().getMultiPrice());

            // The "op" version value is stored only when both verCode and its v1 entry exist;
            // otherwise setVersion keeps the value startApp wrote from the package info.
            if (projectInfoBean.getData().getVerCode() != null && projectInfoBean.getData().getVerCode().getV1() != null){
                SharedUtils.setVersion(this, projectInfoBean.getData().getVerCode().getV1().getOp());  //获取op
            }

        } catch (Exception e){
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {
        tvAppName = findViewById(R.id.tvAppName);
        agreementView = new AgreementView(this); //用户协议
    }

    @Override
    public void initDatas() {
        tvAppName.setText(getString(R.string.app_name));
        // With the agreement already stored, the startup requests go out at once; otherwise they
        // wait for onAgreeYes.
        if (SharedUtils.getAgreement(this)) {
            startApp();
        } else {
            isAgree = false;
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(agreementView)
                    .show();
        }
    }

    @Override
    public void setDatas() {
        if (SharedUtils.getAgreement(this)) {
            // Fallback jump after 2 s when the agreement is already stored, so home opens even if
            // the login response never arrives; the start flag drops whichever INTO_HOME comes
            // second.
            handler.sendEmptyMessageDelayed(INTO_HOME, 2000);
        }
    }

    @Override
    public void setListener() {
        agreementView.setOnAgreeListener(this);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Same mapping as in the settings screen: login info gives 1, project info gives 2, and
        // any other body leaves what at 0, which the switch ignores.
        if (response.body() instanceof UserLoginBean){ //登录启动信息
            msg.what = 1;
        }else if (response.body() instanceof ProjectInfoBean){ //项目参数
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * 用户服务协议
     */
    @Override
    public void onSeeAgreement() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.idphoto.example/pages/protocol/protocol?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    /**
     * 隐私政策
     */
    @Override
    public void onSeePolicies() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.idphoto.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a2");
        Jump(intent);
    }

    @Override
    public void onAgreeYes() {
        // Stored before startApp so that the check below reads true and the next launch skips the
        // popup.
        SharedUtils.setAgreement(this, true);

        startApp();
        // Fallback jump after 1.2 s; because isAgree is false, the login response may also
        // schedule one 300 ms after it arrives.
        handler.sendEmptyMessageDelayed(INTO_HOME, 1200);
        if (SharedUtils.getAgreement(this)) {
            //初始化崩溃统计
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }
    }

    @Override
    public void onAgreeNo() {
        finish();
    }

    //启动信息获取
    private void startApp(){
        // Replaces the inherited params map with a fresh one for the startup request.
        params = new HashMap<>();
        PackageManager packageManager = getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            // If the package lookup fails, appVer is left out and the stored version number is not
            // updated.
            params.put("appVer", packageInfo.versionName);
            UserContact.appVer = packageInfo.versionName; //app版本
            UserContact.verCode = packageInfo.versionCode; //app版本编号
            SharedUtils.setVersion(this, UserContact.verCode); //本地当前版本号
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appName", "证件照➀OP");
        params.put("mobileVer", Build.VERSION.RELEASE);
        // Model names longer than 15 characters are sent as the fixed text "未知" (unknown) instead.
        params.put("mobileModel", Build.MODEL.length() > 15 ? "未知" : Build.MODEL);
        params.put("type", "1");  //类型
        //用户信息数据
        if (SharedUtils.getUserInfo(this) != null){
            try {
                JSONObject jsonObject = new JSONObject(SharedUtils.getUserInfo(this));
                params.put("userType", jsonObject.has("userType") ? jsonObject.getString("userType") : "");
                params.put("unionid", jsonObject.has("unionid") ? jsonObject.getString("unionid") : "");
            } catch (JSONException e){
                e.printStackTrace();
            }
        }
        // The login start request goes to the default API service; appInfo then switches to the
        // other service for the project info.
        sendParams(apiAskService.userStart("idphoto_one", params), 0);
        //项目信息接口
        appInfo();
    }

    //项目信息
    private void appInfo(){
        // Points otherApiService at a separate base address before the project info call.
        initOtherApi("https://api.appinfo.example/"); //切换API接口
        sendParams(otherApiService.appInfo("telririx.idphoto"), 0);
    }

}
