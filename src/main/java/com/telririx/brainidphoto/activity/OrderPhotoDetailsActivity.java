/*
 * Shows one locally stored ID-photo order, lets the user pay for it, cancel it or add the
 * multi-background option, and saves or shares its generated photos. initDatas loads the order,
 * its photo spec, print layout and background colours from DaoManager; setDatas fills the views
 * through setOrder and then asks the server for the order's current state. Every network reply
 * reaches onSuccess, which tags it with a what code and hands it to the handler; the handler
 * writes the new status or comType back to the database, refreshes the buttons and posts EventBus
 * events. Saving runs goPayAndSave, onPermission, the SavePhotoView callbacks, testingPhoto and a
 * SAVE_PHOTO message, with saveType carried between these steps.
 */
package com.telririx.brainidphoto.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.event.IdphotoEvent;
import com.telririx.brainidphoto.listener.OnGenerateListener;
import com.telririx.brainidphoto.utils.GenerateUtils;
import com.telririx.brainidphoto.view.MultiIdphotoView;
import com.telririx.brainidphoto.view.SavePhotoView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.OrderDetailsBean;
import com.telririx.lib.bean.UpdateOrderBean;
import com.telririx.lib.bean.UpdateOrderStatusBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SendUtils;
import com.telririx.lib.utils.SharedUtils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Response;

/**
 * 证照订单详情
 */
