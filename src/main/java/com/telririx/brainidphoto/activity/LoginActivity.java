/*
 * Drives the sign-in screen: a tap on the WeChat or QQ row starts that login if the user has
 * accepted the agreement, otherwise it remembers the choice and shows the agreement popup, whose
 * accept callback resumes the pending login. WeChat returns through shared UserContact fields read
 * in ResumeDatas, while QQ returns through onActivityResult into onComplete, which steps through
 * token, profile and union-id responses. Both paths end in the same userLogin request, whose
 * response is posted to the handler. The handler stores the user, may open BindingActivity, and
 * closes the loading title.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.view.UserAgreeView;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Response;

public class LoginActivity extends IdphotoBaseActivity implements IUiListener, UserAgreeView.OnUserAgreeListener {

    private TextView tvLoginTitle, tvPrivacy, tvProtocol;
    private ImageView ivUserAgree;
    private RelativeLayout rlWX, rlQQ;
    private LinearLayout llUserAgree;
    private UserAgreeView userAgreeView;

    private UserLoginBean userLoginBean;
    /**
     * QQ profile request object; kept in a field while its asynchronous reply comes back to
     * onComplete.
     */
    private UserInfo mInfo;
    private Message msg;
    private BasePopupView userAgreePopup;

    private IWXAPI iwxapi;
    private Tencent mTencent;
    private String openid, sex, figureurl, nickname, year, addr, unionID;
    private int loginType = 0;//0无操作，1微信，2QQ
    /**
     * Stage of the QQ flow that tells onComplete which reply it is reading: 0 waits for the login
     * token, 1 for the profile, 2 for the union id.
     */
    private int qqType = 0;

    /**
     * isUserAgree gates both login buttons; isWxLogin marks that WeChat was launched so a return
     * without a code can close the loading title.
     */
    private boolean isUserAgree = false, isWxLogin = false;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvLoginTitle = findViewById(R.id.tvLoginTitle);
        rlWX = findViewById(R.id.rlWX);
        rlQQ = findViewById(R.id.rlQQ);
        llUserAgree = findViewById(R.id.llUserAgree);
        ivUserAgree = findViewById(R.id.ivUserAgree);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        userAgreeView = new UserAgreeView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_login));
        // This same app id is compared against client_id in onComplete to accept the union-id
        // reply.
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext(), getPackageName() + ".file.provider");
        iwxapi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", true);
        iwxapi.registerApp("YOUR_WX_APP_ID");
    }

    @Override
    public void setDatas() {
        tvLoginTitle.setText(getString(R.string.app_name));
    }

    @Override
    public void ResumeDatas() {
        // Returning from WeChat with no code means the user came back without authorising, so the
        // flag is cleared and the loading title dismissed after 200 ms.
        if (isWxLogin) {
            if (StringUtils.isEmpty(UserContact.wxCode)) {
                isWxLogin = false;
                handler.sendEmptyMessageDelayed(1002, 200);
            }
        }
        if (!StringUtils.isEmpty(UserContact.wxCode)) {
            params = new HashMap<>();
            params.put("userType", "WX");
            params.put("code", UserContact.wxCode);
            params.put("source", "\u8bc1\u4ef6\u7167\u2780OP");
            // The response reaches onSuccess; the code is nulled right after so a later resume
            // cannot send it twice.
            sendParams(apiAskService.userLogin("idphoto_one", params), 0);
            UserContact.wxCode = null;
        }
        if (UserContact.wxErrCode != 0) {
            // wxMsg runs before the reset because it reads wxErrCode to choose the toast.
            handler.sendEmptyMessageDelayed(1002, 200);
            wxMsg();
            UserContact.wxErrCode = 0;
        }
    }

    @Override
    public void setListener() {
        rlQQ.setOnClickListener(this);
        rlWX.setOnClickListener(this);
        llUserAgree.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        userAgreeView.setOnUserAgreeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llUserAgree:
                // Tapping the row toggles agreement and persists it, so it works both to accept
                // and to withdraw.
                isUserAgree = !isUserAgree;
                SharedUtils.setAgreeUse(this, isUserAgree);
                ivUserAgree.setImageResource(isUserAgree ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
                break;
            case R.id.tvProtocol:
                onProtocol();
                break;
            case R.id.tvPrivacy:
                onPrivacy();
                break;
            case R.id.rlWX:
                if (isUserAgree) {
                    goWxLogin();
                } else {
                    // Without agreement the chosen provider is stored so onAgree can start it once
                    // the popup is accepted.
                    loginType = 1;
                    goAgree();
                }
                break;
            case R.id.rlQQ:
                if (isUserAgree) {
                    goQQLogin();
                } else {
                    loginType = 2;
                    goAgree();
                }
                break;
        }
    }

    /***
     * 微信登录
     */
    private void goWxLogin() {
        if (ValidateUtils.isWeixinAvailable(this)) {
            // Set before launching WeChat so ResumeDatas can tell a return from this request apart
            // from an ordinary resume.
            isWxLogin = true;
            showLoadingTitle("登录中...");
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "WordLine";
            iwxapi.sendReq(req);
        } else {
            ToastUtils.show(this, "手机没有安装微信");
        }
    }

    /***
     * QQ登录
     */
    private void goQQLogin() {
        if (ValidateUtils.isQQClientAvailable(this)) {
            // Clearing the token and open id makes isSessionValid false, so every tap runs a fresh
            // login instead of reusing a session.
            mTencent.setAccessToken(null, null);
            mTencent.setOpenId(null);
            if (!mTencent.isSessionValid()) {
                // Resets the stage so the first onComplete reply is read as the login token.
                qqType = 0;
                showLoadingTitle("登录中...");
                mTencent.login(this, "all", this);
            }
        } else {
            ToastUtils.show(this, "手机没有安装QQ");
        }
    }

    /***
     * 协议
     */
    private void goAgree() {
        // Back press and outside taps are disabled, so the popup closes only through onAgree or
        // onAgreeNo.
        userAgreePopup = new XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).asCustom(userAgreeView).show();
    }

    @Override
    public void onAgree() {
        isUserAgree = true;
        SharedUtils.setAgreeUse(this, true);
        ivUserAgree.setImageResource(isUserAgree ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
        // Resumes the login chosen before the popup appeared; loginType 0 (agreement reached some
        // other way) starts nothing.
        if (loginType == 1) {
            goWxLogin();
        } else if (loginType == 2) {
            goQQLogin();
        }
        loginType = 0;
        // Closes the popup and clears loginType again through the shared dismiss path.
        onAgreeNo();
    }

    @Override
    public void onAgreeNo() {
        loginType = 0;
        if (userAgreePopup != null) {
            userAgreePopup.dismiss();
        }
    }

    @Override
    public void onProtocol() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.app.example/pages/protocol/protocol?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    @Override
    public void onPrivacy() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.app.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a2");
        Jump(intent);
    }

    /***
     * 微信授权信息
     */
    private void wxMsg() {
        // -1 returns without a toast; -2 and -4 get their own messages and every other nonzero
        // code gets the generic one.
        if (UserContact.wxErrCode == -1) {
            return;
        }
        String msg = "";
        switch (UserContact.wxErrCode) {
            case -2:
                msg = "授权取消";
                break;
            case -4:
                msg = "授权被拒绝";
                break;
            default:
                msg = "未知错误";
                break;
        }
        ToastUtils.show(this, msg);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Only a UserLoginBean body is tagged what = 1; any other body keeps what = 0 and falls
        // into the handler's default branch.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onFailure(String error, int loading) {
        super.onFailure(error, loading);
        handler.sendEmptyMessageDelayed(1002, 200);
    }

    /***
     * qq登录回调信息
     * @param o
     */
    @Override
    public void onComplete(Object o) {
        try {
            JSONObject jsonObject = new JSONObject(o.toString());
            // Token and profile replies carry ret = 0; the union-id reply is handled in the else
            // branch, where ret is absent or nonzero.
            if (jsonObject.has("ret") && jsonObject.getInt("ret") == 0) {
                // A ret = 0 reply at stage 0 without openid matches no branch, so nothing further
                // happens and the loading title stays up.
                if (qqType == 0 && jsonObject.has("openid")) {
                    openid = jsonObject.getString("openid");
                    String token = jsonObject.has("access_token") ? jsonObject.getString("access_token") : "";
                    String expires = jsonObject.has("expires_in") ? jsonObject.getString("expires_in") : "";
                    mTencent.setAccessToken(token, expires);
                    mTencent.setOpenId(openid);
                    qqType = 1;
                    // Moves to stage 1 before requesting the profile, whose reply comes back to
                    // this same method with this activity as listener.
                    mInfo = new UserInfo(this, mTencent.getQQToken());
                    mInfo.getUserInfo(this);
                } else if (qqType == 1) {
                    qqType = 2;
                    figureurl = jsonObject.has("figureurl_qq_2") ? jsonObject.getString("figureurl_qq_2") : "";
                    sex = jsonObject.has("gender") ? jsonObject.getString("gender") : "";
                    // Gender maps to "2" only for the exact female value and to "1" for anything
                    // else, including a missing field.
                    sex = sex.equals("女") ? "2" : "1";
                    nickname = jsonObject.has("nickname") ? jsonObject.getString("nickname") : "";
                    // Unlike the other fields, year is read without a has check, so a reply
                    // without it throws into the catch, which only dismisses the loading title.
                    year = jsonObject.getString("year");
                    // Province and city are joined with no separator, each empty when missing;
                    // province "A" and city "B" give "AB".
                    addr = (jsonObject.has("province") ? jsonObject.getString("province") : "") + (jsonObject.has("city") ? jsonObject.getString("city") : "");

                    UnionInfo unionInfo = new UnionInfo(this, mTencent.getQQToken());
                    unionInfo.getUnionId(this);
                }
            } else {
                // The reply is accepted only if its client_id equals the app id given to
                // createInstance and the profile stage has finished.
                if (jsonObject.has("client_id") && jsonObject.getString("client_id").equals("YOUR_QQ_APP_ID") && qqType == 2) {
                    unionID = jsonObject.has("unionid") ? jsonObject.getString("unionid") : "";
                    params = new HashMap<>();
                    params.put("unionid", unionID);
                    params.put("nickname", nickname);
                    params.put("imgUrl", figureurl);
                    params.put("brith", year);
                    params.put("sex", sex);
                    params.put("addr", addr);
                    params.put("userType", "QQ");
                    params.put("source", "\u8bc1\u4ef6\u7167\u2780OP");
                    // Sends the profile gathered at stage 1 with the union id; the key is spelled
                    // "brith" as the request expects.
                    sendParams(apiAskService.userLogin("idphoto_one", params), 0);
                } else {
                    handler.sendEmptyMessageDelayed(1002, 200);
                    ToastUtils.show(this, "授权失败");
                }
                // Any reply in this branch, accepted or not, returns the flow to stage 0 for the
                // next attempt.
                qqType = 0;
            }
        } catch (Exception e) {
            handler.sendEmptyMessageDelayed(1002, 200);
        }
    }

    @Override
    public void onError(UiError uiError) {
        handler.sendEmptyMessageDelayed(1002, 200);
    }

    @Override
    public void onCancel() {
        handler.sendEmptyMessageDelayed(1002, 200);
    }

    /**
     * Runs on the thread that created the activity, so the login result and the loading title are
     * handled on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean != null) {
                        // The server message is shown whether or not the login succeeded.
                        ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                        if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                            UserContact.userBean = userLoginBean.getData();
                            SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                            // A missing binding or an empty mobile number sends the user to
                            // BindingActivity with skip set; in both cases the activity then
                            // finishes.
                            if (userLoginBean.getData().getUserBinding() == null || (StringUtils.isEmpty(userLoginBean.getData().getUserBinding().getMobile()))) {
                                intent = new Intent(LoginActivity.this, BindingActivity.class);
                                intent.putExtra("skip", true);
                                Jump(intent);
                            }
                            finish();
                        }
                    }
                    // Queued even after finish so the loading title is dismissed on every path
                    // through this case.
                    sendEmptyMessageDelayed(1002, 100);
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                default:
                    break;
            }
        }
    };

    /***
     * 回调
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // QQ SDK login and appbar request codes
        if (requestCode == 11101 || requestCode == 10102) {
            // Routes the QQ result to onComplete, onError or onCancel on this activity.
            Tencent.onActivityResultData(requestCode, resultCode, data, this);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
