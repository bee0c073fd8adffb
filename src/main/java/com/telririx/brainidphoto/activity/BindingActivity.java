/*
 * Binds a mobile number to the logged-in user. The button checks login and number format and sends
 * a userBinding request; onSuccess forwards the response through handler to the looper of the
 * thread that built the activity. On state code 0 the handler writes the returned mobile into the
 * user's binding, saves the user JSON and closes. A right-hand skip button, shown unless the
 * "skip" extra is false, just closes.
 */
package com.telririx.brainidphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.google.gson.Gson;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import retrofit2.Response;

public class BindingActivity extends IdphotoBaseActivity {

    private ClearEditText etMobile;
    private Button btnBinding;
    /**
     * Defaults to true, so the skip button shows unless the caller passes false.
     */
    private boolean skip;
    /**
     * Optional number from the "mobile" extra, used only to prefill the input.
     */
    private String mobile;
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    userBindingInfoBean = (UserBindingInfoBean) msg.obj;
                    if (userBindingInfoBean != null) {
                        ToastUtils.show(BindingActivity.this, userBindingInfoBean.getMsg());

                        if (userBindingInfoBean.getStateCode() == 0) {

                            // Without returned data or a logged-in user the stored user is left
                            // unchanged, yet the screen still closes on state code 0.
                            if (userBindingInfoBean.getData() != null && UserContact.userBean != null) {
                                UserContact.userBean.getUserBinding().setMobile(userBindingInfoBean.getData().getMobile());
                                SharedUtils.setUserInfo(BindingActivity.this, new Gson().toJson(UserContact.userBean));
                            }

                            finish();
                        }
                    }
                    break;
            }
        }
    };
    private Message msg;
    private UserBindingInfoBean userBindingInfoBean;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBinding:
                // Login is checked before the number, so a logged-out user sees only the login
                // toast.
                if (UserContact.userBean == null) {
                    ToastUtils.show(this, "请先登录");
                    return;
                }

                String mobile = etMobile.getText().toString();
                if (StringUtils.isEmpty(mobile)) {
                    ToastUtils.show(this, "请输入手机号");
                    return;
                }
                if (!ValidateUtils.isMobile(mobile)) {
                    ToastUtils.show(this, "手机号格式错误");
                    return;
                }
                sendParams(apiAskService.userBinding(mobile), 1);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_binding);
    }

    @Override
    public void initViews() {
        super.initViews();
        etMobile = findViewById(R.id.etMobile);
        btnBinding = findViewById(R.id.btnBinding);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_binding_mobile));

        skip = getIntent().getBooleanExtra("skip", true);
        mobile = getIntent().getStringExtra("mobile");

        if (skip) {
            setRightBtn(getString(R.string.user_binding_skip));
        }

        if (!StringUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
            // Moves the cursor to the end of the prefilled number.
            etMobile.setSelection(mobile.length());
        }
    }

    @Override
    public void setDatas() {
        etMobile.requestFocus();
    }

    @Override
    public void setListener() {
        btnBinding.setOnClickListener(this);
    }

    @Override
    public void onRightClick() {
        finish();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);

        msg = new Message();
        // Any other body type keeps what at 0, which the handler ignores.
        if (response.body() instanceof UserBindingInfoBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
