/*
 * Runs payment for one locally stored ID-photo order. It loads the order by the intent's id from
 * the local database and lets the user pick Alipay or WeChat. It then asks the server for a
 * payment URL and opens it in WebPayActivity. After the user returns and confirms in a dialog, it
 * polls the server's order details, copies the status and express data into the database, and on a
 * paid status runs the post-payment file work and leaves through onBack. Every network response
 * goes from onSuccess into one Handler, keyed by message code, so result handling runs on that
 * handler's looper.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.event.IdphotoEvent;
import com.telririx.brainidphoto.utils.EncodingUtils;
import com.telririx.brainidphoto.utils.GenerateUtils;
import com.telririx.brainidphoto.utils.TencentUtils;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.PayUrlBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ValidateUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 支付
 */

public class OrderPayActivity extends IdphotoBaseActivity {
    /**
     * GOPAY is the request code for the web payment screen. The other two are handler message
     * codes and must stay distinct from 1, 2, 1001 and 1002, which the same handler also switches
     * on.
     */
    private static final int GOPAY = 20001;
    private static final int ORDERDETAILS = 20002;
    private static final int AGAINORDERDETAILS = 20003;
    private RelativeLayout rlAlipay, rlWxpay;
    private ImageView ivSelectAlipay, ivSelectWxpay;
    private Button btnOrder;
    private TextView tvPayWay, tvTotal;
    /**
     * Either "ali" or "wx". It is passed to the payUrl request and decides in goPay whether the
     * returned URL is opened directly or wrapped.
     */
    private String payWay = "ali";
    private PayUrlBean payUrlBean;
    private long orderId;
    private int type;
    private IdphotoOrder idphotoOrder;
    private List<IdphotoOrderInfo> listOrderInfo;
    private OrderDetailsBean orderDetailsBean;
    private DaoManager daoManager;
    /**
     * setCloudOrder sets isPaySuccess when the server reports status 1. orderStatusNum counts the
     * re-queries for the current payment attempt, and goPay resets both.
     */
    private boolean isPaySuccess = false;
    private int orderStatusNum = 0;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_pay);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvPayWay = findViewById(R.id.tvPayWay);
        rlAlipay = findViewById(R.id.rlAlipay);
        rlWxpay = findViewById(R.id.rlWxpay);
        ivSelectAlipay = findViewById(R.id.ivSelectAlipay);
        ivSelectWxpay = findViewById(R.id.ivSelectWxpay);
        btnOrder = findViewById(R.id.btnOrder);
        tvTotal = findViewById(R.id.tvTotal);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_pay_order));
        // A missing extra gives 0, so no order is loaded; getPayUrl, getOrder and the post-payment
        // steps then return without doing anything.
        orderId = getIntent().getLongExtra("orderId", 0);
        type = getIntent().getIntExtra("type", 0);
        daoManager = DaoManager.getInstance(this);
        if (orderId > 0) {
            idphotoOrder = daoManager.getIdphotoOrder(orderId);
        }
    }

    @Override
    public void setDatas() {
        if (idphotoOrder != null) {
            try {
                // Shows the total with exactly two decimals, rounded half up, so a total of 9.9
                // displays as "9.90". If parsing throws, the exception is swallowed and the
                // layout's own text stays.
                BigDecimal price = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                tvTotal.setText(price.toString());
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public void setListener() {
        rlAlipay.setOnClickListener(this);
        rlWxpay.setOnClickListener(this);
        btnOrder.setOnClickListener(this);
    }

    @Override
    public void onBack() {
        // For launch types 0 to 3, an order of type 1 goes back to the photo details screen and
        // type 3 to the print details screen. Every other case only finishes.
        if (type == 1 || type == 2 || type == 3 || type == 0) {
            if (idphotoOrder != null) {
                if (idphotoOrder.getType() == 1) {
                    intent = new Intent(this, OrderPhotoDetailsActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", idphotoOrder.getId());
                    Jump(intent);
                } else if (idphotoOrder.getType() == 3) {
                    intent = new Intent(this, OrderPrintDetailsActivity.class);
                    intent.putExtra("type", type);
                    intent.putExtra("id", idphotoOrder.getId());
                    Jump(intent);
                }
            }
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAlipay:
                payWay = "ali";
                ivSelectWxpay.setImageResource(R.mipmap.icon_pay_unselect);
                ivSelectAlipay.setImageResource(R.mipmap.icon_pay_selected);
                break;
            case R.id.rlWxpay:
                // WeChat can be chosen only when it is installed; otherwise payWay keeps its
                // previous value.
                if (ValidateUtils.isWeixinAvailable(this)) {
                    payWay = "wx";
                    ivSelectAlipay.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectWxpay.setImageResource(R.mipmap.icon_pay_selected);
                } else {
                    ToastUtils.show(this, "未安装微信");
                }
                break;
            case R.id.btnOrder:
                getPayUrl();
                break;
        }
    }

    private void getPayUrl() {
        if (idphotoOrder == null) return;
        params = new HashMap<>();
        // The server order is identified by both its cloud id, turned into a string by
        // concatenation, and its order number. The trade type is always MWEB.
        params.put("orderId", idphotoOrder.getCloudId() + "");
        params.put("no", idphotoOrder.getNo());
        params.put("tradeType", "MWEB");
        sendParams(apiAskService.payUrl(payWay, params), 1);
    }

    /**
     * Called only from handler case 1, after the response's data was checked to be non-null.
     * Resetting the flags gives each new payment page a fresh round of status polling.
     */
    private void goPay() {
        if (!StringUtils.isEmpty(payUrlBean.getData().getUrl())) {
            isPaySuccess = false;
            orderStatusNum = 0;
            intent = new Intent(this, WebPayActivity.class);
            intent.putExtra("title", getString(R.string.idphoto_pay_order));
            if (payWay.equals("ali")) {
                intent.putExtra("url", payUrlBean.getData().getUrl());
            } else {
                // For WeChat, the returned URL is URI-encoded and passed as the payUrl query
                // parameter of a wrapper page whose address comes from SharedUtils.
                intent.putExtra("url", SharedUtils.getWxPayUrl(this)
                        + "?payUrl=" + EncodingUtils.encodeURIComponent(payUrlBean.getData().getUrl()));
            }
            Jump(intent, GOPAY);
        }
    }

    /**
     * Shared by onSuccess and sendMsg. Each call builds a new Message, so this field only holds
     * the latest one sent.
     */
    private Message msg;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press goes through onBack so the user lands on the order's details
        // screen. Repeat key events fall through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        // Routes the body by its type: pay URL responses become message 1 and order details become
        // message 2. Any other body keeps what 0, which the handler ignores.
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof PayUrlBean) {
            msg.what = 1;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private void sendMsg(String text, long time) {
        Log.e("sendMsg", text);
        msg = new Message();
        msg.what = 1001;
        msg.obj = text;
        handler.sendMessageDelayed(msg, time);
    }

    /**
     * Codes it handles: 1001 shows a delayed toast, 1002 hides the loading title, and 1 and 2
     * carry server responses. ORDERDETAILS starts polling and AGAINORDERDETAILS re-queries.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1001:
                    ToastUtils.show(OrderPayActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    titleDisMiss();
                    // Also drops any other 1002 still queued, such as the 5000 ms fallback after a
                    // quicker dismissal, so the title is not hidden twice.
                    handler.removeMessages(1002);
                    break;
                case 1:
                    payUrlBean = (PayUrlBean) msg.obj;
                    if (payUrlBean != null) {
                        if (payUrlBean.getStateCode() == 0 && payUrlBean.getData() != null) {
                            goPay();
                        } else {
                            ToastUtils.show(OrderPayActivity.this, "订单支付失败");
                        }
                    }
                    break;
                case ORDERDETAILS:
                    showLoadingTitle("");
                    getOrder();
                    // A fallback that hides the loading title after 5 s even if no details
                    // response arrives, for example when getOrder sends nothing.
                    handler.sendEmptyMessageDelayed(1002, 5000);
                    break;
                case AGAINORDERDETAILS:
                    getOrder();
                    break;
                case 2:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    // Only a valid response reaches setCloudOrder, and only that path can set
                    // isPaySuccess; an error response counts as unpaid.
                    if (orderDetailsBean != null && orderDetailsBean.getStateCode() == 0
                            && orderDetailsBean.getData() != null) {
                        setCloudOrder();
                    }
                    if (isPaySuccess) {
                        delPhotoFile();
                        handleOrder();
                        // Timeline after success: the loading title hides at 600 ms, onBack runs
                        // at 1000 ms and the success toast appears at 1200 ms.
                        handler.sendEmptyMessageDelayed(1002, 600);
                        sendMsg("支付成功", 1200);
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onBack();
                            }
                        }, 1000);
                    } else {
                        // Trace: on the first unpaid result orderStatusNum goes from 0 to 1 and a
                        // re-query follows after 500 ms. On a second unpaid result the loading
                        // title is hidden and a failure toast follows 600 ms later. So each
                        // payment attempt makes at most two detail requests.
                        if (orderStatusNum < 1) {
                            orderStatusNum++;
                            handler.sendEmptyMessageDelayed(AGAINORDERDETAILS, 500 * orderStatusNum);
                        } else {
                            handler.sendEmptyMessage(1002);
                            sendMsg("支付失败，请重新支付", 600);
                        }
                    }
                    break;
            }
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case GOPAY:
                // Only RESULT_OK from the payment page is handled; any other result shows no
                // dialog.
                if (resultCode == RESULT_OK) {
                    handlePay(data);
                }
                break;
        }
    }

    /**
     * 处理支付结果，对于跳网页支付成功失败的问题
     * 网页支付返回后弹窗让用户确认是否已完成支付
     */
    private void handlePay(Intent data) {
        if (data == null) return;
        int code = data.getIntExtra("code", 0);
        // Only code 1 from the payment page opens the confirmation dialog, after a 200 ms delay;
        // other codes are ignored.
        if (code == 1) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    payDialog();
                }
            }, 200);
        }
    }

    private void payDialog() {
        // The cancel button, "重新支付", asks for a new payment URL and so opens a fresh payment page.
        // The confirm button, "支付已完成", starts status polling after 200 ms.
        new XPopup.Builder(this)
                .asConfirm("支付提醒", "确认支付是否已完成？",
                        "重新支付", "支付已完成",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                handler.sendEmptyMessageDelayed(ORDERDETAILS,200);
                            }
                        }, new OnCancelListener() {
                            @Override
                            public void onCancel() {
                                getPayUrl();
                            }
                        }, false)
                .show();
    }

    private void getOrder() {
        if (idphotoOrder == null) return;
        String no = idphotoOrder.getNo();
        // The order number's prefix picks the endpoint: "T" queries by cloud id alone and "U" also
        // sends the number. Any other prefix sends nothing, so polling stops and only the 5 s
        // fallback clears the loading title.
        if (no.startsWith("T")) {
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), 0);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), no), 0);
        }
    }

    private void sendEventMsg(int type) {
        IdphotoEvent event = new IdphotoEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    /**
     * Writes server data into the local database using the server's order id. Express info is
     * stored only when an express number is present. The status is updated, and event 40002
     * posted, only when it differs from the local order's status.
     */
    private void setCloudOrder() {
        if (idphotoOrder == null) return;
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(),
                    orderDetailsBean.getData().getExpress_type(),
                    orderDetailsBean.getData().getExpress_no());
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(),
                    orderDetailsBean.getData().getStatus());
            sendEventMsg(40002);
        }
        if (orderDetailsBean.getData().getStatus() == 1) {
            isPaySuccess = true;
        }
    }

    /**
     * Runs on a new thread and removes the three watermarked PNG variants of each order item. Any
     * exception is swallowed, which also stops deletion of the files still remaining.
     */
    private void delPhotoFile() {
        if (idphotoOrder == null) return;
        new Thread(new Runnable() {
            @Override
            public void run() {
                listOrderInfo = idphotoOrder.getOrderInfos();
                if (listOrderInfo == null || listOrderInfo.size() <= 0) {
                    return;
                }
                int size = listOrderInfo.size();
                try {
                    for (int i = 0; i < size; i++) {
                        IdphotoOrderInfo idphotoOrderInfo = listOrderInfo.get(i);
                        if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                            FileUtils.deleteFile(PathConfig.orderCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png");
                        }
                        if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                            FileUtils.deleteFile(PathConfig.orderWatermarkPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png");
                        }
                        if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                            FileUtils.deleteFile(PathConfig.orderCCutWatermarkPath + idphotoOrderInfo.getIdphotoName() + ".png");
                        }
                    }
                } catch (Exception e) {

                }
            }
        }).start();
    }

    /**
     * After payment, a type 3 order uploads the first item's original PNG under "/origil/" if the
     * file exists. A type 1 order is passed to GenerateUtils.generatePhoto.
     */
    private void handleOrder() {
        if (idphotoOrder == null) return;
        if (idphotoOrder.getType() == 3) {
            listOrderInfo = idphotoOrder.getOrderInfos();
            if (listOrderInfo != null && listOrderInfo.size() > 0) {
                IdphotoOrderInfo idphotoOrderInfo = listOrderInfo.get(0);
                if (idphotoOrderInfo != null) {
                    String path = PathConfig.orderOriginalPath + idphotoOrderInfo.getIdphotoName() + ".png";
                    if (FileUtils.isFileExist(path)) {
                        TencentUtils.upload(this, path, "/origil/" + idphotoOrderInfo.getIdphotoName() + ".png");
                    }
                }
            }
        } else if (idphotoOrder.getType() == 1) {
            GenerateUtils.generatePhoto(idphotoOrder, this, null);
        }
    }
}
