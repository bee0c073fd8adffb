/*
 * Shows the checkout screen for one ID photo and creates its order. initDatas reads the record id,
 * colour id, photo name and mode from the intent, loads the matching records, and works out which
 * watermarked image files to show. setPhoto fills in prices and previews, then loadPhoto chooses
 * either a single preview or a preview beside a typeset sheet. A tap on save sends an order
 * request; onSuccess passes the reply through the main-thread handler, which stores the order
 * locally, copies the working images into the order folders and opens the payment screen. Only
 * after that does delFile clear the working folders.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.utils.FileIdphotoUtils;
import com.telririx.brainidphoto.view.MultiIdphotoView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.CreateOrderBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import retrofit2.Response;

/**
 * Display state lives in fields shared across the lifecycle callbacks: setPhoto and setSelectMulti
 * both read preTotal, listIdphotoColors and the price records, so the data fields must be filled
 * by initDatas before setDatas runs.
 */
public class IdphotoSaveActivity extends IdphotoBaseActivity {

    private TextView tvIdphotoName,tvSpecs,tvPrice,tvSubtotal,tvMultiTitle,tvMultiBgTitle,tvMultiSee,tvMultiPrice,tvMultiSubtotal,tvPerceSelect,tvSave,tvEphotoType,tvEphotoM,
            tvTotal,tvPreTotal;
    private ImageView ivIdPhoto,ivSelectMultiBg,ivTypePhoto;
    private RelativeLayout rlIdPhoto,rlTypePhoto,rlEphotoType;
    private LinearLayout llMultiBg;
    private MultiIdphotoView multiIdphotoView;
    private DaoManager daoManager;
    private Idphoto idphoto,idphotoOne;
    private IdphotoColor idphotoColor;
    private IdphotoPrint idphotoPrint;
    /**
     * Both ids come from intent extras that default to 0, and 0 means "no record", so the matching
     * lookup is skipped.
     */
    private long id,colorId;
    private String idphotoName,wphotoPath,cropPath,tphotoPath;
    private List<IdphotoColor> listIdphotoColors;
    /**
     * MaxWidth is the preview area width in pixels. comType is 1 when the multi-background bundle
     * is selected and 0 otherwise, and it is sent with the order request and used in the order
     * total.
     */
    private int MaxWidth,comType = 0;
    private int type;
    /**
     * Running display figure for the "已优惠" label: setPhoto sets it to 1, or 2 when the typeset
     * option is shown.
     */
    private float preTotal = 0;
    private CreateOrderBean createOrderBean;
    private IdphotoOrder idphotoOrder;
    private Message msg;
    /**
     * Built during field initialisation, which runs on the thread that creates the activity, so
     * replies posted from onSuccess are handled on that looper, where touching views is allowed.
     */
    private Handler handler = new Handler(Looper.myLooper()){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1) {
                createOrderBean = (CreateOrderBean) msg.obj;
                if(createOrderBean != null) {
                    // A state code of 0 marks a successful order request. Any other code only
                    // shows the server message, and only when that message is non-empty.
                    if(createOrderBean.getStateCode() == 0) {
                        // addIdphotoOrder must run before goPay, because goPay needs the
                        // idphotoOrder it assigns and then deletes the working folders that
                        // addIdphotoOrder copies from.
                        addIdphotoOrder();
                        goPay();
                    } else {
                        if(!StringUtils.isEmpty(createOrderBean.getMsg())) {
                            ToastUtils.show(IdphotoSaveActivity.this,createOrderBean.getMsg());
                        }
                    }
                }
            }
        }
    };

    /**
     * Does nothing when the order could not be stored locally, so the user stays on this screen
     * with the working files kept.
     */
    private void goPay() {
        if(idphotoOrder != null) {
            intent = new Intent(this, OrderPayActivity.class);
            intent.putExtra("orderId", idphotoOrder.getId());
            intent.putExtra("type",type);
            Jump(intent);
            // Cleanup starts only after the copies into the order folders are done, so the order
            // keeps its own images.
            delFile();
            finish();
        }
    }

    /**
     * Stores the server order data as a local order, sets its total, copies the current working
     * images into the order folders, then records one order line for the photo.
     */
    private void addIdphotoOrder() {
        idphotoOrder = daoManager.createOrder(createOrderBean.getData(),type);
        if(idphotoOrder != null) {
            // Fallback price used when neither a sized photo record nor the "original size" record
            // was found. The same rule is used in setSelectMulti, so the saved total matches the
            // one shown.
            float price = 2.88f;
            if(idphoto != null) {
                price = idphoto.getPrice();
            } else {
                if(idphotoOne != null) {
                    price = idphotoOne.getPrice();
                }
            }
            float baseMultiPrice = SharedUtils.getBaseMultiPrice(this);
            float total = price;
            // Worked total: price 2.88 with a base multi price of 5 and the bundle selected gives
            // 2.88 + 5 = 7.88; without the bundle it stays 2.88.
            if(comType == 1) {
                total = total + baseMultiPrice;
            }
            idphotoOrder = daoManager.updateOrderTotal(idphotoOrder,total);
            if(idphotoOrder != null) {
                // The beautified cut-out takes priority over the plain one when it exists, the
                // same rule initDatas uses for wphotoPath.
                String matting = PathConfig.mattingPath + idphotoName + ".png";
                if(FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
                    matting = PathConfig.mattingBeautyPath + idphotoName + ".png";
                }
                if(FileUtils.isFileExist(matting)) {
                    FileUtils.copyFile(matting, PathConfig.orderCutPath + idphotoName + ".png");
                }
                if(FileUtils.isFileExist(wphotoPath)) {
                    FileUtils.copyFile(wphotoPath, PathConfig.orderCutWatermarkPath + idphotoName + ".png");
                }
                if(FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
                    FileUtils.copyFile(PathConfig.mattingInchPath + idphotoName + ".png", PathConfig.orderPhotoPath + idphotoName + ".png");
                }
                if(FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png")) {
                    FileUtils.copyFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", PathConfig.orderWatermarkPhotoPath + idphotoName + ".png");
                }
                // Same mode condition as initDatas uses to set cropPath, so cropPath is non-null
                // whenever this branch copies it.
                if(type == 1 || (type == 3 && idphotoColor == null)){
                    if(FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                        FileUtils.copyFile(PathConfig.mattingCropPath + idphotoName + ".png", PathConfig.orderCCutPath + idphotoName + ".png");
                    }
                    if(FileUtils.isFileExist(cropPath)) {
                        FileUtils.copyFile(cropPath, PathConfig.orderCCutWatermarkPath + idphotoName + ".png");
                    }
                }
                // Order line arguments: order id, count 1, photo name, order type, key id, and the
                // background colour's cloud id, or 0 when no colour was chosen.
                daoManager.addIdphotoOrderInfo(idphotoOrder.getId(),1,idphotoName,idphotoOrder.getType(),idphotoOrder.getKeyId(),idphotoColor != null ? idphotoColor.getCloudId() : 0,null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMultiSee:
                goMultiSee();
                break;
            case R.id.ivSelectMultiBg:
                setSelectMulti();
                break;
            case R.id.tvSave:
                goCreateOrder();
                break;
        }
    }

    /**
     * Builds the order request from the current selection. comType must already reflect the bundle
     * toggle, because it is read here.
     */
    private void goCreateOrder() {
        params = new HashMap<>();
        params.put("type","1");
        // The key id is the sized photo's cloud id, or "0" in the original-size case where idphoto
        // is null.
        params.put("keyId",idphoto != null ? idphoto.getCloudId() + "" : "0");
        params.put("comType",comType + "");
        params.put("source","\u8bc1\u4ef6\u7167\u2780OP");
        // A guest order goes to the "idphoto_one" endpoint and needs a stored photo ID; without
        // one, no request is sent and the tap does nothing. A logged-in user uses the user order
        // endpoint.
        if(UserContact.userBean == null) {
            if(!StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
                sendParams(apiAskService.createOrder("idphoto_one",params),1);
            }
        } else {
            sendParams(apiAskService.createUserOrder(params),1);
        }
    }

    /**
     * Opens the multi-background preview popup. It can only be closed from inside the popup,
     * because back-press and outside taps are disabled.
     */
    private void goMultiSee() {
        if(listIdphotoColors != null) {
            // Uses the watermarked cut-out for modes 0 and 2, and for mode 3 with a colour.
            // Otherwise it uses the watermarked crop, matching the path chosen in initDatas.
            multiIdphotoView.setIdphotoData(type == 0 || type == 2 || (type == 3 && idphotoColor!=null) ? wphotoPath : cropPath,listIdphotoColors,idphoto);
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .asCustom(multiIdphotoView)
                    .show();
        }
    }

    /**
     * Toggles the multi-background bundle. The image view's tag holds the current state: 0 is off
     * and 1 is on. setDatas starts it at 0, and each tap flips both the tag and the icon.
     */
    private void setSelectMulti() {
        try {
            if (listIdphotoColors != null) {
                // The tag is stored as a boxed int, so toString gives "0" or "1". A missing or
                // non-numeric tag throws, and the catch below swallows it, leaving the state
                // unchanged.
                int tag = Integer.valueOf(ivSelectMultiBg.getTag().toString());
                float price = 2.88f;
                if(idphoto != null) {
                    price = idphoto.getPrice();
                } else {
                    if(idphotoOne != null) {
                        price = idphotoOne.getPrice();
                    }
                }
                float baseMultiPrice = SharedUtils.getBaseMultiPrice(this);
                // Worked example: 4 colours at 2.88 with a base multi price of 5 gives 11.52 - 5 =
                // 6.52. With a preTotal of 2, the label then shows 8.52.
                float multiPrice = listIdphotoColors.size() * price - baseMultiPrice;
                float total = price;
                if (tag == 0) {
                    comType = 1;
                    total = total + baseMultiPrice;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_selected);
                    ivSelectMultiBg.setTag(1);
                    // BigDecimal with HALF_UP rounds the float sum to two decimals for display, so
                    // binary float noise does not show in the label.
                    BigDecimal bigDecimal = new BigDecimal(multiPrice + preTotal).setScale(2, RoundingMode.HALF_UP);
                    tvPreTotal.setText("已优惠¥" + bigDecimal.toString());

                    bigDecimal = new BigDecimal(total).setScale(2, RoundingMode.HALF_UP);
                    tvTotal.setText("¥" + bigDecimal.toString());
                } else {
                    // Turning the bundle off restores the plain figures. These are printed from
                    // the raw float without rounding.
                    comType = 0;
                    ivSelectMultiBg.setImageResource(R.mipmap.icon_pay_unselect);
                    ivSelectMultiBg.setTag(0);
                    tvPreTotal.setText("已优惠¥" + preTotal);

                    tvTotal.setText("¥" + total);
                }
            }
        } catch (Exception e) { }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_save);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvIdphotoName = findViewById(R.id.tvIdphotoName);
        rlIdPhoto = findViewById(R.id.rlIdPhoto);
        ivIdPhoto = findViewById(R.id.ivIdPhoto);
        ivTypePhoto = findViewById(R.id.ivTypePhoto);
        rlTypePhoto = findViewById(R.id.rlTypePhoto);
        tvSpecs = findViewById(R.id.tvSpecs);
        tvPrice = findViewById(R.id.tvPrice);
        tvEphotoType = findViewById(R.id.tvEphotoType);
        tvEphotoM = findViewById(R.id.tvEphotoM);
        tvSubtotal = findViewById(R.id.tvSubtotal);
        tvMultiTitle = findViewById(R.id.tvMultiTitle);
        tvMultiBgTitle = findViewById(R.id.tvMultiBgTitle);
        tvMultiSee = findViewById(R.id.tvMultiSee);
        tvMultiPrice = findViewById(R.id.tvMultiPrice);
        ivSelectMultiBg = findViewById(R.id.ivSelectMultiBg);
        tvMultiSubtotal = findViewById(R.id.tvMultiSubtotal);
        tvPerceSelect = findViewById(R.id.tvPerceSelect);
        llMultiBg = findViewById(R.id.llMultiBg);
        rlEphotoType = findViewById(R.id.rlEphotoType);
        tvTotal = findViewById(R.id.tvTotal);
        tvPreTotal = findViewById(R.id.tvPreTotal);
        tvSave = findViewById(R.id.tvSave);
        // The popup view is created once here and refilled with data each time goMultiSee opens
        // it.
        multiIdphotoView = new MultiIdphotoView(this);
    }

    @Override
    public void initDatas() {
        // Mode and record ids come from the intent. type selects which image variants are used
        // (crop or cut-out, typeset or not) throughout the class.
        id = getIntent().getLongExtra("id",0);
        colorId = getIntent().getLongExtra("colorId",0);
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type",0);
        setTitle(getString(R.string.idphoto_save_ephoto));
        daoManager = DaoManager.getInstance(this);
        if(id > 0) {
            idphoto = daoManager.getIdphoto(id);
            if (idphoto != null) {
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId().intValue());
                // bgColor holds comma-separated cloud ids of the allowed background colours, which
                // are resolved into colour records for the multi-background option.
                String[] ids = idphoto.getBgColor().split(",");
                if(ids != null && ids.length > 0) {
                    List<String> cloudIds = Arrays.asList(ids);
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(cloudIds);
                }
            }
        }
        if(colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        // The preview area is the screen width minus 72dp of horizontal space, converted to
        // pixels.
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this,72);
        // Prefers the beautified watermarked cut-out when it exists, otherwise the plain
        // watermarked cut-out. Both loaders and the popup read this path.
        wphotoPath = PathConfig.mattingWatermarkPath + idphotoName + ".png";
        if(FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
            wphotoPath = PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png";
        }
        // Only the crop-based modes (1, and 3 without a colour) get a crop path. In every other
        // mode cropPath stays null.
        if(type == 1 || (type == 3 && idphotoColor == null)){
            cropPath = PathConfig.mattingCropPath + idphotoName + ".png";
            if(FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                cropPath = PathConfig.mattingCropWatermarkPath + idphotoName + ".png";
            }
        }
    }

    private void setPhoto() {
        // With a sized photo record, prices come from that record. Without one, only modes 2 and 3
        // fall back to the "original size" record with cloud id 1; other modes show nothing.
        if(idphoto != null){
            if(!StringUtils.isEmpty(idphoto.getName())) {
                tvIdphotoName.setText(idphoto.getName());
            }
            try{
                tvSpecs.setText(idphoto.getPWidth() + "×" + idphoto.getPHeight() + "px | " + idphoto.getMWidth() + "×" + idphoto.getMHeight() + "mm");
                tvPrice.setText("¥" + idphoto.getPrice());
                tvSubtotal.setText("¥" + idphoto.getPrice());
                tvTotal.setText("¥" + idphoto.getPrice());
                preTotal = 1;
                // The multi-background row is hidden when there is at most one colour, and, in
                // crop modes, when the crop image file is missing.
                if(listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                    llMultiBg.setVisibility(View.GONE);
                }
                if(type == 1 || (type == 3 && idphotoColor == null)){
                    if(!FileUtils.isFileExist(cropPath)) {
                        llMultiBg.setVisibility(View.GONE);
                    }
                }
                // The typeset row is hidden when the photo has no typesetting, or in mode 2
                // without a colour. Otherwise the row stays visible and adds 1 to preTotal.
                if(idphoto.getTypesetting() == 0 || (type == 2 && idphotoColor == null)) {
                    rlEphotoType.setVisibility(View.GONE);
                } else {
                    preTotal = preTotal + 1;
                }
                tvPreTotal.setText("已优惠¥" + preTotal);
                if(listIdphotoColors != null) {
                    tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                    // Shows the full price of buying each colour separately. setDatas renders this
                    // figure struck through.
                    float multiPrice = idphoto.getPrice() * listIdphotoColors.size();
                    BigDecimal bigDecimal = new BigDecimal(multiPrice).setScale(2, RoundingMode.HALF_UP);
                    tvMultiSubtotal.setText("¥" + bigDecimal.toString());
                }
                tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
                double x = 10 * Math.random();
                if( x > 5) {
                    x = x - 3;
                }
                BigDecimal decimal = new BigDecimal(x).setScale(2, RoundingMode.HALF_UP);
                String per = "9" + decimal.toString();
                tvPerceSelect.setText(per + "%的人选择");
            }catch (Exception e) {
            }
            loadPhoto();
        }else{
            if(type == 2 || type == 3) {
                tvIdphotoName.setText("原图尺寸");
                try{
                    // The original-size case reads the photo record with cloud id 1 for its price,
                    // and offers every stored colour as a background.
                    idphotoOne = daoManager.getIdphotoByCloudID(1);
                    rlEphotoType.setVisibility(View.GONE);
                    listIdphotoColors = daoManager.getIdphotoColorLists(null);
                    if (idphotoOne != null) {
                        tvPrice.setText("¥" + idphotoOne.getPrice());
                        tvSubtotal.setText("¥" + idphotoOne.getPrice());
                        tvTotal.setText("¥" + idphotoOne.getPrice());
                        preTotal = 1;
                        tvPreTotal.setText("已优惠¥" + preTotal);
                        if(listIdphotoColors == null || listIdphotoColors.size() <= 1) {
                            llMultiBg.setVisibility(View.GONE);
                        }
                        if (listIdphotoColors != null) {
                            tvMultiBgTitle.setText(listIdphotoColors.size() + "种底色");
                            float multiPrice = idphotoOne.getPrice() * listIdphotoColors.size();
                            BigDecimal bigDecimal = new BigDecimal(multiPrice).setScale(2, RoundingMode.HALF_UP);
                            tvMultiSubtotal.setText("¥" + bigDecimal.toString());
                        }
                        tvMultiPrice.setText("¥" + SharedUtils.getBaseMultiPrice(this));
                        double x = 10 * Math.random();
                        if (x > 5) {
                            x = x - 3;
                        }
                        BigDecimal decimal = new BigDecimal(x).setScale(2, RoundingMode.HALF_UP);
                        String per = "9" + decimal.toString();
                        tvPerceSelect.setText(per + "%的人选择");
                    }
                }catch (Exception e) {
                }
                loadPhoto();
            }
        }
    }

    /**
     * Picks the preview: a typeset sheet beside the photo only when the record has typesetting, a
     * print layout id above 0, and the watermarked sheet file exists; excluded are mode 2 without
     * a colour. Every other case uses the single preview.
     */
    private void loadPhoto() {
        if(idphoto == null) {
            setIdphoto();
        } else {
            // getPId is a boxed number here, so a null value would throw during unboxing.
            if(idphoto.getTypesetting() == 1 && idphoto.getPId() > 0) {
                if (type == 2 && idphotoColor == null) {
                    setIdphoto();
                } else {
                    tphotoPath = PathConfig.mattingInchWatermarkPath + idphotoName + ".png";
                    if (FileUtils.isFileExist(tphotoPath)) {
                        // Memory and disk caching are both skipped, so a sheet file rewritten
                        // under the same name is decoded again instead of served from cache.
                        RequestOptions options = new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE);
                        Glide.with(this)
                                .asBitmap()
                                .apply(options)
                                .load(tphotoPath)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        if (resource != null) {
                                            // The sheet bitmap arrives asynchronously. If the load
                                            // fails this callback never runs, and neither preview
                                            // is laid out.
                                            setIdphoto(resource);
                                        }
                                    }
                                });
                    } else {
                        setIdphoto();
                    }
                }
            } else {
                setIdphoto();
            }
        }
    }

    /**
     * Single preview: the frame takes 63/140 of MaxWidth. For example, a MaxWidth of 1008 gives
     * 1008*63/140 = 453 px. The height follows the record's pixel ratio: 295×413 gives 453*413/295
     * = 634.
     */
    private void setIdphoto() {
        rlTypePhoto.setVisibility(View.GONE);
        int width = MaxWidth * 63 / (35 + 35 + 35 + 35);
        Bitmap bitmap = null;
        if(FileUtils.isFileExist(wphotoPath)) {
            bitmap = BitmapFactory.decodeFile(wphotoPath);
        }
        int height = 0;
        if(idphoto != null) {
            // The record's pixel width is a divisor here, so a record with width 0 would throw.
            height = width * idphoto.getPHeight() / idphoto.getPWidth();
        } else {
            // Without a record, the frame height and the specs text come from the decoded cut-out
            // itself. If the file is missing, the height stays 0.
            if(bitmap != null) {
                height = width * bitmap.getHeight() / bitmap.getWidth();
                tvSpecs.setText(bitmap.getWidth() + "×" + bitmap.getHeight() + "px");
            }
        }
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(width,height);
        prms.setMargins(0,0,0,0);
        prms.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(prms);
        if(idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        } else {
            rlIdPhoto.setBackgroundColor(ContextCompat.getColor(this, R.color.colorBackground));
        }
        if(bitmap != null) {
            // The cut-out keeps its own aspect ratio and sits at the bottom centre of the frame,
            // so the coloured frame background shows above it when the ratios differ.
            int heightIv = width * bitmap.getHeight() / bitmap.getWidth();
            prms = new RelativeLayout.LayoutParams(width, heightIv);
            prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(prms);
            ivIdPhoto.setImageBitmap(bitmap);
        }
    }

    /**
     * Side-by-side layout: the photo and the sheet share MaxWidth in the ratio 63 : typeSetting.
     * Only reached from loadPhoto when idphoto is non-null, which the record reads below rely on.
     */
    private void setIdphoto(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        // MaxWidth is shared between the single photo and the typeset sheet preview
        int typeSetting = 112;
        // A print layout with 2 photos uses a smaller sheet share. For example, a MaxWidth of 1008
        // gives 1008*63/175 = 362 px for the photo with 112, or 1008*63/133 = 477 px with 70.
        if (idphotoPrint != null && idphotoPrint.getPNum() == 2) {
            typeSetting = 70;
        }
        int width = MaxWidth * 63;
        int typeTotal = typeSetting + 63;
        int typeWidth = width / typeTotal;
        // Takes 2dp off the photo's share, and the sheet gets the rest: 1008 - 362 = 646 px in the
        // 112 case, minus a further 2dp for its image.
        width = typeWidth - (int) DisplayUtils.dp2px(this, 2);
        int height = idphoto.getPHeight() * width / idphoto.getPWidth();
        RelativeLayout.LayoutParams prms = new RelativeLayout.LayoutParams(width, height);
        prms.setMargins(0, 0, 0, 0);
        prms.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(prms);
        if (idphotoColor != null) {
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));
        }
        if (FileUtils.isFileExist(wphotoPath)) {
            Bitmap bitmapcut = BitmapFactory.decodeFile(wphotoPath);
            int heightIv = width * bitmapcut.getHeight() / bitmapcut.getWidth();
            prms = new RelativeLayout.LayoutParams(width, heightIv);
            prms.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            prms.addRule(RelativeLayout.CENTER_HORIZONTAL);
            ivIdPhoto.setLayoutParams(prms);
            ivIdPhoto.setImageBitmap(bitmapcut);
        }
        // The sheet container matches the photo frame's height and sits 12dp to its right.
        width = MaxWidth - typeWidth;
        LinearLayout.LayoutParams typeParams = new LinearLayout.LayoutParams(width , height);
        typeParams.setMargins((int) DisplayUtils.dp2px(this,12), 0, 0, 0);
        rlTypePhoto.setLayoutParams(typeParams);
        ViewGroup.LayoutParams layoutParams = ivTypePhoto.getLayoutParams();
        layoutParams.width = width - (int) DisplayUtils.dp2px(this,2);
        // The sheet image's height follows the loaded bitmap's aspect ratio. Its params object is
        // edited in place rather than replaced.
        layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
        ivTypePhoto.setImageBitmap(bitmap);
    }

    @Override
    public void setDatas() {
        setPhoto();
        // These labels show original or separate prices, so their text is drawn struck through.
        tvEphotoType.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvEphotoM.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tvMultiSubtotal.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        setFakeBoldText(tvMultiTitle);
        setFakeBoldText(tvSave);
        // Gives the bundle toggle its starting "off" state, which setSelectMulti reads on the
        // first tap.
        ivSelectMultiBg.setTag(0);
    }

    @Override
    public void setListener() {
        tvMultiSee.setOnClickListener(this);
        ivSelectMultiBg.setOnClickListener(this);
        tvSave.setOnClickListener(this);
    }

    /**
     * Runs when a network call succeeds and forwards the reply to the handler. Only a
     * CreateOrderBean body gets what = 1; any other body keeps what = 0, which the handler
     * ignores.
     */
    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof CreateOrderBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Deletes the working image folders on a background thread, so the activity can finish without
     * waiting. Folders that are missing are skipped, and any exception ends the cleanup without
     * notice.
     */
    private void delFile() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath),true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.facePath),true);
                    }

                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath),true);
                    }
                } catch (Exception e) { }
            }
        });
        thread.start();
    }
}
