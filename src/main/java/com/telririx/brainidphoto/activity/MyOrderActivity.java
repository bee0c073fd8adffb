/*
 * Lists the user's ID-photo orders from the local database and handles the actions on each row:
 * opening details, paying, changing the address, cancelling, viewing shipping, and saving or
 * sharing finished photos. OrderAdapter reports row actions through OnOrderListener. Each action
 * first stores the row in selectIndex, and later network replies, the permission result and the
 * save or share flow all read that index. Network replies from onSuccess and EventBus events are
 * turned into Message codes and sent to one Handler, which updates the database, the list and the
 * popups. Saving and sharing go through SavePhotoView, a storage-permission check, optional photo
 * generation, and then the SAVE_PHOTO message.
 */
package com.telririx.brainidphoto.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.adapter.OrderAdapter;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Express;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.event.IdphotoEvent;
import com.telririx.brainidphoto.listener.OnGenerateListener;
import com.telririx.brainidphoto.listener.OnOrderListener;
import com.telririx.brainidphoto.utils.GenerateUtils;
import com.telririx.brainidphoto.view.EmptyView;
import com.telririx.brainidphoto.view.SavePhotoView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.ExpressListsBean;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.SendUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Response;

/**
 * 我的订单
 */
public class MyOrderActivity extends IdphotoBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnOrderListener,
        SavePhotoView.OnSavePhotoListener, OnGenerateListener {
    /**
     * These codes share one Handler switch with the reply codes 1 to 3 and the toast and loader
     * codes 1001 and 1002, so any new code must not reuse those values.
     */
    private static final int UPDATE_ORDER_LISTS = 20001;//更新订单
    private static final int SAVE_PHOTO = 20002;
    private SwipeRefreshLayout swipeRefresh;
    private ListView lvOrder;
    private EmptyView emptyView;
    /**
     * OrderAdapter receives this same instance, so it is cleared and refilled in place and never
     * replaced.
     */
    private List<IdphotoOrder> listOrders;
    private OrderAdapter orderAdapter;
    private DaoManager daoManager;
    private ClipboardManager clipboardManager;
    private Message msg;
    /**
     * Every row callback sets this before starting asynchronous work, and replies and the save or
     * share steps act on whatever row it points to when they run; it stays -1 until a row is
     * tapped.
     */
    private int selectIndex = -1;
    /**
     * The last parsed reply of each kind is kept in a field so that the Handler cases and
     * setCloudOrder can share it.
     */
    private UpdateOrderStatusBean updateOrderStatusBean;
    private ExpressListsBean expressListsBean;
    private OrderDetailsBean orderDetailsBean;
    /**
     * The cancel dialog turns off auto-dismiss, so this reference lets its confirm handler close
     * it.
     */
    private BasePopupView handlePopup;
    private SavePhotoView savePhotoView;
    /**
     * This is the per-order photo folder set in onPermission, and testingPhoto, savePicture and
     * goShare all read from it.
     */
    private String savePath;
    /**保存/分享*/
    private int saveType = 0;

    @Override
    public void setContentView() {
        this.setContentView(R.layout.activity_my_order);
    }

    @Override
    public void initViews() {
        super.initViews();
        lvOrder = findViewById(R.id.lvOrder);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        emptyView = findViewById(R.id.emptyView);
        // The popup is built once here, but it gets its listener in setListener and is shown only
        // in onPermission.
        savePhotoView = new SavePhotoView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_order));
        setRightBtn(R.mipmap.icon_help);
        // This registration is paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this);
        daoManager = DaoManager.getInstance(this);
        // The empty view stays hidden until setOrder decides whether any orders exist.
        emptyView.setVisibility(View.GONE);
        emptyView.setEmptyTxt("您还没有订单");
        swipeRefresh.setProgressViewOffset(false, 0, 150);
        swipeRefresh.setColorSchemeResources(R.color.theme_blue, R.color.theme_blue);
        clipboardManager = (ClipboardManager) this.getSystemService(Context.CLIPBOARD_SERVICE);
        // The order folders are created here so that later save, generate and copy steps can rely
        // on them existing.
        setPhotoPath();
    }

    /**设置照片文件夹路径*/
    private void setPhotoPath() {
        // Each path is written to a static PathConfig field so that other classes can read it, and
        // each folder is created only when it is missing.
        PathConfig.orderOriginalPath = BaseApplication.AppPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
            FileUtils.makeFolders(PathConfig.orderOriginalPath);
        }
        PathConfig.orderCutPath = BaseApplication.AppPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCutPath);
        }
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
        }
        PathConfig.orderCCutPath = BaseApplication.AppPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        }
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
        }
        PathConfig.orderPhotoPath = BaseApplication.AppPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        }
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
        }
    }

    @Override
    public void setDatas() {
        listOrders = new ArrayList<>();
        orderAdapter = new OrderAdapter(this, listOrders, this);
        lvOrder.setAdapter(orderAdapter);
        // Orders always come from the local database. The express-company list is requested from
        // the server only when the local table is empty.
        setOrder();
        setExpresses();
    }

    /**
     * 初始化快递公司
     */
    private void setExpresses() {
        List<Express> listExpress = daoManager.getExpresses();
        if (listExpress == null || listExpress.size() == 0) {
            // This request passes 0 as the second sendParams argument, while the order requests
            // pass 1. The reply arrives in onSuccess as an ExpressListsBean.
            sendParams(apiAskService.expressLists(), 0);
        }
    }

    /**初始化订单*/
    private void setOrder() {
        // A null or empty result shows the empty view, and only a non-empty result replaces the
        // adapter contents.
        List<IdphotoOrder> listOrder = daoManager.getIdphotoOrderLists();
        if (listOrder != null && listOrder.size() > 0) {
            emptyView.setVisibility(View.GONE);
            // Clearing and refilling the list keeps the adapter bound to the same list.
            listOrders.clear();
            listOrders.addAll(listOrder);
            orderAdapter.notifyDataSetChanged();
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setListener() {
        swipeRefresh.setOnRefreshListener(this);
        savePhotoView.setOnSavePhotoListener(this);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh makes no network call. After 800 ms it stops the spinner and reloads the
        // list from the local database.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(false);
                //更新列表
                setOrder();
            }
        }, 800);
    }

    @Override
    public void onItemClick(int position) {
        // The bounds check ignores positions that no longer exist in the list, and every row
        // callback below repeats it.
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            //跳转订单详情
            if (listOrders.get(selectIndex).getType() == 1) {
                // Type 1 orders open the photo detail screen and type 3 orders open the print
                // detail screen, each with "type" set to 4 and the local id; any other type does
                // nothing.
                intent = new Intent(this, OrderPhotoDetailsActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("id", listOrders.get(selectIndex).getId());
                Jump(intent);
            } else if (listOrders.get(selectIndex).getType() == 3) {
                intent = new Intent(this, OrderPrintDetailsActivity.class);
                intent.putExtra("type", 4);
                intent.putExtra("id", listOrders.get(selectIndex).getId());
                Jump(intent);
            }
        }
    }

    @Override
    public void onAlterAddr(int position) {
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            //跳转至修改地址
            intent = new Intent(this, AddAddrActivity.class);
            // The address screen receives the server-side cloud id, while the detail and pay
            // screens receive the local id.
            intent.putExtra("orderId", listOrders.get(selectIndex).getCloudId());
            Jump(intent);
        }
    }

    @Override
    public void onCancelOrder(int position) {
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            // The back key and outside touches are disabled and auto-dismiss is off, so confirming
            // is what closes this dialog.
            handlePopup = new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要取消此订单吗？",
                            new OnConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    // The cancel request is sent first, and its reply comes back
                                    // later through onSuccess as Handler case 1.
                                    goCancelOrder();
                                    if (handlePopup != null) {
                                        handlePopup.dismiss();
                                    }
                                }
                            });
            handlePopup.show();
        }
    }

    /**执行取消订单操作*/
    private void goCancelOrder() {
        // The order number's first letter picks the endpoint: "T" calls updateOrderStatus with the
        // cloud id and 2, and "U" calls updateUserOrderStatus, which also passes the number. Any
        // other prefix sends nothing.
        String no = listOrders.get(selectIndex).getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.updateOrderStatus(listOrders.get(selectIndex).getCloudId(), 2), 1);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.updateUserOrderStatus(listOrders.get(selectIndex).getCloudId(), 2, no), 1);
        }
    }

    @Override
    public void onPayOrder(int position) {
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            //跳转至支付
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", listOrders.get(selectIndex).getId());
            intent.putExtra("type", 4);
            Jump(intent);
        }
    }

    @Override
    public void onSavePhoto(int position) {
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            //保存照片
            if (listOrders.get(selectIndex).getStatus() == 1 && listOrders.get(selectIndex).getType() == 1) {
                // Only type 1 orders with status 1 go on to saving. permissionType tells
                // onPermission which flow asked for the storage permissions.
                permissionType = 1;
                initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE);
            }
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            //判断照片是否存在
            savePath = PathConfig.orderPhotoPath + listOrders.get(selectIndex).getNo() + "/";
            if (!FileUtils.isFolderExist(savePath)) {
                FileUtils.makeFolders(savePath);
            }
            // picturePath is the gallery destination that savePicture copies into, so it is
            // created here before the save popup opens.
            if (!FileUtils.isFolderExist(PathConfig.picturePath)) {
                FileUtils.makeFolders(PathConfig.picturePath);
            }
            new XPopup.Builder(this).asCustom(savePhotoView).show();
        }
    }

    @Override
    public void onSeeExpress(int position) {
        if (position >= 0 && position < listOrders.size()) {
            selectIndex = position;
            // Shipping information applies only to type 3 orders with status 1; taps on other
            // orders are ignored.
            if (listOrders.get(selectIndex).getType() == 3 &&
                    listOrders.get(selectIndex).getStatus() == 1) {
                IdphotoOrder order = listOrders.get(selectIndex);
                if (!StringUtils.isEmpty(order.getExpress_no())) {
                    //如果已经有了单号-直接显示
                    Express express = daoManager.getExpressByCloudID(order.getExpress_type());
                    if (express != null) {
                        seeExpress("物流提醒",
                                "物流快递：" + express.getName() + "\n快递单号：" + order.getExpress_no() + "\n请自行查看物流状态",
                                express.getName() + ":" + order.getExpress_no(), true);
                    } else {
                        // Without a matching company, both the message and the copied text hold
                        // only the tracking number.
                        seeExpress("物流提醒", "快递单号：" + order.getExpress_no() + "\n请自行查看物流状态",
                                order.getExpress_no(), true);
                    }
                } else {
                    //通过订单列表，联网获取快递信息
                    getOrderDetails(order);
                }
            }
        }
    }

    /**联网获取订单详情*/
    private void getOrderDetails(IdphotoOrder order) {
        // Returns without a request when the order is null, or when it already has status 1 and a
        // tracking number.
        if (order == null) {
            return;
        }
        if (order.getStatus() == 1 && !StringUtils.isEmpty(order.getExpress_no())) {
            return;
        }
        String no = order.getNo();
        // Uses the same "T"/"U" prefix routing as cancelling. The reply is handled as Handler case
        // 3, which stores the details and shows the shipping popup.
        if (no.startsWith("T")) {
            sendParams(apiAskService.orderDetails(order.getCloudId()), 1);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.orderUserDetails(order.getCloudId(), no), 1);
        }
    }

    /**显示快递弹出框*/
    private void seeExpress(String title, String content, String copyStr, boolean btn) {
        // With btn true, the confirm button reads "复制" and a cancel button is shown. With btn
        // false, the confirm button reads "确定", and the last argument !btn hides the cancel
        // button.
        new XPopup.Builder(this).asConfirm(title, content,
                "取消", btn ? "复制" : "确定",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Copies only when the copy button is shown and there is text to copy, for
                        // example "company:number" or just the number.
                        if (btn && !StringUtils.isEmpty(copyStr)) {
                            ClipData clipData = ClipData.newPlainText("express", copyStr);
                            clipboardManager.setPrimaryClip(clipData);
                            ToastUtils.show(MyOrderActivity.this, "复制成功");
                        }
                    }
                }, new OnCancelListener() {
                    @Override
                    public void onCancel() {

                    }
                }, !btn).show();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1;
        } else if (response.body() instanceof ExpressListsBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(Object obj) {
        if (obj instanceof IdphotoEvent) {
            IdphotoEvent iEvent = (IdphotoEvent) obj;
            if (iEvent.getType() == 40001) {
                //添加订单-更新订单列表
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS, 100);
            } else if (iEvent.getType() == 40002) {
                //移除订单-更新订单列表
                handler.sendEmptyMessageDelayed(UPDATE_ORDER_LISTS, 100);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The Handler is created with the activity, so it runs on the looper of the thread that built
     * the activity, and every view update above goes through it.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1://取消订单
                    // A stateCode of 0 means success. The database row is updated first, then the
                    // item at selectIndex, so the list matches the stored status.
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (updateOrderStatusBean != null) {
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(MyOrderActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                //先更新数据库，然后更新本地数据
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(),
                                        updateOrderStatusBean.getData().getStatus());
                                listOrders.get(selectIndex).setStatus(updateOrderStatusBean.getData().getStatus());
                                orderAdapter.notifyDataSetChanged();
                            }
                        } else {
                            ToastUtils.show(MyOrderActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2://快递列表
                    // Stored express companies let onSeeExpress show a company name for later
                    // orders without another request.
                    expressListsBean = (ExpressListsBean) msg.obj;
                    if (expressListsBean != null && expressListsBean.getStateCode() == 0
                            && expressListsBean.getData() != null) {
                        //添加快递
                        daoManager.addExpressData(expressListsBean.getData());
                    }
                    break;
                case 3://订单详情
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (orderDetailsBean != null && orderDetailsBean.getStateCode() == 0
                            && orderDetailsBean.getData() != null) {
                        // The returned express number and status are saved before any popup opens,
                        // so a later tap can take the offline branch in onSeeExpress.
                        setCloudOrder();
                        // The copyable popup needs both a tracking number and an express object;
                        // otherwise a packing notice with no copy button is shown.
                        if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())
                                && orderDetailsBean.getData().getExpress() != null) {
                            //显示快递详情
                            seeExpress("物流提醒",
                                    "物流快递：" + orderDetailsBean.getData().getExpress().getName() + "\n快递单号：" +
                                            orderDetailsBean.getData().getExpress_no() + "\n请自行查看物流状态",
                                    orderDetailsBean.getData().getExpress().getName() + ":" +
                                            orderDetailsBean.getData().getExpress_no(), true);
                        } else {
                            //显示打包
                            seeExpress("物流提醒",
                                    "订单正在努力打包中,请耐心等待!", "", false);
                        }
                    }
                    break;
                case UPDATE_ORDER_LISTS:
                    setOrder();
                    break;
                // Case 1001 shows the delayed toast text from sendMsg, and case 1002 closes the
                // loading dialog.
                case 1001://提示消息
                    ToastUtils.show(MyOrderActivity.this, msg.obj.toString());
                    break;
                case 1002://关闭加载框
                    titleDisMiss();
                    break;
                // saveType picks save or share and is then reset to 0 so that a stray SAVE_PHOTO
                // message does nothing.
                case SAVE_PHOTO:
                    if (saveType == 1) {
                        savePicture();
                    } else if (saveType == 2) {
                        goShare();
                    }
                    saveType = 0;
                    break;
            }
        }
    };

    /**设置云返回订单*/
    private void setCloudOrder() {
        // The express number and type are stored only when the reply has a number. The status is
        // written, and the adapter refreshed, only when it differs from the local value.
        if (selectIndex >= 0 && selectIndex < listOrders.size()) {
            IdphotoOrder order = listOrders.get(selectIndex);
            if (!StringUtils.isEmpty(orderDetailsBean.getData().getExpress_no())) {
                daoManager.updateOrderExpress(orderDetailsBean.getData().getId(),
                        orderDetailsBean.getData().getExpress_type(), orderDetailsBean.getData().getExpress_no());
                listOrders.get(selectIndex).setExpress_no(orderDetailsBean.getData().getExpress_no());
                listOrders.get(selectIndex).setExpress_type(orderDetailsBean.getData().getExpress_type());
            }
            // The local status is a boxed Integer, so intValue() unboxes it before comparing it
            // with the reply's status.
            if (order.getStatus().intValue() != orderDetailsBean.getData().getStatus()) {
                daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(),
                        orderDetailsBean.getData().getStatus());
                listOrders.get(selectIndex).setStatus(orderDetailsBean.getData().getStatus());
                orderAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRightClick() {
        //订单提醒
        new XPopup.Builder(this).asConfirm("订单提醒", "订单有效期限为3个月，付费电子照订单请尽快保存！", new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, true).show();
    }

    @Override
    public void onGenerateSuccess() {
        // After photos are generated, SAVE_PHOTO is sent after 1000 ms to carry on with saving or
        // sharing.
        handler.sendEmptyMessageDelayed(SAVE_PHOTO, 1000);
    }

    @Override
    public void onGenerateFail() {
        // On failure the loader is closed, a failure toast is shown after 500 ms, and saveType is
        // cleared.
        handler.sendEmptyMessage(1002);
        sendMsg("保存失败，请重试！", 500);
        saveType = 0;
    }

    /**保存照片*/
    private void savePicture() {
        // Copies each file from the per-order folder into picturePath/<order number>/, skipping
        // names already there. It broadcasts a media scan for every file, including ones already
        // copied, so the gallery lists them.
        if (FileUtils.isFolderExist(savePath)) {
            try {
                File folder = new File(savePath);
                File[] files = folder.listFiles();
                int fLen = files.length;
                for (int i = 0; i < fLen; i++) {
                    if (files[i].isFile()) {
                        String filePath = files[i].getAbsolutePath();
                        // For example, ".../T123/a.jpg" gives "a.jpg", the part after the last
                        // slash.
                        String fileName = filePath
                                .substring(filePath.lastIndexOf("/") + 1);
                        if (!FileUtils.isFileExist(PathConfig.picturePath + listOrders.get(selectIndex).getNo()
                                + "/" + fileName)) {
                            //复制到照片目录
                            FileUtils.copyFile(filePath, PathConfig.picturePath + listOrders.get(selectIndex).getNo()
                                    + "/" + fileName);
                        }
                        Uri uri = Uri.fromFile(new File(PathConfig.picturePath + listOrders.get(selectIndex).getNo() + "/" + fileName));
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    }
                }

                // The loader closes after 100 ms and the success dialog opens after 500 ms.
                handler.sendEmptyMessageDelayed(1002, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                }, 500);
            } catch (Exception e) {
                // Any exception while listing or copying closes the loader and shows "保存失败" after
                // 500 ms.
                handler.sendEmptyMessageDelayed(1002, 100);
                sendMsg("保存失败", 500);
            }
        }
    }

    /**保存成功-提示*/
    private void saveSuccessDialog() {
        // The message names the Environment.DIRECTORY_PICTURES constant as the save location.
        BasePopupView popupView = new XPopup.Builder(this)
                .asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {

                            }
                        }, true);
        popupView.show();
    }

    @Override
    public void onPhotoSave() {
        // saveType must be set before testingPhoto, because both testingPhoto and the SAVE_PHOTO
        // case read it.
        saveType = 1;
        testingPhoto();
    }

    @Override
    public void onPhotoShare() {
        //分享
        saveType = 2;
        testingPhoto();
    }

    /**检查照片张数*/
    private void testingPhoto() {
        if (listOrders.get(selectIndex) == null) {
            return;
        }
        if (saveType == 1) {
            // The loading title shows "保存中..." for saving and "加载中..." for sharing.
            showLoadingTitle("保存中...");
        } else if (saveType == 2) {
            showLoadingTitle("加载中...");
        }
        // GenerateUtils gives the expected photo count, which is compared with the number of files
        // already in savePath. For example, an expected 4 with 2 files present triggers
        // generation, while 4 or more goes straight to SAVE_PHOTO.
        int count = GenerateUtils.generateCount(listOrders.get(selectIndex), daoManager);
        int num = 0;
        if (FileUtils.isFolderExist(savePath)) {
            num = new File(savePath).listFiles().length;
        }
        if (num < count) {
            //生成照片
            GenerateUtils.generatePhoto(listOrders.get(selectIndex), this, this);
        } else {
            //保存图片
            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 800);
        }
    }

    /**去分享*/
    private void goShare() {
        // All files in the order folder are shared together only when there is at least one, and
        // the loader is closed either way.
        File folder = new File(savePath);
        File[] files = folder.listFiles();
        if (files != null && files.length > 0) {
            SendUtils.shareMulti(files, this);
        }
        handler.sendEmptyMessage(1002);
    }

    /**
     * @param timer 延迟显示时间
     * @param msgStr 消息内容
     */
    private void sendMsg(String msgStr, long timer) {
        // Empty text sends no message. Otherwise the text is shown as a toast by Handler case 1001
        // after the given delay.
        if (!StringUtils.isEmpty(msgStr)) {
            msg = new Message();
            msg.what = 1001;
            msg.obj = msgStr;
            handler.sendMessageDelayed(msg, timer);
        }
    }
}
