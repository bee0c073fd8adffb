/*
 * Shows one locally stored ID-photo print order and lets the user change the sheet quantity, edit
 * delivery details, cancel, pay or view the courier number, while keeping the local database in
 * step with the server. initDatas loads the order, its order-info rows, the photo and its print
 * spec through DaoManager, and setDatas renders them and then asks the server for current details.
 * Server replies reach onSuccess, which wraps each one in a Message so the handler can route it by
 * response type to the cancel, quantity-update or details branch. Each branch writes changes to
 * the database, updates the in-memory order, refreshes the buttons and posts an IdphotoEvent
 * through EventBus. Two flags set before leaving for the address or payment screen tell
 * ResumeDatas what to reload on return.
 */
package com.telririx.brainidphoto.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Express;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.event.IdphotoEvent;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

public class OrderPrintDetailsActivity extends IdphotoBaseActivity {
    /**
     * Local order id from the launching intent; 0 means none was given, and then no order is
     * loaded and most handlers return early.
     */
    private long id;
    /**
     * Caller code read from the intent, defaulting to 4; onBack uses it to pick the screen to
     * return to.
     */
    private int type;
    private Idphoto idphoto;
    private IdphotoPrint idphotoPrint;
    private IdphotoOrder idphotoOrder;

    private DaoManager daoManager;
    private List<IdphotoOrderInfo> listOrderInfos;

    /**
     * Quantity of print sheets currently chosen; setOrder replaces the initial 1 with the stored
     * quantity, and goPay compares it with the stored value to decide whether the server must be
     * updated first.
     */
    private int typeNum = 1;
    private float total;
    /**
     * Usable row width in pixels: the screen width minus 79dp, split by setImgphoto between the
     * photo and its container.
     */
    private int MaxWidth;
    /**
     * Path of the photo to preview; set by setOrder and read by loadPhoto.
     */
    private String inchPath;
    private ClipboardManager clipboardManager;

    /**
     * Held in a field so the confirm callback can dismiss the popup itself.
     */
    private BasePopupView handlePopup;

    /**
     * Set just before opening the address editor; ResumeDatas then reloads the contact fields and
     * clears it.
     */
    private boolean isAddr = false;
    /**
     * Set after jumping to the payment screen so ResumeDatas reloads the order and redraws its
     * status buttons.
     */
    private boolean isGoPay = false;

    private UpdateOrderStatusBean updateOrderStatusBean;
    private OrderUpdateInfoBean orderUpdateInfoBean;
    private OrderDetailsBean orderDetailsBean;

    private TextView tvNameAndMobile;
    private TextView tvDetailsAddr;
    private ImageView ivIdphoto;
    private TextView tvIdphotoName;
    private TextView tvIdphotoSpces;
    private TextView tvIdphotoPrice;
    private TextView tvIdphotoType;
    private ImageButton ibtnReduce;
    private TextView tvTypeNum;
    private ImageButton ibtnPlus;
    private RelativeLayout rlIdphotoContainer;
    private TextView tvTotal;
    private TextView tvOrderTitle;
    private TextView tvOrderNo;
    private TextView tvOrderTime;
    private TextView tvPreTotal;
    private TextView tvAlterAddr;
    private TextView tvCancelOrder;
    private TextView tvPay;
    private TextView tvSeeExpress;

