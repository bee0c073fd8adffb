/*
 * Settings screen that links to the service agreement and privacy policy pages and, when a user is
 * logged in, offers account cancellation and logout. Each account action shows an XPopup confirm
 * dialog, then passes a Retrofit call to sendParams. onSuccess picks a message code from the
 * response body's type and posts it to the handler. The handler shows the server message and, on
 * state code 0, clears the stored user info, UserContact.userBean and UserUtils.token, then
 * finishes. The cancellation dialog briefly sets XPopup's global primary colour to red, and the
 * handler puts it back to black about a second later.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.WithdrawBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 设置
 */
public class SettingActivity extends IdphotoBaseActivity {

    /**
     * Handler code for resetting the XPopup primary colour; it is kept apart from the response
     * codes 1 and 2 that the same handler uses.
     */
    private static final int XPOPUP_COLOR = 20001;

    private TextView tvProtocol,               //用户服务协议
            tvPrivacy,                  //隐私政策
            tvWithdraw,                 //注销账户
            tvSignOut;                  //退出登录
    private RelativeLayout rlSignOut;   //退出
    private View viewWithdraw;          //注销线

    /**
     * The last logout and cancellation responses, as unpacked by the handler; msg is replaced on
     * each onSuccess call.
     */
    private CommonBean commonBean;
    private WithdrawBean withdrawBean;
    private Message msg;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvWithdraw = findViewById(R.id.tvWithdraw);
        rlSignOut = findViewById(R.id.rlSignOut);
        tvSignOut = findViewById(R.id.tvSignOut);
        viewWithdraw = findViewById(R.id.viewWithdraw);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_setting));
        // With no logged-in user, the cancellation row, its divider line and the logout row are
        // hidden, so only the two document links remain.
        if (UserContact.userBean == null) {
            viewWithdraw.setVisibility(View.GONE);
            tvWithdraw.setVisibility(View.GONE);
            rlSignOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvProtocol);
        setFakeBoldText(tvPrivacy);
        setFakeBoldText(tvWithdraw);
        setFakeBoldText(tvSignOut);
    }

    @Override
    public void setListener() {
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        rlSignOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProtocol:       //服务协议
                intent = new Intent(this, WebBrowseActivity.class);
                // WebBrowseActivity reads the "url" extra; the app name is appended as a query
                // value.
                intent.putExtra("url", "http://m.idphoto.example/pages/protocol/protocol?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy:        //隐私政策
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.idphoto.example/pages/privacy/privacy?name=" + getString(R.string.app_name) + "&a=a2");
                Jump(intent);
                break;
            case R.id.tvWithdraw:       //注销账户
                // Returning here makes the click do nothing when no user is logged in, so no
                // cancellation request is sent without a user.
                if (UserContact.userBean == null) {
                    return;
                }
                goWithdraw();
                break;
            case R.id.rlSignOut:        //退出登录
                if (UserContact.userBean == null) {
                    return;
                }
                goSignOut();
                break;
        }
    }

    /**
     * 退出提示
     */
    private void goSignOut() {
        new XPopup.Builder(this)
                .asConfirm("退出提醒", "您确定要退出当前登录账号？", "取消", "退出", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The reply arrives in onSuccess as a CommonBean, which maps to handler
                        // code 2.
                        Call<CommonBean> call = apiAskService.signOut();
                        sendParams(call, 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
    }

    /**
     * 注销提示
     */
    private void goWithdraw() {
        // setPrimaryColor is global to XPopup, so this red applies to every popup until the
        // delayed XPOPUP_COLOR message sets black again.
        XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_red));
        new XPopup.Builder(this)
                .asConfirm("注销提醒", "注销账号将清空账户下所有数据", "取消", "注销", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // The reply arrives as a WithdrawBean, which maps to handler code 1.
                        Call<WithdrawBean> call = apiAskService.withdraw();
                        sendParams(call, 1);
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, false).show();
        // The colour reset is timed at one second after showing and is not tied to the dialog
        // closing.
        handler.sendEmptyMessageDelayed(XPOPUP_COLOR, 1000);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // The body type decides the code: WithdrawBean gives 1 and CommonBean gives 2. Any other
        // type leaves what at its default 0, which the handler's switch ignores.
        if (response.body() instanceof WithdrawBean) {           //注销
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {     //退出登录
            msg.what = 2;
        }
        msg.obj = response.body();
        // Posting moves the UI work onto the handler's looper.
        handler.sendMessage(msg);
    }

    /**
     * Created with the looper of the thread that builds the activity, so handleMessage runs on
     * that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case XPOPUP_COLOR:
                    XPopup.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.theme_black));
                    break;
                case 1:     //注销
                    withdrawBean = (WithdrawBean) msg.obj;
                    if (withdrawBean != null) {
                        ToastUtils.show(SettingActivity.this, withdrawBean.getMsg());
                        // State code 0 counts as success: the persisted user info, the in-memory
                        // user and the token are cleared in that order, then the screen closes.
                        // Any other code only shows the toast.
                        if (withdrawBean.getStateCode() == 0) {
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
                case 2:     //退出登录
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(SettingActivity.this, commonBean.getMsg());
                        // Same clearing sequence as the cancellation branch.
                        if (commonBean.getStateCode() == 0) {
                            SharedUtils.setUserInfo(SettingActivity.this, null);
                            UserContact.userBean = null;
                            UserUtils.token = null;
                            finish();
                        }
                    }
                    break;
            }
        }
    };

}
