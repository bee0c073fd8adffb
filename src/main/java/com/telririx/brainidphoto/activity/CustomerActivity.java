/*
 * Shows a customer-service QQ number and opens a QQ chat with it when tapped. The number comes
 * from the server once and is cached in a static field, so later openings of the screen skip the
 * request. The response reaches onSuccess, which hands it through the handler to setCustomer to
 * update the text.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;
import com.telririx.lib.bean.CustomerBean;
import com.telririx.lib.bean.UserCostomerBean;
import com.telririx.lib.utils.ValidateUtils;

import retrofit2.Call;
import retrofit2.Response;

public class CustomerActivity extends IdphotoBaseActivity {

    /**
     * Fallback number shown when the server gives no usable one.
     */
    private String onlineQQ = "100000000";//在线客服QQ
    /**
     * Static, so the fetched data outlives this activity instance for the rest of the process.
     */
    private static CustomerBean customerBean;

    private UserCostomerBean userCostomerBean;

    private TextView tvCustomer;

    private Message msg;

    /**
     * Bound to the looper of the thread that builds the activity, so handleMessage runs on the UI
     * thread and may touch tvCustomer.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                userCostomerBean = (UserCostomerBean) msg.obj;
                // Only a response with stateCode 0 and non-null data fills the cache; any other
                // response leaves the label untouched.
                if (userCostomerBean != null && userCostomerBean.getStateCode() == 0 && userCostomerBean.getData() != null) {
                    customerBean = userCostomerBean.getData();
                    setCustomer();
                }
            }
        }
    };

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvCustomer) {
            // Without the QQ client a toast is shown instead, since the chat link below could not
            // be opened.
            if (ValidateUtils.isQQClientAvailable(this)) {
                // The chat target is whichever number onlineQQ holds at tap time, fetched or
                // fallback.
                String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + onlineQQ;
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } else {
                ToastUtils.show(this, "未安装QQ");
            }
        }

    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_customer);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvCustomer = findViewById(R.id.tvCustomer);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_customer));
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvCustomer);
        // A cached customer skips the network call entirely.
        if (customerBean == null) {
            getCustomer();
        } else {
            setCustomer();
        }
    }

    private void setCustomer() {
        // An empty pre_customer keeps the previous number, so the label never shows a blank QQ.
        if (!StringUtils.isEmpty(customerBean.getPre_customer())) {
            onlineQQ = customerBean.getPre_customer();
        }
        tvCustomer.setText("客服QQ：" + onlineQQ);
    }

    private void getCustomer() {
        Call<UserCostomerBean> call = apiAskService.customer();
        sendParams(call, 1);
    }

    @Override
    public void setListener() {
        tvCustomer.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A fresh Message is built for every response because a Message already queued on a
        // handler cannot be sent again.
        msg = new Message();
        // what becomes 1 only for a UserCostomerBean body; any other body leaves what at 0, which
        // handleMessage ignores.
        if (response.body() instanceof UserCostomerBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