    ///////////////////////Handler
    private Message msg;
    /**
     * Replies from onSuccess are posted here so that the views are touched on the thread that
     * created this activity; msg.what 1, 2 and 3 stand for a status-change reply, a
     * quantity-update reply and a details reply.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Status-change reply, sent after the user confirms cancelling; a stateCode of 0
                // counts as success.
                case 1:

                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (null == updateOrderStatusBean) return;
                    if (updateOrderStatusBean.getStateCode() == 0) {
                        ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单成功");
                        if (null != updateOrderStatusBean.getData()) {
                            // The new status is written to the database before the in-memory order
                            // so both agree even if the order object is null.
                            daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(), updateOrderStatusBean.getData().getStatus());
                            if (null != idphotoOrder) {
                                idphotoOrder.setStatus(updateOrderStatusBean.getData().getStatus());
                                if (idphotoOrder.getStatus() == 2) {
                                    tvPay.setText("重新提交");
                                }
                            }
                            tvCancelOrder.setVisibility(View.GONE);
                            // The cancel button is hidden only when the reply carries data; a
                            // success without data only shows the toast.
                            sendEventMsg(40001);
                        }
                    } else {
                        ToastUtils.show(OrderPrintDetailsActivity.this, "取消订单失败");
                    }
                    break;
                // Quantity-update reply: once the server accepts the new quantity the local rows
                // are updated and goPay runs again, and because the stored quantity now equals
                // typeNum it goes straight to the payment screen.
                case 2:
                    orderUpdateInfoBean = (OrderUpdateInfoBean) msg.obj;
                    if (null == orderUpdateInfoBean) return;
                    if (orderUpdateInfoBean.getStateCode() == 0) {
                        if (null != orderUpdateInfoBean.getData()) {
                            updateOrderInfo();
                            goPay();
                        }
                    }
                    break;
                // Details reply from getOrderDetails; merged into the local order by
                // setCloudOrder.
                case 3:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (null == orderDetailsBean) return;
                    if (orderDetailsBean.getStateCode() == 0) {
                        if (null != orderDetailsBean.getData()) {
                            setCloudOrder();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * Copies courier data and status from the server details into the database and the in-memory
     * order; the buttons are redrawn and event 40002 posted only when the status actually differs.
     */
    private void setCloudOrder() {
        if (null == idphotoOrder) return;
        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
            daoManager.updateOrderExpress(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getExpress_type(), orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_no(orderDetailsBean.getData().getExpress_no());
            idphotoOrder.setExpress_type(orderDetailsBean.getData().getExpress_type());
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
            idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            setOrderStatus();
            sendEventMsg(40002);
        }
    }

    /**
     * Applies an accepted quantity change locally: recomputes the order total with the same tiered
     * discount as setTypeNum and copies each returned pNum into the matching database row and
     * in-memory row.
     */
    private void updateOrderInfo() {
        try {
            if (null != idphotoOrder && null != idphotoPrint) {
                // Tiers: 1 sheet at full price, 2 sheets at 80%, 3 or more at 70%; with a unit
                // price of 10 and 3 sheets this stores 10 × 3 × 0.7 = 21.
                float total_price = idphotoPrint.getPPrice() * typeNum * (typeNum >= 3 ? 0.7f : (typeNum >= 2 ? 0.8f : 1));
                daoManager.updateOrderTotal(idphotoOrder, total_price);
            }
            //更新订单打印信息
            int size = orderUpdateInfoBean.getData().size();
            // Returned rows are matched to listOrderInfos by position, so index i of the reply
            // updates index i of the local list.
            for (int i = 0; i < size; i++) {
                daoManager.updateIdphotoOrderInfo(orderUpdateInfoBean.getData().get(i).getId(), orderUpdateInfoBean.getData().get(i).getpNum(), orderUpdateInfoBean.getData().get(i).getUpdateTime());
                listOrderInfos.get(i).setNum(orderUpdateInfoBean.getData().get(i).getpNum());
            }
        } catch (Exception e) {

        }
        // Posted even when the update above threw, since the exception is swallowed.
        sendEventMsg(40002);
    }

    /**
     * Broadcasts a typed IdphotoEvent on the default EventBus; this class posts 40001 after a
     * cancel and 40002 after other order changes.
     */
    private void sendEventMsg(int  type){
        IdphotoEvent event=new IdphotoEvent();
        event.setType(type);
        EventBus.getDefault().post(event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtnReduce:
                // The quantity never drops below 1; the minus button does nothing at 1.
                if (1 >= typeNum) return;
                setTypeNum(-1);
                break;
            case R.id.ibtnPlus:
                setTypeNum(1);
                break;
            case R.id.tvAlterAddr:           //修改配送信息
                if (null != idphotoOrder) {
                    isAddr = true;
                    // The address screen receives the server-side order id, not the local id.
                    intent = new Intent(this, AddAddrActivity.class);
                    intent.putExtra("orderId", idphotoOrder.getCloudId());
                    Jump(intent);
                }
                break;
            case R.id.tvCancelOrder:
                cancelOrder();
                break;
            case R.id.tvPay:
                goPay();
                break;
            case R.id.tvSeeExpress:
                goSeeExpress();
                break;
        }
    }

