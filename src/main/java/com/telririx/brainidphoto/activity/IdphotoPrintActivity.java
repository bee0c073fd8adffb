/*
 * Lets the user order prints of a finished ID photo. It shows the photo and price, lets them pick
 * a sheet count and delivery address, then creates the order on the server. It stores that order
 * locally, uploads the one-inch photo to Tencent COS and sends the photo link and count back to
 * the server. After that it copies the working images into order folders and opens the payment
 * screen. Network replies arrive through onSuccess and reach the handler as message codes 1, 2 and
 * 3. Upload results reach the OnUploadListener callbacks. Any failed step deletes the local order
 * rows and hides the loading dialog.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.listener.OnUploadListener;
import com.telririx.brainidphoto.utils.FileIdphotoUtils;
import com.telririx.brainidphoto.utils.TencentUtils;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CityListsBean;
import com.telririx.lib.bean.CloudOrderInfoBean;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.bean.OrderUpdateInfoBean;
import com.telririx.lib.bean.TakeAddrBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.telririx.lib.utils.UserContact;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

public class IdphotoPrintActivity extends IdphotoBaseActivity implements OnUploadListener {
    /**
     * Row ids read from the intent in initDatas. The default of 0 means absent, and then no
     * database lookup is made.
     */
    private long id, colorId;
    private String idphotoName;
    /**
     * type comes from the intent and is passed to order creation, to the pay screen and to the
     * crop-backup rule. typeNum is the number of print sheets; it starts at 1 and the reduce
     * button never takes it below 1.
     */
    private int type, typeNum = 1;
    private String photoPath;
    private Idphoto idphoto;
    private ImageView ivIdphoto;
    private TextView tvIdphotoName, tvIdphotoPrice, tvIdphotoSpces, tvIdphotoType, tvTypeNum;
    private RelativeLayout rlIdphotoContainer, rlAddAddr, rlAddr;
    private ImageButton ibtnReduce, ibtnPlus;
    private TextView tvNameAndMobile, tvDetailsAddr;
    private IdphotoColor idphotoColor;
    private TakeAddrBean takeAddrBean;
    /**
     * Width in pixels left for the photo row: screen width minus 79dp. setImgphoto splits it
     * between the image and its container.
     */
    private int MaxWidth;
    private String inchPhotoPath;
    private TextView tvTotal, tvPreTotal, tvSubmitPrint;
    private DaoManager daoManager;
    private IdphotoPrint idphotoPrint;
    /**
     * Discounted price currently shown to the user. setIdphoto and setTypeNum recompute it; the
     * order total is computed separately in addIdphotoOrder.
     */
    private float total = 0;
    private CityListsBean cityListsBean;
    private CreateOrderBean createOrderBean;
    private OrderUpdateInfoBean orderUpdateInfoBean;
    private IdphotoOrder idphotoOrder;
    /**
     * Bound to the looper of the thread that builds the activity, so replies posted from onSuccess
     * and the delayed 1002 are handled on that thread, where views may be touched.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                //1-获取城市列表完成
                case 1:
                    cityListsBean = (CityListsBean) msg.obj;
                    // City data is cached as JSON only when the reply has state code 0 and
                    // non-null data; otherwise nothing is stored, and setDatas will ask again next
                    // time.
                    if (cityListsBean != null && cityListsBean.getStateCode() == 0)
                        if (cityListsBean.getData() != null) {
                            SharedUtils.setCityData(IdphotoPrintActivity.this, new Gson().toJson(cityListsBean.getData()));
                        }
                    break;
                //2-创建订单完成
                case 2:
                    createOrderBean = (CreateOrderBean) msg.obj;
                    if (createOrderBean != null) {
                        if (createOrderBean.getStateCode() == 0) {
                            addIdphotoOrder();

                        } else {
                            // A state code of 99999 fails silently; every other non-zero code
                            // shows the server's message if it has one. Both paths hide the
                            // loading dialog.
                            if (createOrderBean.getStateCode() != 99999) {
                                if (!StringUtils.isEmpty(createOrderBean.getMsg())) {
                                    ToastUtils.show(IdphotoPrintActivity.this, createOrderBean.getMsg());
                                }
                            }
                            handler.sendEmptyMessage(1002);
                        }
                    } else {
                        handler.sendEmptyMessage(1002);
                    }
                    break;
                //3-更新订单数据完成
                case 3:
                    orderUpdateInfoBean = (OrderUpdateInfoBean) msg.obj;
                    if (orderUpdateInfoBean != null) {
                        if (orderUpdateInfoBean.getStateCode() == 0) {
                            updateIdphotoOrderInfo();

                        } else {
                            if (orderUpdateInfoBean.getStateCode() != 99999) {
                                if (!StringUtils.isEmpty(orderUpdateInfoBean.getMsg())) {
                                    ToastUtils.show(IdphotoPrintActivity.this, orderUpdateInfoBean.getMsg());
                                }
                            }
                            // The server update failed after a local order was already created, so
                            // the order and its info rows are removed. This stops an unpaid order
                            // being left in the database.
                            if (idphotoOrder != null) {
                                daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                                daoManager.deleteOrder(idphotoOrder.getId());
                            }
                            handler.sendEmptyMessage(1002);
                        }
                    } else {
                        if (idphotoOrder != null) {
                            daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                            daoManager.deleteOrder(idphotoOrder.getId());
                        }
                        handler.sendEmptyMessage(1002);
                    }
                    break;
                //1002-隐藏标题对话框
                case 1002:
                    titleDisMiss();
                    break;
            }
        }
    };
    /**
     * Reused by onSuccess for each reply; a new Message is built every time before sending.
     */
    private Message msg;

    /**
     * Final success step, reached from handler case 3. It stores one local info row per returned
     * item under the local order id, copies the images, then opens payment. If the data or the
     * order is null, nothing happens and the dialog is left for the delayed 1002 to hide.
     */
    private void updateIdphotoOrderInfo() {
        if (orderUpdateInfoBean.getData() != null && idphotoOrder != null) {
            int size = orderUpdateInfoBean.getData().size();
            for (int i = 0; i < size; i++) {
                daoManager.addIdphotoOrderInfo(orderUpdateInfoBean.getData().get(i), idphotoOrder.getId(), idphotoName);
            }
            //备份订单照片
            backupPhoto();
            goPay();
        }
    }

    /**
     * Passes the local order id and type to OrderPayActivity. It then starts deleting the working
     * images and closes this screen. It must run after backupPhoto, because delFile removes the
     * folders backupPhoto copies from.
     */
    private void goPay() {
        if (idphotoOrder != null) {
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());
            intent.putExtra("type", type);
            Jump(intent);
            //删除图片缓存文件
            delFile();
            finish();
        }
    }

    /**
     * Runs after the server creates the order. It turns the server data into a local order, stores
     * the discounted total on it, then starts the upload; the chain continues in onUploadSuccess
     * or onUploadFail. If no local order or print row exists, it stops here and only the delayed
     * 1002 hides the dialog.
     */
    private void addIdphotoOrder() {
        idphotoOrder = daoManager.createOrder(createOrderBean.getData(), type);
        if (idphotoOrder != null && idphotoPrint != null) {
            float counts = idphotoPrint.getPPrice() * typeNum;
            float dis = 1;
            // Same tiers as setTypeNum: 3 or more sheets pay 70%, 2 sheets 80%, 1 sheet full
            // price. For example, a price of 10 with 4 sheets gives 40 × 0.7 = 28.
            if (typeNum >= 3) {
                dis = 0.7f;
            } else {
                if (typeNum >= 2) {
                    dis = 0.8f;
                }
            }
            float orderTotal = counts * dis;
            idphotoOrder = daoManager.updateOrderTotal(idphotoOrder, orderTotal);
            //上传一寸证件照
            upload();
        }
    }

    /**
     * Sends the uploaded photo details to the server as JSON, with the delivery address when one
     * is set. An empty or null list sends nothing.
     */
    private void updateOrderInfo(List<CloudOrderInfoBean> lists) {
        if (lists == null || lists.size() == 0)
            return;
        if (idphotoOrder != null) {
            params = new HashMap<>();
            params.put("orderId", idphotoOrder.getCloudId() + "");
            params.put("orderInfoJson", new Gson().toJson(lists));
            if (takeAddrBean != null) {
                params.put("name", takeAddrBean.getName());
                params.put("mobile", takeAddrBean.getMobile());
                // Area and street are joined into one field with the literal separator shown, so
                // the receiving side can split them again.
                params.put("addr", takeAddrBean.getArea() + "&039" + takeAddrBean.getAddr());
            }
            // The order number's first letter picks the endpoint. "T" uses the plain update, and
            // "U" uses the user update and also sends the number. With any other prefix no request
            // goes out, and only the delayed 1002 hides the dialog.
            String no = idphotoOrder.getNo();
            if (no.startsWith("T")) {
                sendParams(apiAskService.updateOrderInfo(params), 0);
            } else if (no.startsWith("U")) {
                params.put("no", no);
                sendParams(apiAskService.updateUserOrderInfo(params), 0);
            }
        }
    }

    /**
     * Only the un-watermarked one-inch image is uploaded, to the remote key /inch/<name>.png. If
     * that file is missing, the local order is rolled back at once through onUploadFail.
     */
    private void upload() {
        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            TencentUtils.upload(this, PathConfig.mattingInchPath + idphotoName + ".png", "/inch/" + idphotoName + ".png");
        } else {
            onUploadFail();
        }
    }

    /**
     * Copies each working image into its order folder under the same file name, deleting any
     * existing target first. The beauty-retouched image is preferred over the plain matted one,
     * and the matted original over the photoPath from the intent. Sources that do not exist are
     * skipped.
     */
    private void backupPhoto() {
        String cutPath = FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png") ? PathConfig.mattingBeautyPath + idphotoName + ".png" : PathConfig.mattingPath + idphotoName + ".png";
        if (FileUtils.isFileExist(cutPath)) {
            if (FileUtils.isFileExist(PathConfig.orderCutPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderCutPath + idphotoName + ".png");
            }
            FileUtils.copyFile(cutPath, PathConfig.orderCutPath + idphotoName + ".png");
        }
        String photoWatermarkPath = FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png") ? PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png" : PathConfig.mattingWatermarkPath + idphotoName + ".png";
        if (FileUtils.isFileExist(photoWatermarkPath)) {
            if (FileUtils.isFileExist(PathConfig.orderCutWatermarkPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderCutWatermarkPath + idphotoName + ".png");
            }
            FileUtils.copyFile(photoWatermarkPath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
        }
        //一寸无水印
        if (FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderPhotoPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderPhotoPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
        }
        //一寸有水印
        if (FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
        }
        //原图
        if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
            if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png")) {
                FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
            }
            FileUtils.copyFile(PathConfig.mattingOriginalPath + idphotoName + ".png", PathConfig.orderOriginalPath + idphotoName + ".png");
        } else {
            //无磨皮美白原图
            if (FileUtils.isFileExist(photoPath)) {
                if (FileUtils.isFileExist(PathConfig.orderOriginalPath + idphotoName + ".png")) {
                    FileUtils.deleteFile(PathConfig.orderOriginalPath + idphotoName + ".png");
                }
                FileUtils.copyFile(photoPath, PathConfig.orderOriginalPath + idphotoName + ".png");
            }
        }
        // Crop images are kept only for type 1, or for type 3 when no colour row was loaded.
        // Unlike the copies above, these targets are not deleted first.
        if (type == 1 || (type == 3 && idphotoColor == null)) {
            //无水印
            if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropPath + idphotoName + ".png", PathConfig.orderCCutPath + idphotoName + ".png");
            }
            //有水印
            if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                FileUtils.copyFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ibtnReduce:
                // The count stays at 1 or above; pressing reduce at 1 does nothing.
                if (typeNum <= 1) {
                    return;
                } else {
                    setTypeNum(-1);
                }
                break;
            case R.id.ibtnPlus:
                setTypeNum(1);
                break;
            case R.id.rlAddr:
            case R.id.rlAddAddr:
                Jump(AddAddrActivity.class);
                break;
            case R.id.tvSubmitPrint:
                // The address comes from ResumeDatas; an order cannot start without it.
                if (takeAddrBean == null) {
                    ToastUtils.show(IdphotoPrintActivity.this, "收货地址不能为空");
                    return;
                }
                goCreateOrder();
                break;
        }
    }

    /**
     * Starts the order chain with fixed parameters and the photo's cloud id. A guest (no userBean)
     * only orders if a saved photo ID exists; a logged-in user always does. Either way, 1002 is
     * scheduled 6 seconds later, so the loading dialog is hidden even if no reply comes.
     */
    private void goCreateOrder() {
        if (idphoto == null)
            return;
        params = new HashMap<>();
        params.put("type", "3");
        params.put("keyId", idphoto.getCloudId() + "");
        params.put("comType", "0");
        params.put("source", "证件照\u2780OP");
        if (UserContact.userBean == null) {
            if (!StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
                showLoadingTitle(getString(R.string.idphoto_handle_order));
                sendParams(apiAskService.createOrder("idphoto_one", params), 0);
            }
        } else {
            showLoadingTitle(getString(R.string.idphoto_handle_order));
            sendParams(apiAskService.createUserOrder(params), 0);
        }
        handler.sendEmptyMessageDelayed(1002, 6000);
    }

    /**
     * Changes the count by num and redraws the price. For example, a price of 10 with 3 sheets
     * gives counts 30, a saving of 30 × 0.3 = 9 and a total of 30 × 0.7 = 21, shown as "¥21.00"
     * and "已优惠¥9.00". With 2 sheets it shows "¥16.00" and a saving of 4.00.
     */
    private void setTypeNum(int num) {
        if (idphotoPrint == null)
            return;
        typeNum += num;
        tvTypeNum.setText(typeNum + "");
        float counts = typeNum * idphotoPrint.getPPrice();
        total = counts;
        // Amount saved: 20% of the full price for 2 sheets, 30% for 3 or more, 0 for one sheet.
        // The saving line is shown only when this is above 0.
        float dis = 0;
        if (typeNum > 1) {
            float xs = 0.2f;
            if (typeNum > 2) {
                xs = 0.3f;
            }
            dis = counts * xs;
        }
        // Multiplier matching the saving above, so the total plus the saving equals counts.
        float xsBl = 1;
        if (typeNum > 1) {
            if (typeNum > 2) {
                xsBl = 0.7f;
            } else {
                xsBl = 0.8f;
            }
        }
        total = total * xsBl;
        tvPreTotal.setText("");
        // One sheet shows the raw float text (for example "¥10.0"). Larger counts are rounded
        // half-up to two decimals through BigDecimal.
        if (typeNum == 1) {
            tvTotal.setText("¥" + total);
        } else {
            BigDecimal b = new BigDecimal(total);
            String totalMoney = b.setScale(2, RoundingMode.HALF_UP).toString();
            tvTotal.setText("¥" + totalMoney);
            if (dis > 0) {
                BigDecimal d = new BigDecimal(dis);
                String discountMoney = d.setScale(2, RoundingMode.HALF_UP).toString();
                tvPreTotal.setText("已优惠¥" + discountMoney);
            }
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_print);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivIdphoto = findViewById(R.id.ivIdphoto);
        tvIdphotoName = findViewById(R.id.tvIdphotoName);
        tvIdphotoPrice = findViewById(R.id.tvIdphotoPrice);
        tvIdphotoSpces = findViewById(R.id.tvIdphotoSpces);
        tvIdphotoType = findViewById(R.id.tvIdphotoType);
        rlIdphotoContainer = findViewById(R.id.rlIdphotoContainer);
        ibtnReduce = findViewById(R.id.ibtnReduce);
        ibtnPlus = findViewById(R.id.ibtnPlus);
        tvTypeNum = findViewById(R.id.tvTypeNum);
        rlAddAddr = findViewById(R.id.rlAddAddr);
        rlAddr = findViewById(R.id.rlAddr);
        tvNameAndMobile = findViewById(R.id.tvNameAndMobile);
        tvDetailsAddr = findViewById(R.id.tvDetailsAddr);
        tvTotal = findViewById(R.id.tvTotal);
        tvPreTotal = findViewById(R.id.tvPreTotal);
        tvSubmitPrint = findViewById(R.id.tvSubmitPrint);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_submit_print));
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        photoPath = getIntent().getStringExtra("photoPath");
        type = getIntent().getIntExtra("type", 0);
        daoManager = DaoManager.getInstance(IdphotoPrintActivity.this);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
            }
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        // MaxWidth is fixed here for setImgphoto. The preview then uses the watermarked one-inch
        // image if it exists, and the plain one otherwise.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 79);
        //寸照
        inchPhotoPath = FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png") ? PathConfig.mattingInchWatermarkPath + idphotoName + ".png" : PathConfig.mattingInchPath + idphotoName + ".png";
        tvTypeNum.setText(typeNum + "");
        rlAddr.setVisibility(View.GONE);
        // Loads the cloud config from shared preferences if it is not in memory. onUploadSuccess
        // reads its base URL, so it must be set before an upload finishes.
        if (TencentConfig.tencentCloudBean == null) {
            TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(this);
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvIdphotoName);
        setIdphoto();
        //判断本地是否含有城市数据
        if (SharedUtils.getCityData(this) == null) {
            // Requests the city list only when none is cached; the reply is stored in handler case
            // 1.
            getCityData();
        }
    }

    private void getCityData() {
        sendParams(apiAskService.cityLists(), 0);
    }

    @Override
    public void ResumeDatas() {
        // Visibility is reset on every resume, so an address added in AddAddrActivity shows on
        // return. The address panel replaces the "add" panel only when a saved address parses to a
        // non-null bean.
        rlAddAddr.setVisibility(View.VISIBLE);
        rlAddr.setVisibility(View.GONE);
        String takeAddrStr = SharedUtils.getTakeAddr(this);
        if (!StringUtils.isEmpty(takeAddrStr)) {
            // This bean is what onClick checks and what updateOrderInfo sends. It stays set from
            // the last resume that parsed one.
            takeAddrBean = new Gson().fromJson(takeAddrStr, TakeAddrBean.class);
            if (takeAddrBean != null) {
                rlAddAddr.setVisibility(View.GONE);
                rlAddr.setVisibility(View.VISIBLE);
                if (!StringUtils.isEmpty(takeAddrBean.getName())) {
                    tvNameAndMobile.setText(takeAddrBean.getName());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getMobile())) {
                    // The mobile is appended after two spaces to whatever the name step left in
                    // the view.
                    tvNameAndMobile.append("  " + takeAddrBean.getMobile());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getArea())) {
                    tvDetailsAddr.setText(takeAddrBean.getArea());
                }
                if (!StringUtils.isEmpty(takeAddrBean.getAddr())) {
                    tvDetailsAddr.append(" " + takeAddrBean.getAddr());
                }
            }
        }
    }

    /**
     * Fills the name, pixel and millimetre sizes, unit price and sheets-per-sheet label. If no
     * print row exists, total stays 0 and "¥0.0" is shown. Exceptions while filling are swallowed,
     * and the photo still loads.
     */
    private void setIdphoto() {
        if (idphoto != null) {
            try {
                if (!StringUtils.isEmpty(idphoto.getName())) {
                    tvIdphotoName.setText(idphoto.getName());
                }
                tvIdphotoSpces.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                if (idphotoPrint != null) {
                    total = typeNum * idphotoPrint.getPPrice();
                    tvIdphotoPrice.setText("¥" + idphotoPrint.getPPrice());
                    tvIdphotoType.setText("冲印版数（" + idphotoPrint.getPNum() + "张/版）:");
                }
                tvTotal.setText("¥" + total);
                tvPreTotal.setText("");
            } catch (Exception e) {
            }
            loadPhoto();
        }
    }

    private void loadPhoto() {
        if (FileUtils.isFileExist(inchPhotoPath)) {
            // Memory and disk caches are both skipped, so a regenerated file at the same path is
            // read fresh.
            RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this).asBitmap().apply(options).load(inchPhotoPath).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    if (resource != null)
                        setImgphoto(resource);
                }
            });
        }
    }

    private void setImgphoto(Bitmap bitmap) {
        if (bitmap == null || idphotoPrint == null)
            return;
        // The image takes 2/5 of MaxWidth and keeps the bitmap's aspect ratio. For example,
        // MaxWidth 1000 and a 295×413 bitmap give 400×560.
        int ivWidth = MaxWidth * 2 / 5;
        int ivHeight = ivWidth * bitmap.getHeight() / bitmap.getWidth();
        // The vertical margin is 8dp when a sheet holds more than 3 photos, and 10dp otherwise.
        int padding = idphotoPrint.getPNum() > 3 ? 8 : 10;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ivWidth, ivHeight);
        layoutParams.setMargins(0, (int) DisplayUtils.dp2px(this, padding), 0, (int) DisplayUtils.dp2px(this, padding));
        ivIdphoto.setLayoutParams(layoutParams);
        ivIdphoto.setImageBitmap(bitmap);
        // The container takes the remaining width (600 in the example) and the image height plus
        // both margins, with a 15dp left gap.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((MaxWidth - ivWidth), (int) (ivHeight + DisplayUtils.dp2px(this, padding) * 2));
        params.setMargins((int) DisplayUtils.dp2px(this, 15), 0, 0, 0);
        rlIdphotoContainer.setLayoutParams(params);
    }

    @Override
    public void setListener() {
        ibtnReduce.setOnClickListener(this);
        ibtnPlus.setOnClickListener(this);
        rlAddAddr.setOnClickListener(this);
        rlAddr.setOnClickListener(this);
        tvSubmitPrint.setOnClickListener(this);
        TencentUtils.setOnUploadListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // The reply body's class picks the handler code. Any other body is still sent, with what
        // 0, which no case handles.
        if (response.body() instanceof CityListsBean) {
            msg.what = 1;
        } else if (response.body() instanceof CreateOrderBean) {
            msg.what = 2;
        } else if (response.body() instanceof OrderUpdateInfoBean) {
            msg.what = 3;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The upload listener is registered through a static setter in setListener. Clearing it
        // here stops later callbacks reaching this finished activity.
        TencentUtils.setOnUploadListener(null);
    }

    @Override
    public void onUploadSuccess(CosXmlResult result) {
        // Continues the chain only when a local order exists and COS returned a non-empty access
        // URL; every other case rolls back through onUploadFail.
        if (idphotoOrder != null) {
            if (result != null) {
                if (!StringUtils.isEmpty(result.accessUrl)) {
                    //删除域名
                    int end = result.accessUrl.indexOf("/", 8);
                    String csPath = result.accessUrl.substring(end + 1);
                    //拼接正式服务器图片路径
                    String onLink = TencentConfig.tencentCloudBean.getCosBaseUrl() + csPath;
                    CloudOrderInfoBean cloudOrderInfoBean = new CloudOrderInfoBean();
                    cloudOrderInfoBean.setCoverUrl(onLink);
                    cloudOrderInfoBean.setKeyId(idphotoOrder.getKeyId());
                    cloudOrderInfoBean.setType(idphotoOrder.getType());
                    cloudOrderInfoBean.setpNum(typeNum);
                    // The colour's cloud id is sent as the extend id only when a colour row was
                    // loaded from colorId.
                    if (idphotoColor != null) {
                        cloudOrderInfoBean.setExtendId(idphotoColor.getCloudId());
                    }
                    List<CloudOrderInfoBean> lists = new ArrayList<>();
                    lists.add(cloudOrderInfoBean);
                    updateOrderInfo(lists);
                } else {
                    onUploadFail();
                }
            } else {
                onUploadFail();
            }
        } else {
            onUploadFail();
        }
    }

    @Override
    public void onUploadFail() {
        // Deletes the local order and its info rows, if the order was created, then hides the
        // dialog. Exceptions are swallowed, so the dialog hide may be skipped if a delete throws.
        try {
            if (idphotoOrder != null) {
                daoManager.deleteIdphotoOrderInfo(idphotoOrder.getId());
                daoManager.deleteOrder(idphotoOrder.getId());
            }
            handler.sendEmptyMessage(1002);
        } catch (Exception e) {
        }
    }

    //删除缓存文件
    private void delFile() {
        // Runs on a new thread so folder deletion does not block the UI. Each existing working
        // folder is passed to FileIdphotoUtils.deleteFile with true, and any exception ends the
        // whole run silently.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    //美肤后的图
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
                    }
                } catch (Exception e) {
                }
            }
        }
        ).start();
    }
}