public class OrderPhotoDetailsActivity extends IdphotoBaseActivity implements SavePhotoView.OnSavePhotoListener,
        OnGenerateListener {
    /**
     * Handler what code that triggers the save or share step. It is kept apart from the codes 1,
     * 2, 3, 1001 and 1002 that the same handler also uses.
     */
    private static final int SAVE_PHOTO = 20001;

    /**
     * Last Message built by onSuccess or sendMsg. It is recreated on each use, so it only holds
     * the most recent one.
     */
    private Message msg;

    private TextView tvIdphotoName;
    private RelativeLayout rlIdPhoto;
    private ImageView ivIdPhoto;
    private RelativeLayout rlTypePhoto;
    private ImageView ivTypePhoto;
    private TextView tvSpecs, tvPrice;
    private TextView tvSubtotal;

    private TextView tvMultiBgTitle;
    private LinearLayout llMultiBg;
    private TextView tvMultiSubtotal, tvMultiPrice;
    private ImageView ivSelectMultiBg;
    private TextView tvMultiSee;

    private TextView tvOrderTitle, tvOrderNo, tvOrderTime;
    private TextView tvCancelOrder, tvPayAndSave;
    /**
     * Background colours offered for the multi-background option. If the photo spec is missing,
     * setOrder loads every stored colour instead.
     */
    private List<IdphotoColor> listIdphotoColors;
    /**
     * Photo spec with cloud id 1, used for prices and the "原图尺寸" label only when the order's own
     * spec cannot be found.
     */
    private Idphoto idphotoOne;
    private Idphoto idphoto;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    private List<IdphotoOrderInfo> listOrderInfos;

    private MultiIdphotoView multiIdphotoView;
    /**
     * goPayAndSave compares this user choice with the order's stored comType to decide whether the
     * server must be updated before payment.
     */
    private int comType = 0;//0:未选多规格；1：选择多规格
    /**
     * Set when OrderPayActivity is opened, so that ResumeDatas reloads the order once on return.
     */
    private boolean isGoPay = false;
    private SavePhotoView savePhotoView;
    /**
     * Usable content width in pixels: screen width minus 72dp. Both photo layouts size their
     * panels from it.
     */
    private int MaxWidth;
    private int saveType = 0;//0默认，1保存，2分享
    /**
     * Resolved in setOrder: each path points to the watermarked file when it exists on disk,
     * otherwise to the plain file.
     */
    private String coverPath, inchPath, cropPath;
    /**
     * Folder of generated photos for this order, named after the order number. testingPhoto counts
     * files in it, and savePicture and goShare read them.
     */
    private String savePath;
    private DaoManager daoManager;
    private BasePopupView handlePopup;
    private long id;
    private IdphotoOrder idphotoOrder;
    /**
     * Where the screen was opened from. onBack uses it to choose the next screen, and it defaults
     * to 4.
     */
    private int type;
    private OrderDetailsBean orderDetailsBean;
    private UpdateOrderStatusBean updateOrderStatusBean;
    private UpdateOrderBean updateOrderBean;
    /**
     * Runs each message on the looper of the thread that builds the activity, so the view updates
     * made in replies happen there.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Reply to a cancel request. The database is written only when the server
                    // returns stateCode 0 together with data.
                    updateOrderStatusBean = (UpdateOrderStatusBean) msg.obj;
                    if (null != updateOrderStatusBean) {
                        if (updateOrderStatusBean.getStateCode() == 0) {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单成功");
                            if (updateOrderStatusBean.getData() != null) {
                                daoManager.updateIdphotoOrderStatus(updateOrderStatusBean.getData().getId(), updateOrderStatusBean.getData().getStatus());
                                if (idphotoOrder != null) {
                                    idphotoOrder.setStatus(updateOrderStatusBean.getData().getStatus());
                                    // Status 2 is the state setOrderStatus labels "重新提交", so the
                                    // main button changes to match without a full refresh.
                                    if (idphotoOrder.getStatus() == 2) {
                                        tvPayAndSave.setText("重新提交");
                                    }
                                }
                                tvCancelOrder.setVisibility(View.GONE);
                                // Event 40001 tells EventBus subscribers that this order was
                                // cancelled here.
                                sendEventMsg(40001);
                            }
                        } else {
                            ToastUtils.show(OrderPhotoDetailsActivity.this, "取消订单失败");
                        }
                    }
                    break;
                case 2:
                    updateOrderBean = (UpdateOrderBean) msg.obj;
                    if (null != updateOrderBean) {
                        if (updateOrderBean.getStateCode() == 0) {
                            if (updateOrderBean.getData() != null) {
                                // Fallback unit price used when neither the order's spec nor the
                                // cloud-id-1 spec is known.
                                float price = 2.88f;
                                if (idphoto != null) {
                                    price = idphoto.getPrice();
                                } else if (idphotoOne != null) {
                                    price = idphotoOne.getPrice();
                                }
                                if (updateOrderBean.getData().getComType() == 1) {
                                    // With comType 1 the stored price includes the
                                    // multi-background surcharge; for example, 2.88 with a base
                                    // multi price of 5.0 stores 7.88.
                                    price = price + SharedUtils.getBaseMultiPrice(OrderPhotoDetailsActivity.this);
                                }
                                daoManager.updateIdphotoOrderComType(updateOrderBean.getData().getId(),
                                        updateOrderBean.getData().getComType(), price);
                                if (idphotoOrder != null) {
                                    idphotoOrder.setComType(updateOrderBean.getData().getComType());
                                    // Runs the pay path again. The stored comType now equals
                                    // comType, so this call opens OrderPayActivity instead of
                                    // sending another update.
                                    goPayAndSave();
                                    // Handler.postDelayed: after one second, the multi selector
                                    // and its subtotal are hidden if the option is now part of the
                                    // order.
                                    postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (idphotoOrder.getComType() == 1) {
                                                ivSelectMultiBg.setVisibility(View.GONE);
                                                tvMultiSubtotal.setVisibility(View.GONE);
                                            }
                                        }
                                    }, 1000);
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    orderDetailsBean = (OrderDetailsBean) msg.obj;
                    if (null != orderDetailsBean) {
                        // Applied only when the server returns stateCode 0 with data; otherwise
                        // the locally stored status stays as it is.
                        if (null != orderDetailsBean && orderDetailsBean.getStateCode() == 0 && null != orderDetailsBean.getData()) {
                            setCloudOrder();
                        }
                    }
                    break;
                case 1001:
                    ToastUtils.show(OrderPhotoDetailsActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                // Sent after photo generation finishes or was not needed. saveType picks save or
                // share and is then reset so a stale value cannot repeat the action.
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

    /**
     * Shares every file in savePath at once and then dismisses the loading title. When the folder
     * is empty or unreadable nothing is shared, but the title is still dismissed.
     */
    private void goShare() {
        File[] fileList = new File(savePath).listFiles();
        if (fileList != null && fileList.length > 0) {
            SendUtils.shareMulti(fileList, this);
        }
        handler.sendEmptyMessage(1002);
    }

    /**
     * Copies each generated file from savePath into the pictures folder under the order number,
     * skipping files already copied there. A media-scan broadcast is sent for each file, even a
     * skipped one, so the gallery lists them all. The loading title closes after 100 ms and the
     * success dialog appears after 500 ms. Any exception closes the title and shows "保存失败"
     * instead. Nothing happens when savePath does not exist.
     */
    private void savePicture() {
        if (FileUtils.isFolderExist(savePath)) {
            try {
                File[] childFiles = new File(savePath).listFiles();
                int count = childFiles.length;
                for (int i = 0; i < count; i++) {
                    if (childFiles[i].isFile()) {
                        String currentPath = childFiles[i].getAbsolutePath();//获取文件位置
                        String imageName = currentPath.substring(currentPath.lastIndexOf("/") + 1);
                        if (!FileUtils.isFileExist(PathConfig.picturePath + idphotoOrder.getNo() + "/" + imageName)) {
                            FileUtils.copyFile(currentPath, PathConfig.picturePath + idphotoOrder.getNo() + "/" + imageName);
                        }
                        Uri uri = Uri.fromFile(new File(PathConfig.picturePath + idphotoOrder.getNo() + "/" + imageName));
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    }
                }
                handler.sendEmptyMessageDelayed(1002, 100);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        saveSuccessDialog();
                    }
                }, 500);
            } catch (Exception ex) {
                handler.sendEmptyMessageDelayed(1002, 100);
                sendMsg("保存失败", 500);
            }
        }
    }

    private void saveSuccessDialog() {
        //带确定回调，点击确定或者取消消失
        new XPopup.Builder(this).asConfirm("保存提醒", "已保存本地" + Environment.DIRECTORY_PICTURES + "文件下", new OnConfirmListener() {
            @Override
            public void onConfirm() {

            }
        }, true).show();
    }

    /**
     * Syncs the local order with the server's status. It writes the database, the in-memory order
     * and the buttons, and posts event 40002 only when the two statuses differ.
     */
    private void setCloudOrder() {
        if (idphotoOrder == null) {
            return;
        }
        if (idphotoOrder.getStatus() != orderDetailsBean.getData().getStatus()) {
            daoManager.updateIdphotoOrderStatus(orderDetailsBean.getData().getId(), orderDetailsBean.getData().getStatus());
            idphotoOrder.setStatus(orderDetailsBean.getData().getStatus());
            setOrderStatus();
            sendEventMsg(40002);
        }
    }

    private void sendEventMsg(int type) {
        IdphotoEvent idphotoEvent = new IdphotoEvent();
        idphotoEvent.setType(type);
        EventBus.getDefault().post(idphotoEvent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvMultiSee:
                goMultiSee();
                break;
            case R.id.tvCancelOrder:
                cancelOrder();
                break;
            case R.id.tvPayAndSave:
                goPayAndSave();
                break;
        }
    }

    /**
     * Status 0 or 2 leads to payment, but a changed multi-background choice is first sent through
     * updateOrder. Handler case 2 then calls this method again to continue. Status 1 asks for
     * storage permissions so the photos can be saved. Any other status does nothing.
     */
    private void goPayAndSave() {
        if (idphotoOrder == null) {
            return;
        }
        if (idphotoOrder.getStatus() == 2 || idphotoOrder.getStatus() == 0) {
            if (idphotoOrder.getComType() != comType) {
                updateOrder();
            } else {
                intent = new Intent(this, OrderPayActivity.class);
                intent.putExtra("orderId", idphotoOrder.getId());
                // The type extra 4 is passed on to OrderPayActivity to say which kind of order is
                // being paid for.
                intent.putExtra("type", 4);
                Jump(intent);
                // Makes ResumeDatas reload the order status when the user comes back from payment.
                isGoPay = true;
            }
        } else if (idphotoOrder.getStatus() == 1) {
            // Records why the permissions were requested, so onPermission shows the save dialog
            // only for this case.
            permissionType = 1;
            initPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    protected void onPermission() {
        if (permissionType == 1) {
            // Creates the shared pictures folder before the save dialog opens, so later copies
            // have a parent folder to write into.
            if (!FileUtils.isFolderExist(PathConfig.picturePath)) {
                FileUtils.makeFolders(PathConfig.picturePath);
            }
            new XPopup.Builder(this)
                    .asCustom(savePhotoView)
                    .show();
        }
    }

    /**
     * The order number's first letter picks the endpoint: "T" orders use updateOrder, and "U"
     * orders use updateUserOrder, which also sends the number. Any other prefix sends no request.
     */
    private void updateOrder() {
        if (idphotoOrder == null) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.updateOrder(idphotoOrder.getCloudId(), comType), 1);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.updateUserOrder(idphotoOrder.getCloudId(), comType, no), 1);
        }
    }

    private void cancelOrder() {
        if (idphotoOrder == null) {
            return;
        }
        // The dialog cannot be closed by back or outside touch, and autoDismiss is off. That is
        // why the confirm handler dismisses it itself after starting the cancel.
        handlePopup = new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒",
                        "您确定要取消当前订单吗？",
                        new OnConfirmListener() {
                            @Override
                            public void onConfirm() {
                                goCancelOrder();
                                if (handlePopup != null) {
                                    handlePopup.dismiss();
                                }
                            }
                        });
        handlePopup.show();
    }

    /**
     * Asks the server to set status 2 through the same "T"/"U" endpoint choice as updateOrder. The
     * reply is handled in handler case 1.
     */
    private void goCancelOrder() {
        if (idphotoOrder == null) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.updateOrderStatus(idphotoOrder.getCloudId(), 2), 1);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.updateUserOrderStatus(idphotoOrder.getCloudId(), 2, no), 1);
        }
    }

    /**
     * The selector's tag toggles between 0 and 1; setDatas sets it to 0 at start. Selecting sets
     * comType to 1 and shows the unit price plus the base multi price rounded HALF_UP to two
     * decimals; for example, 2.88 + 5.0 shows ¥7.88. Deselecting shows the plain float price.
     * Errors such as a non-numeric tag are swallowed.
     */
    private void setSelectMulti() {
        try {
            if (null != listIdphotoColors) {
                int tag = Integer.valueOf(ivSelectMultiBg.getTag().toString());
                float price = 2.88f;
                if (idphoto != null) {
                    price = idphoto.getPrice();
                } else if (idphotoOne != null) {
                    price = idphotoOne.getPrice();
                }
                if (tag == 0) {
                    comType = 1;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                    ivSelectMultiBg.setTag(1);
                    BigDecimal b = new BigDecimal(price + SharedUtils.getBaseMultiPrice(this)).setScale(2, RoundingMode.HALF_UP);
                    tvSubtotal.setText("¥" + b.toString());
                } else {
                    comType = 0;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectMultiBg.setTag(0);
                    tvSubtotal.setText("¥" + price);
                }
            }
        } catch (Exception ex) {
        }
    }

    private void goMultiSee() {
        if (null != listIdphotoColors && idphotoOrder != null) {
            String idPath;
            // Stype 0 or 2, or stype 3 with a chosen colour, previews the cut-out cover. Every
            // other case previews the cropped image.
            if ((idphotoOrder.getStype() == 0 || idphotoOrder.getStype() == 2) || (idphotoOrder.getStype() == 3 && idphotoColor != null)) {
                idPath = coverPath;
            } else {
                idPath = cropPath;
            }
            // Passes idphoto, which is null when the order's spec was not found and the cloud-id-1
            // spec was used instead.
            multiIdphotoView.setIdphotoData(idPath, listIdphotoColors, idphoto);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(multiIdphotoView)
                    .show();
        }
    }

    @Override
    public void setContentView() {
        //Android 4.3以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                builder.detectFileUriExposure();
            } catch (Exception ex) {
            }
        }
        setContentView(R.layout.activity_order_photo_details);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvIdphotoName = findViewById(R.id.tvIdphotoName);
        rlIdPhoto = findViewById(R.id.rlIdPhoto);
        ivIdPhoto = findViewById(R.id.ivIdPhoto);
        rlTypePhoto = findViewById(R.id.rlTypePhoto);
        ivTypePhoto = findViewById(R.id.ivTypePhoto);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPrice = findViewById(R.id.tvPrice);
        tvSubtotal = findViewById(R.id.tvSubtotal);
        tvMultiBgTitle = findViewById(R.id.tvMultiBgTitle);
        llMultiBg = findViewById(R.id.llMultiBg);
        tvMultiSubtotal = findViewById(R.id.tvMultiSubtotal);
        tvMultiPrice = findViewById(R.id.tvMultiPrice);
        ivSelectMultiBg = findViewById(R.id.ivSelectMultiBg);
        tvMultiSee = findViewById(R.id.tvMultiSee);
        tvOrderTitle = findViewById(R.id.tvOrderTitle);
        tvOrderNo = findViewById(R.id.tvOrderNo);
        tvOrderTime = findViewById(R.id.tvOrderTime);
        tvCancelOrder = findViewById(R.id.tvCancelOrder);
        tvPayAndSave = findViewById(R.id.tvPayAndSave);

        // Both popups are built once here and reused each time goMultiSee or onPermission shows
        // them.
        multiIdphotoView = new MultiIdphotoView(this);
        savePhotoView = new SavePhotoView(this);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_order_details));
        // A missing id gives 0, so no order is loaded and the order-dependent methods return
        // early.
        id = getIntent().getLongExtra("id", 0);
        type = getIntent().getIntExtra("type", 4);

        daoManager = DaoManager.getInstance(this);
        if (id > 0) {
            idphotoOrder = daoManager.getIdphotoOrder(id);
            if (idphotoOrder != null) {
                idphoto = daoManager.getIdphotoByCloudID(idphotoOrder.getKeyId());
                listOrderInfos = idphotoOrder.getOrderInfos();

                if (idphoto != null) {
                    idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
                    // The photo spec stores its allowed background colours as a comma-separated
                    // list of cloud ids, which are looked up in one query.
                    String[] ids = idphoto.getBgColor().split(",");
                    if (ids != null && ids.length > 0) {
                        List<String> idsList = Arrays.asList(ids);
                        listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(idsList);
                    }
                }
            }
        }
        if (idphotoOrder != null) {
            // The folder is created up front so that photo generation and the file count in
            // testingPhoto use an existing path.
            savePath = PathConfig.orderPhotoPath + idphotoOrder.getNo() + "/";
            if (!FileUtils.isFolderExist(savePath)) {
                FileUtils.makeFolders(savePath);
            }
        }
        // For example, a 1080 px wide screen at density 3 gives 1080 - 216 = 864.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 72);
    }

    @Override
    public void setDatas() {
        ivSelectMultiBg.setTag(0);
        setFakeBoldText(tvOrderTitle);
        // Local order data is shown first, and the server status fetched next can then correct it
        // through setCloudOrder.
        setOrder();
        getOrderDetails();
    }

    private void getOrderDetails() {
        // Orders with status 1 are not refreshed from the server, so that state stays as stored
        // locally.
        if (idphotoOrder == null || idphotoOrder.getStatus() == 1) {
            return;
        }
        String no = idphotoOrder.getNo();
        if (no.startsWith("T")) {
            sendParams(apiAskService.orderDetails(idphotoOrder.getCloudId()), 0);
        } else if (no.startsWith("U")) {
            sendParams(apiAskService.orderUserDetails(idphotoOrder.getCloudId(), no), 0);
        }
    }

    private void setOrder() {
        // Every later step reads the first order info, so an order without infos shows nothing.
        if (null == idphotoOrder || null == listOrderInfos || listOrderInfos.size() <= 0) {
            return;
        }
        // Starts the user's choice from the stored value, so goPayAndSave finds no change until
        // the selector is toggled.
        comType = idphotoOrder.getComType();
        if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            coverPath = PathConfig.orderCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            coverPath = PathConfig.orderCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            inchPath = PathConfig.orderWatermarkPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            inchPath = PathConfig.orderPhotoPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }
        if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
            cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        } else {
            cropPath = PathConfig.orderCCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
        }
        listOrderInfos = idphotoOrder.getOrderInfos();
        if (listOrderInfos.get(0).getCloudColorId() > 0) {
            idphotoColor = daoManager.getIdphotoColorByCloudID(listOrderInfos.get(0).getCloudColorId());
        }
        try {
            setOrderStatus();

            tvOrderNo.setText(idphotoOrder.getNo());
            // The creation time is stored in seconds and converted to milliseconds for formatting.
            tvOrderTime.setText(DateUtils.orderStampToDate(idphotoOrder.getCreateTime() * 1000));
            if (idphotoOrder.getComType() == 1) {
                ivSelectMultiBg.setVisibility(View.GONE);
                tvMultiSubtotal.setVisibility(View.GONE);
            }
            if (idphoto != null) {
                if (!StringUtils.isEmpty(idphoto.getName())) {
                    tvIdphotoName.setText(idphoto.getName());
                }
                if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                    llMultiBg.setVisibility(View.GONE);
                }
                // The multi-background block is hidden for stype 1, or stype 3 without a colour,
                // when the cropped image it would preview is not on disk.
                if ((idphotoOrder.getStype() == 1 || (idphotoOrder.getStype() == 3 && idphotoColor == null)) && !FileUtils.isFileExist(cropPath)) {
                    llMultiBg.setVisibility(View.GONE);
                }
                tvSpecs.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | "
                        + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                tvPrice.setText("¥" + idphoto.getPrice());
                if (null != listIdphotoColors) {
                    tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                    // Subtotal for buying every colour separately; for example, a 2.88 price with
                    // 4 colours gives 11.52.
                    float subtotal = idphoto.getPrice() * listIdphotoColors.size();
                    BigDecimal b = new BigDecimal(subtotal).setScale(2, RoundingMode.HALF_UP);
                    tvMultiSubtotal.setText("¥" + b.toString());
                }
            } else {
                // The order's spec is unknown here, so all stored colours and the cloud-id-1 spec
                // supply the option list and prices.
                listIdphotoColors = daoManager.getIdphotoColorLists(null);
                idphotoOne = daoManager.getIdphotoByCloudID(1);
                tvIdphotoName.setText("原图尺寸");
                if (idphotoOne != null) {
                    tvPrice.setText("¥" + idphotoOne.getPrice());
                }
                if (listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                    llMultiBg.setVisibility(View.GONE);
                }
                if (null != listIdphotoColors && idphotoOne != null) {
                    tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                    float subtotal = idphotoOne.getPrice() * listIdphotoColors.size();
                    BigDecimal b = new BigDecimal(subtotal).setScale(2, RoundingMode.HALF_UP);
                    tvMultiSubtotal.setText("¥" + b.toString());
                }
            }
            // The order total is shown rounded HALF_UP to two decimals, replacing any subtotal set
            // by the selector.
            BigDecimal b_total = new BigDecimal(idphotoOrder.getTotal()).setScale(2, RoundingMode.HALF_UP);
            tvSubtotal.setText("¥" + b_total.toString());
            tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
        } catch (Exception ex) {
        }
        // Runs even if filling the texts threw, so the photo still gets a layout.
        loadPhoto();
    }

    @Override
    public void ResumeDatas() {
        // Runs only after a trip to OrderPayActivity. It reloads the order from the database so
        // the buttons show the status payment left behind.
        if (isGoPay) {
            if (id > 0) {
                idphotoOrder = daoManager.getIdphotoOrder(id);
            }
            setOrderStatus();
            isGoPay = false;

            if (null != listOrderInfos && listOrderInfos.size() > 0) {
                // Resolves cropPath again against the files now on disk, using the same
                // watermarked-first rule as setOrder.
                if (FileUtils.isFileExist(PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png")) {
                    cropPath = PathConfig.orderCCutWatermarkPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                } else {
                    cropPath = PathConfig.orderCCutPath + listOrderInfos.get(0).getIdphotoName() + ".png";
                }
            }
        }
    }

    /**
     * Maps status to buttons: 0 shows cancel and "去支付", 2 shows "重新提交", and 1 shows "保存证照" with
     * the multi selector hidden. For status 1 the whole multi block is also hidden when the option
     * was not bought. A null order is caught and ignored.
     */
    private void setOrderStatus() {
        try {
            if (idphotoOrder.getStatus() == 0) {
                tvCancelOrder.setVisibility(View.VISIBLE);
                tvPayAndSave.setText("去支付");
            } else {
                tvCancelOrder.setVisibility(View.GONE);
                if (idphotoOrder.getStatus() == 2) {
                    tvPayAndSave.setText("重新提交");
                } else if (idphotoOrder.getStatus() == 1) {
                    tvPayAndSave.setText("保存证照");
                    ivSelectMultiBg.setVisibility(View.GONE);
                    tvMultiSubtotal.setVisibility(View.GONE);
                    if (idphotoOrder.getComType() == 0) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    private void loadPhoto() {
        // Orders with no spec key, or stype 2 without a colour, get the single-photo layout.
        // Otherwise a spec that uses a print sheet gets the two-panel layout, and any other spec
        // falls back to the single photo.
        if (idphotoOrder.getKeyId() == 0 || (idphotoOrder.getStype() == 2 && listOrderInfos.get(0).getCloudColorId() == 0)) {
            setIdphoto();
        } else if (null != idphoto) {
            if (idphoto.getTypesetting() == 1 && idphoto.getPId() > 0) {
                if (FileUtils.isFileExist(inchPath)) {
                    // Caching is skipped, so the print-sheet file is read fresh from disk each
                    // time. The two-panel layout is built only once the bitmap arrives, and
                    // nothing is shown if that file is missing.
                    Glide.with(this)
                            .asBitmap()
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .load(inchPath)
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                                    if (bitmap != null) {
                                        setIdphoto(bitmap);
                                    }
                                }
                            });
                }
            } else {
                setIdphoto();
            }
        }
    }

    /**
     * Puts the photo frame and the print-sheet preview side by side across MaxWidth. The frame
     * takes 63 parts and the sheet num parts, with num = 112 or 70 for a two-up sheet. With
     * MaxWidth 864 and num 112, pWidth = 54432 / 175 = 311, and at density 3 iWidth = 311 - 6 =
     * 305. A 295×413 spec then gives iHeight = 305 * 413 / 295 = 427.
     */
    private void setIdphoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        int num = 112;
        if (idphotoPrint != null) {
            if (idphotoPrint.getPNum() == 2) {//双印相
                num = 70;
            }
        }
        int area = MaxWidth * 63;
        int divide = num + 63;
        //片子宽度
        int pWidth = area / divide;
        //片子内照片宽度
        int iWidth = pWidth - (int) DisplayUtils.dp2px(this, 2);
        //片子内照片高度
        int iHeight = iWidth * idphoto.getPHeight() / idphoto.getPWidth();
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(iWidth, iHeight);
        rlParams.setMargins(0, 0, 0, 0);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(rlParams);
        if (idphotoColor != null) {
            // The frame behind the cut-out is filled with the order's background colour, given as
            // a colour string.
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        if (FileUtils.isFileExist(coverPath)) {
            Bitmap tempBitmap = BitmapFactory.decodeFile(coverPath);
            //照片高度
            int height = tempBitmap.getHeight() * iWidth / tempBitmap.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iWidth, height);
            // The cover keeps its own aspect ratio at frame width and sits at the bottom centre,
            // so any height it lacks shows the background colour above it.
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(params);
            ivIdPhoto.setImageBitmap(tempBitmap);
        }
        // The sheet panel takes the remaining width, 864 - 311 = 553 in the example, and is set
        // 12dp to the right.
        LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(MaxWidth - pWidth, iHeight);
        llParams.setMargins((int) DisplayUtils.dp2px(this, 12), 0, 0, 0);
        rlTypePhoto.setLayoutParams(llParams);

        ViewGroup.LayoutParams typeParams = ivTypePhoto.getLayoutParams();
        typeParams.width = MaxWidth - pWidth - (int) DisplayUtils.dp2px(this, 2);
        // The sheet image is scaled to its panel width minus 2dp and keeps the bitmap's own aspect
        // ratio.
        typeParams.height = typeParams.width * bitmap.getHeight() / bitmap.getWidth();
        ivTypePhoto.setImageBitmap(bitmap);
    }

    /**
     * Single-photo layout with the sheet panel hidden. The frame is 63/140 of MaxWidth, so 864
     * gives 54432 / 140 = 388. Its height comes from the spec's pixel size, or from the cover's
     * own size when there is no spec. It is 0 when neither is available.
     */
    private void setIdphoto() {
        rlTypePhoto.setVisibility(View.GONE);
        int PWidth = MaxWidth * 63 / 140;
        Bitmap tempBitmap = null;
        if (FileUtils.isFileExist(coverPath)) {
            tempBitmap = BitmapFactory.decodeFile(coverPath);
        }
        int PHeight = 0;
        if (idphoto != null) {
            PHeight = PWidth * idphoto.getPHeight() / idphoto.getPWidth();
        } else if (tempBitmap != null) {
            PHeight = PWidth * tempBitmap.getHeight() / tempBitmap.getWidth();
            // Without a spec, the size line shows the cover's real pixel size instead of the spec
            // size.
            tvSpecs.setText(tempBitmap.getWidth() + "×" + tempBitmap.getHeight() + "px");
        }
        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(PWidth, PHeight);
        rlParams.setMargins(0, 0, 0, 0);
        rlParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(rlParams);
        if (idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        } else {
            // Without an order colour, the frame uses the app background colour so the cut-out
            // still has a backdrop.
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        }
        if (tempBitmap != null) {
            //照片高度
            int height = PWidth * tempBitmap.getHeight() / tempBitmap.getWidth();
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(PWidth, height);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(params);
            ivIdPhoto.setImageBitmap(tempBitmap);
        }
    }

    @Override
    public void setListener() {
        // One click handler serves all four views; onClick tells them apart by id.
        ivSelectMultiBg.setOnClickListener(this);
        tvMultiSee.setOnClickListener(this);
        tvCancelOrder.setOnClickListener(this);
        tvPayAndSave.setOnClickListener(this);

        // The save dialog's buttons lead to onPhotoSave and onPhotoShare.
        savePhotoView.setOnSavePhotoListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // The reply type decides the handler code: 1 for a cancel, 2 for a comType update, 3 for
        // order details. Any other body keeps what 0, which the handler ignores.
        msg = new Message();
        if (response.body() instanceof UpdateOrderStatusBean) {
            msg.what = 1;
        } else if (response.body() instanceof UpdateOrderBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderDetailsBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onBack() {
        // Types 1 to 3 return to HomeActivity, and type 0 returns to the photo-spec details. Every
        // other type, including the default 4, just closes this screen.
        if (type == 1 || type == 2 || type == 3) {
            Jump(HomeActivity.class);
        } else if (type == 0) {
            intent = new Intent(this, IdphotoDetailsActivity.class);
            if (idphoto != null) {
                intent.putExtra("id", idphoto.getId());
            }
            Jump(intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back event is handled, so repeats from a held key do not run onBack more
        // than once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPhotoSave() {
        saveType = 1;
        testingPhoto();
    }

    @Override
    public void onPhotoShare() {
        saveType = 2;
        testingPhoto();
    }

    /**
     * Shows a loading title for the chosen action, then compares the files already in savePath
     * with the number the order needs. If fewer exist, GenerateUtils creates them and reports back
     * through onGenerateSuccess or onGenerateFail. For example, needing 4 with 2 present triggers
     * generation, while 4 present goes straight to SAVE_PHOTO after 800 ms.
     */
    private void testingPhoto() {
        if (idphotoOrder == null) {
            return;
        }
        if (saveType == 1) {
            showLoadingTitle("保存中...");
        } else if (saveType == 2) {
            showLoadingTitle("加载中...");
        }
        int needNum = GenerateUtils.generateCount(idphotoOrder, daoManager);
        int currentNum = 0;
        if (FileUtils.isFolderExist(savePath)) {
            File[] fileList = new File(savePath).listFiles();
            currentNum = fileList.length;
        }
        if (currentNum < needNum) {
            //生成照片
            GenerateUtils.generatePhoto(idphotoOrder, this, this);
        } else {
            handler.sendEmptyMessageDelayed(SAVE_PHOTO, 800);
        }
    }

    @Override
    public void onGenerateSuccess() {
        // The one-second delay comes before SAVE_PHOTO reads the files GenerateUtils has just
        // written.
        handler.sendEmptyMessageDelayed(SAVE_PHOTO, 1000);
    }

    @Override
    public void onGenerateFail() {
        handler.sendEmptyMessage(1002);
        // The toast is delayed 500 ms, after the loading title has been dismissed, and saveType is
        // reset so a later SAVE_PHOTO does nothing.
        sendMsg("保存失败，请重试！", 500);
        saveType = 0;
    }

    /**
     * Shows text as a toast through handler code 1001 after the given delay. Null or empty text is
     * dropped.
     */
    private void sendMsg(String msg, long delayMS) {
        if (!StringUtils.isEmpty(msg)) {
            this.msg = new Message();
            this.msg.what = 1001;
            this.msg.obj = msg;
            handler.sendMessageDelayed(this.msg, delayMS);
        }
    }
}