    /**
     * Shows the courier dialog, preferring the courier number already stored locally and looking
     * up the courier name by the stored express type; without a local number it falls back to the
     * last details reply, and with neither it shows a still-packing notice that offers nothing to
     * copy.
     */
    private void goSeeExpress() {
        if (null == idphotoOrder) return;
        if (!StringUtils.isEmpty(idphotoOrder.getExpress_no())) {
            Express express = daoManager.getExpressByCloudID(idphotoOrder.getExpress_type());
            if (null != express) {
                seeExpress("物流提醒", "物流快递：" + express.getName() + "\n" + "快递单号：" + idphotoOrder.getExpress_no() + "\n请自行查看物流状态", express.getName() + ":" + idphotoOrder.getExpress_no(), true);
            } else {
                seeExpress("物流提醒", "快递单号：" + idphotoOrder.getExpress_no() + "\n请自行查看物流状态", idphotoOrder.getExpress_no(), true);
            }
        } else {
            if (null != orderDetailsBean) {
                if (null != orderDetailsBean.getData()) {
                    if (null != orderDetailsBean.getData().getExpress()) {
                        seeExpress("物流提醒", "物流快递：" + orderDetailsBean.getData().getExpress().getName() + "\n" + "快递单号：" + orderDetailsBean.getData().getExpress_no() + "\n请自行查看物流状态", orderDetailsBean.getData().getExpress().getName() + ":" + orderDetailsBean.getData().getExpress_no(), true);
                    } else {
                        seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
                    }
                } else {
                    seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
                }
            } else {
                seeExpress("物流提醒", "订单正在努力打包中,请耐心等待!", "", false);
            }
        }
    }

    /**
     * Builds a confirm dialog whose confirm button reads copy for courier info and plain OK
     * otherwise; only in the courier case does confirming put copyStr on the clipboard, and an
     * empty copyStr is skipped.
     */
    private void seeExpress(String title, String content, final String copyStr, final boolean isExpress) {
        new XPopup.Builder(this).
                asConfirm(title, content, "取消", isExpress ? "复制" : "确定", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        if (isExpress) {
                            if (!StringUtils.isEmpty(copyStr)) {
                                ClipData clipData = ClipData.newPlainText("express", copyStr);
                                clipboardManager.setPrimaryClip(clipData);
                                ToastUtils.show(OrderPrintDetailsActivity.this, "复制成功");
                            }
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, !isExpress).show();
    }

    /**
     * Only orders with status 0 or 2 can be paid. If the stored quantity already matches typeNum
     * the payment screen opens at once; otherwise the new quantity is sent to the server first and
     * payment resumes from handler case 2.
     */
    private void goPay() {
        if (null == idphotoOrder) return;
        if (null == listOrderInfos || listOrderInfos.size() == 0) return;
        if (idphotoOrder.getStatus() == 2 || idphotoOrder.getStatus() == 0) {
            // The quantity, name, mobile and address are all taken from the first order-info row
            // only.
            IdphotoOrderInfo orderInfo = listOrderInfos.get(0);
            if (orderInfo.getNum() == typeNum) {
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("orderId", idphotoOrder.getId());
                intent.putExtra("type", 4);
                Jump(intent);
                isGoPay = true;
            } else {
                CloudOrderInfoBean cloudOrderInfoBean = new CloudOrderInfoBean();
                cloudOrderInfoBean.setpNum(typeNum);
                cloudOrderInfoBean.setType(idphotoOrder.getType());
                cloudOrderInfoBean.setKeyId(idphotoOrder.getKeyId());
                List<CloudOrderInfoBean> cloudList = new ArrayList<>();
                cloudList.add(cloudOrderInfoBean);
                //先更新订单数据
                params = new HashMap<>();
                // The server id is sent as a string, and the order info goes as a JSON array
                // holding one entry.
                params.put("orderId", "" + idphotoOrder.getCloudId());
                params.put("orderInfoJson", new Gson().toJson(cloudList));
                params.put("name", orderInfo.getName());
                params.put("mobile", orderInfo.getMobile());
                params.put("addr", orderInfo.getAddr());
                // The order number prefix picks the endpoint: T uses the plain update, U uses the
                // user update that also needs the number, and any other prefix sends nothing.
                if (idphotoOrder.getNo().startsWith("T")) {
                    sendParams(apiAskService.updateOrderInfo(params), 1);
                } else if (idphotoOrder.getNo().startsWith("U")) {
                    params.put("no", idphotoOrder.getNo());
                    sendParams(apiAskService.updateUserOrderInfo(params), 1);
                }

            }
        }
    }

    private void cancelOrder() {
        if (null == idphotoOrder) return;
        // The dialog cannot be closed by back or an outside tap; confirming calls goCancelOrder
        // and then dismisses it explicitly.
        handlePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要取消当前订单吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        goCancelOrder();
                        if (null != handlePopup) {
                            handlePopup.dismiss();
                        }
                    }
                });
        handlePopup.show();
    }

    /**
     * Asks the server to set status 2 on the order, choosing the endpoint by number prefix the
     * same way goPay does; the reply returns through handler case 1.
     */
    private void goCancelOrder() {
        if (null == idphotoOrder) return;
        String no = idphotoOrder.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.updateOrderStatus(idphotoOrder.getCloudId(), 2), 1);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.updateUserOrderStatus(idphotoOrder.getCloudId(), 2, no), 1);
        }
    }


    /**
     * Changes the quantity by num and reprices it: total is the discounted price and preTotal the
     * amount saved. With a unit price of 10 and 2 sheets, total becomes 20 × 0.8 = 16 and the
     * saving 20 × 0.2 = 4.
     */
    private void setTypeNum(int num) {
        if (null == idphotoPrint) return;
        typeNum += num;
        tvTypeNum.setText("" + typeNum);
        total = idphotoPrint.getPPrice() * typeNum;
        float preTotal = 0;
        if (typeNum > 1) {
            preTotal = total * (typeNum <= 2 ? 0.2f : 0.3f);
        }
        // The saving is computed before this line because it needs the undiscounted total.
        total = typeNum > 1 ? total * (typeNum <= 2 ? 0.8f : 0.7f) : total;
        tvPreTotal.setText("¥0");
        if (typeNum == 1) {
            // At one sheet the raw float is shown without rounding, so a price of 10 displays as
            // ¥10.0, while larger quantities are rounded half-up to two decimals.
            tvTotal.setText("¥" + total);
        } else {
            BigDecimal b1 = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);
            tvTotal.setText("¥" + b1.toString());
            if (preTotal > 0) {
                BigDecimal b = new BigDecimal(preTotal).setScale(2, RoundingMode.HALF_UP);
                tvPreTotal.setText("¥" + b.toString());
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_order_print_details);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvNameAndMobile = findViewById(R.id.tvNameAndMobile);
        tvDetailsAddr = findViewById(R.id.tvDetailsAddr);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        tvIdphotoName = findViewById(R.id.tvIdphotoName);
        tvIdphotoSpces = findViewById(R.id.tvIdphotoSpces);
        tvIdphotoPrice = findViewById(R.id.tvIdphotoPrice);
        tvIdphotoType = findViewById(R.id.tvIdphotoType);
        ibtnReduce = findViewById(R.id.ibtnReduce);
        tvTypeNum = findViewById(R.id.tvTypeNum);
        ibtnPlus = findViewById(R.id.ibtnPlus);
        rlIdphotoContainer = findViewById(R.id.rlIdphotoContainer);
        tvTotal = findViewById(R.id.tvTotal);
        tvOrderTitle = findViewById(R.id.tvOrderTitle);
        tvOrderNo = findViewById(R.id.tvOrderNo);
        tvOrderTime = findViewById(R.id.tvOrderTime);

        tvPreTotal = findViewById(R.id.tvPreTotal);
        tvAlterAddr = findViewById(R.id.tvAlterAddr);
        tvCancelOrder = findViewById(R.id.tvCancelOrder);
        tvPay = findViewById(R.id.tvPay);
        tvSeeExpress = findViewById(R.id.tvSeeExpress);
    }

    @Override
    public void initDatas() {
        // Loads the order, then the photo by the order's keyId and the print spec by the photo's
        // pId; each lookup is skipped when the one before it found nothing.
        setTitle(getString(R.string.idphoto_order_details));
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getIntExtra("type", 4);
        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (null != idphotoOrder) {
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                listOrderInfos = idphotoOrder.getOrderInfos();
                if (null != idphoto) {
                    idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                }
            }
        }
        // dp2px converts the 79dp reserved margin to pixels before subtracting it from the screen
        // width stored in BaseApplication.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 79);
        clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    }

    @Override
    public void ResumeDatas() {
        // After returning from the address editor the order is read again from the database, and
        // only the contact fields are redrawn from its first row.
        if (isAddr) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (null != idphotoOrder) {
                listOrderInfos = idphotoOrder.getOrderInfos();
                if (null !=listOrderInfos) {
                    try {
                        if (listOrderInfos.size() > 0) {
                            IdphotoOrderInfo orderInfo = listOrderInfos.get(0);
                            if (!StringUtils.isEmpty(orderInfo.getName())) {
                                tvNameAndMobile.setText(orderInfo.getName());
                            }
                            if (!StringUtils.isEmpty(orderInfo.getMobile())) {
                                tvNameAndMobile.append("  " + orderInfo.getMobile());
                            }
                            if (!StringUtils.isEmpty(orderInfo.getAddr())) {
                                // Each occurrence of &039 in the stored address is shown as a
                                // space.
                                tvDetailsAddr.setText(orderInfo.getAddr().replaceAll("&039", " "));
                            }
                        }
                    } catch (Exception e) {

                    }
                }
            }
        }
        isAddr = false;
        // After returning from payment the order is reloaded so that setOrderStatus reflects any
        // status change saved while away.
        if (isGoPay) {
            if (id > 0) {
                idphotoOrder = daoManager.getIdphotoOrder(id);
            }
            setOrderStatus();
            isGoPay = false;
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvIdphotoName);
        setFakeBoldText(tvOrderTitle);
        setOrder();
        // Loading flag 0 is passed, unlike the value 1 used by the cancel and update requests.
        getOrderDetails(0);
    }

    /**
     * Requests server details for the order unless it already has status 1 with a courier number,
     * in which case there is nothing left to sync; a T or U number prefix picks the endpoint, and
     * the reply returns through handler case 3.
     */
    private void getOrderDetails(int loading) {
        if (null == idphotoOrder) return;
        if (idphotoOrder.getStatus() == 1 && !StringUtils.isEmpty(idphotoOrder.getExpress_no())) return;
        String no = idphotoOrder.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), loading);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), no), loading);
        }
    }

    /**
     * Renders the order from its first info row: chooses the preview file, restores the stored
     * quantity, fills contact, number and time, then sets up the photo area.
     */
    private void setOrder() {
        if (null == idphotoOrder) return;
        if (null == listOrderInfos || listOrderInfos.size() == 0) return;
        // The watermarked copy is preferred; if it does not exist the plain order photo path is
        // used, even if that file is also absent.
        if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }
        try {
            IdphotoOrderInfo orderInfo = listOrderInfos.get(0);
            typeNum = orderInfo.getNum();
            if (!StringUtils.isEmpty(orderInfo.getName())) {
                tvNameAndMobile.setText(orderInfo.getName());
            }
            if (!StringUtils.isEmpty(orderInfo.getMobile())) {
                tvNameAndMobile.append("  " + orderInfo.getMobile());
            }
            if (!StringUtils.isEmpty(orderInfo.getAddr())) {
                tvDetailsAddr.setText(orderInfo.getAddr().replaceAll("&039", " "));
            }
            setOrderStatus();
            tvTypeNum.setText("" + typeNum);
            tvOrderNo.setText(idphotoOrder.getNo());
            // The stored creation time is multiplied by 1000 before being passed to the date
            // formatter.
            tvOrderTime.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime() * 1000));
        } catch (Exception e) {
        }
        setIdphoto();
    }

    /**
     * Hides all four action buttons, then shows those that fit the status: 0 shows address, cancel
     * and pay; 2 shows address and a resubmit label on pay; 1 shows only the courier button and
     * also hides the quantity buttons.
     */
    private void setOrderStatus() {
        try {
            tvAlterAddr.setVisibility(View.GONE);
            tvCancelOrder.setVisibility(View.GONE);
            tvPay.setVisibility(View.GONE);
            tvSeeExpress.setVisibility(View.GONE);
            if (idphotoOrder.getStatus() == 0) {
                tvAlterAddr.setVisibility(View.VISIBLE);
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.VISIBLE);
                tvPay.setText("去支付");
            } else if (idphotoOrder.getStatus() == 2) {
                tvAlterAddr.setVisibility(View.VISIBLE);
                tvPay.setVisibility(View.VISIBLE);
                tvPay.setText("重新提交");
            } else if (idphotoOrder.getStatus() == 1) {
                tvSeeExpress.setVisibility(View.VISIBLE);
                ibtnPlus.setVisibility(View.GONE);
                ibtnReduce.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Fills the photo's name, pixel and millimetre sizes and prices. The displayed total is the
     * stored order total rounded half-up, while the saving is recomputed from the unit price: 3
     * sheets at 10 show a saving of 30 × 0.3 = 9.
     */
    private void setIdphoto() {
        if (null == idphoto) return;
        try {
            if (!StringUtils.isEmpty(idphoto.getName())) {
                tvIdphotoName.setText(idphoto.getName());
            }
            tvIdphotoSpces.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px" + " | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
            if (null != idphotoPrint) {
                total = idphotoPrint.getPPrice() * typeNum;
                tvIdphotoPrice.setText("¥" + idphotoPrint.getPPrice());
                tvIdphotoType.setText("冲印版数（" + idphotoPrint.getPNum() + "张/版）:");
                BigDecimal b1 = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
                tvTotal.setText("¥" + b1.toString());
                float preTotal = 0;
                if (typeNum > 1) {
                    preTotal = total * (typeNum <= 2 ? 0.2f : 0.3f);
                }
                if (preTotal > 0) {
                    BigDecimal b = new BigDecimal(preTotal).setScale(2, RoundingMode.HALF_UP);
                    tvPreTotal.setText("¥" + b.toString());
                } else {
                    tvPreTotal.setText("¥0");
                }
            }
        } catch (Exception e) {

        }
        // Runs even when the fields above threw, so the preview still loads.
        loadPhoto();
    }

    /**
     * Decodes the preview file with Glide as a Bitmap and sizes the views once it is ready; a
     * missing file leaves the preview empty.
     */
    private void loadPhoto() {
        if (FileUtils.isFileExist(inchPath)) {
            Glide.with(this)
                    .asBitmap()
                    .load(inchPath)
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (null != resource) {
                                setImgphoto(resource);
                            }
                        }
                    });
        }
    }

    /**
     * Gives the photo two fifths of MaxWidth and keeps its aspect ratio, then gives the container
     * the rest of the width. With MaxWidth 1000 and a 300×400 bitmap, the photo is 400×533 by
     * integer division and the container is 600 wide.
     */
    private void setImgphoto(Bitmap bitmap) {
        if (null == bitmap) return;
        if (null == idphotoPrint) return;
        int widthIdphoto = MaxWidth * 2 / 5;
        int heightIdphoto = bitmap.getHeight() * widthIdphoto / bitmap.getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(widthIdphoto, heightIdphoto);
        // Specs with more than 3 photos per sheet get 8dp of vertical margin instead of 10dp, and
        // the container height adds that margin twice.
        int distance = idphotoPrint.getPNum() > 3 ? 8 : 10;
        layoutParams.setMargins(0, (int) DisplayUtils.dp2px(this, distance), 0, (int) DisplayUtils.dp2px(this, distance));
        ivIdphoto.setLayoutParams(layoutParams);
        ivIdphoto.setImageBitmap(bitmap);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MaxWidth - widthIdphoto, (int) (heightIdphoto + DisplayUtils.dp2px(this, distance) * 2));
        params.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
        rlIdphotoContainer.setLayoutParams(params);
    }

    @Override
    public void setListener() {
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        tvAlterAddr.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvPay.setOnClickListener(this);
        tvSeeExpress.setOnClickListener(this);
    }

    /**
     * Caller codes 1, 2 and 3 return to HomeActivity, 0 returns to the photo details screen for
     * this photo, and any other code, including the default 4, only closes this screen.
     */
    @Override
    public void onBack() {
        if (type == 1 || type == 2 || type == 3) {
            Jump(HomeActivity.class);
        } else if (type == 0) {
            intent = new Intent(this, IdphotoDetailsActivity.class);
            if (null != idphoto) {
                intent.putExtra("id", idphoto.getId());
            }
            Jump(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back key event is routed to onBack and consumed; held-key repeats fall
        // through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {    //取消订单 更新订单信息结果
            msg.what = 1;
        } else if (response.body() instanceof OrderUpdateInfoBean) {
            msg.what = 2;
        }else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
