/*
 * Changes the background colour and pixel size of one photo named by the "photoPath" extra, then
 * hands the result to IdphotoSavePrintActivity. Loading the photo starts face detection; the
 * single face found is saved as JSON and chains into people matting, and the matted foreground is
 * cached and chains into a crop whenever isRefoot marks a pending choice. Size and colour buttons
 * and the save button run the same three-stage pipeline (face, matting, crop), skipping stages
 * already cached. Every crop result arrives in onPeopleCrop, which stores the bitmaps, writes them
 * under the PathConfig folders and posts REFOOT_SUCCESS to refresh the preview. Worker threads
 * report back through the handler, and the isRefoot, isSave, isWriteSave and isCropOriginal flags
 * decide how far each asynchronous callback continues.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.utils.FileIdphotoUtils;
import com.telririx.brainidphoto.view.InchItemView;
import com.telririx.brainidphoto.view.RadisBorderView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/**
 * 照片换底
 */
public class IdphotoRefootActivity extends IdphotoBaseActivity implements OnFaceListener {
    private LinearLayout llColors;
    private RelativeLayout rlIdphoto;
    private ImageView ivIdphoto;
    private TextView tvReset;
    private PhotoProcessing photoProcessing;
    private DaoManager daoManager;
    private IdphotoColorListsBean idphotoColorListsBean;
    private List<IdphotoColor> listIdphotoColors;
    private List<Idphoto> listIdphotos;
    /**
     * Built by setIdphotoColors and setInchLists in list order, so the index parsed from a button
     * tag also indexes listIdphotoColors or listIdphotos.
     */
    private List<RelativeLayout> listColorBtns;
    private List<InchItemView> listInchItemViews;
    /**
     * Layout limits in pixels computed once in initDatas: the largest preview width and height,
     * the width of the colour strip, and colorSize (one fifth of that strip) as the side of each
     * square colour button.
     */
    private int MaxWidth, MaxHeight, MaxColorWidth, colorSize;
    /**
     * Current selections, -1 when nothing is chosen. For selectInchIndex, 0 is the prepended
     * "original" entry and keeps the photo's own size, so only values above 0 mean a preset pixel
     * size.
     */
    private int selectIndex = -1, selectInchIndex = -1;
    private String photoPath, idphotoName;
    /**
     * originalBitmap is the loaded photo, originalMattingBitmap the cached matting foreground,
     * cutBitmap the latest crop, and wCutBitmap what the preview shows: the watermarked crop if
     * one exists, otherwise the crop or the original.
     */
    private Bitmap originalBitmap, cutBitmap, wCutBitmap, originalMattingBitmap;
    private static final int REFOOT_SUCCESS = 20001;
    private MLFace face;
    /**
     * isRefoot lets asynchronous face and matting results go on to a crop; isSave makes a finished
     * crop reopen goSave; isWriteSave is set only after the crop files are written; isCropOriginal
     * diverts the next crop result to saveCrop.
     */
    private boolean isSave = false, isRefoot = false, isWriteSave = false, isCropOriginal = false;
    private TextView tvEditInch;
    private LinearLayout llInchs;
    private RelativeLayout rlBgBack;
    private View viewSelect;
    private HorizontalScrollView hsvInch;
    private LinearLayout llInch, llColor;
    private ImageView ivColorSelect;
    /**
     * Height in pixels handed to the watermark step; in the local path it is the count of rows
     * below the bottom of the detected face.
     */
    private int watermarkH;

    /**
     * Bound to the looper of the thread that constructs the activity, so worker threads and SDK
     * callbacks post here to touch views, show toasts or dismiss the loading title.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            // 1 carries the server colour list, 1001 a toast text, 1002 only dismisses the loading
            // title, and REFOOT_SUCCESS dismisses it and redraws the preview from wCutBitmap.
            switch (msg.what) {
                case 1:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    // A missing body or a non-zero state code is dropped without feedback. A
                    // usable list is stored first, so getColorLists reads it back from the
                    // database and builds the buttons.
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0) {
                        if (idphotoColorListsBean.getData() != null) {
                            daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                            getColorLists();
                        }
                    }
                    break;
                case 1001:
                    ToastUtils.show(IdphotoRefootActivity.this, msg.obj.toString());
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                case REFOOT_SUCCESS: //换底成功
                    titleDisMiss();
                    setIdphoto();
                    break;
            }
        }
    };
    /**
     * Shared slot for the latest outgoing message; onSuccess and sendFailMsg each fill a new
     * Message here before sending it.
     */
    private Message msg;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_refoot);
    }

    @Override
    public void initViews() {
        super.initViews();
        llColors = findViewById(R.id.llColors);
        rlIdphoto = findViewById(R.id.rlIdphoto);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        tvReset = findViewById(R.id.tvReset);
        tvEditInch = findViewById(R.id.tvEditInch);
        llInchs = findViewById(R.id.llInchs);
        rlBgBack = findViewById(R.id.rlBgBack);
        hsvInch = findViewById(R.id.hsvInch);
        llInch = findViewById(R.id.llInch);
        llColor = findViewById(R.id.llColor);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.home_refoot));
        setRightBtn(getString(R.string.idphoto_save));
        photoPath = getIntent().getStringExtra("photoPath");
        daoManager = DaoManager.getInstance(this);
        photoProcessing = PhotoProcessing.getInstance(this);
        // With a 1080 px wide screen at density 3 this is 1080 − 288 = 792, so each colour button
        // is 158 px square.
        MaxColorWidth = (int) (BaseApplication.width - DisplayUtils.dp2px(this, 96));
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 32);
        // Leaves room for the colour row, a banner height of width·264/1125 and 215dp of other
        // controls. Example with 1080×2340 at density 3: 2340 − 158 − 253 − 645 = 1284 px.
        MaxHeight = BaseApplication.height - MaxColorWidth / 5 - BaseApplication.width * 264 / 1125 - (int) DisplayUtils.dp2px(this, 215);
        listIdphotos = daoManager.getIdphotoLists(true, null);
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        llInch.setVisibility(View.GONE);
        // Must run before setDatas so idphotoName and the matting folders exist before any result
        // file is written.
        setPhotoPath();
    }

    private void setPhotoPath() {
        // A fresh key per screen names every file this session writes (face JSON and the matting
        // and crop PNGs), so each file is replaced rather than added to.
        idphotoName = KeyUtils.getKey();
        //抠图原图
        PathConfig.mattingOriginalPath = BaseApplication.AppPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
            FileUtils.makeFolders(PathConfig.mattingOriginalPath);
        }
        //抠图路径
        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
            FileUtils.makeFolders(PathConfig.mattingPath);
        }
        //抠图水印路径
        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        }
        //人脸信息
        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
        //扣图裁剪存储路径
        PathConfig.mattingCropPath = BaseApplication.AppPath + "/matting/crop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropPath);
        }
        //扣图裁剪水印存储路径
        PathConfig.mattingCropWatermarkPath = BaseApplication.AppPath + "/matting/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
        }
    }

    @Override
    public void setDatas() {
        // Loading the photo also starts face detection, so the pipeline is already warming up
        // before the user picks anything.
        loadIdphoto(photoPath);
        getColorLists();
        setInchLists(false);
    }

    private void setInchLists(boolean isAll) {
        // When the query returns null or an empty list, no size items are built and
        // listInchItemViews stays unset; no inch tag then exists to select one.
        listIdphotos = daoManager.getIdphotoLists(!isAll, null);
        if (listIdphotos != null && listIdphotos.size() != 0) {
            // A placeholder prepended at index 0 means "keep the original size"; every real preset
            // shifts up by one, which is why size checks elsewhere test selectInchIndex > 0.
            Idphoto idphoto = new Idphoto();
            idphoto.setName("原图");
            listIdphotos.add(0, idphoto);
            // Four items fit across the screen minus 64dp, each 3:4 landscape. Example at 1080 px
            // and density 3: w = 888 / 4 = 222, h = 166, m = 27.
            int size = listIdphotos.size(), w = (BaseApplication.width - (int) DisplayUtils.dp2px(this, 64)) / 4, m = (int) DisplayUtils.dp2px(this, 9), h = w * 3 / 4;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, h);
            // m·6/9 and m·3/9 give 6dp on the left and 3dp on the right; with m = 27 that is 18
            // and 9 px. One params object is shared by every item except the last.
            params.setMargins(m * 6 / 9, 0, m * 3 / 9, 0);
            RelativeLayout.LayoutParams paramsItem = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            paramsItem.addRule(RelativeLayout.CENTER_IN_PARENT);
            listInchItemViews = new ArrayList<>();
            for (int a = 0; a < size; a++) {
                RelativeLayout item = new RelativeLayout(this);
                item.setBackgroundResource(R.drawable.beauty_bg);
                // Only the last item gets a new params object with a 17dp right margin, so the
                // shared object keeps its margins for the earlier items.
                if (a == size - 1) {
                    params = new LinearLayout.LayoutParams(w, h);
                    params.setMargins(m * 6 / 9, 0, (int) DisplayUtils.dp2px(this, 17), 0);
                }
                item.setLayoutParams(params);
                InchItemView itemView = new InchItemView(this);
                itemView.setName(listIdphotos.get(a).getName());
                // The placeholder has no preset pixel size, so it shows a fixed "original photo
                // size" caption instead of width×height.
                if (a > 0) {
                    itemView.setDesc(listIdphotos.get(a).getPWidth() + "×" + listIdphotos.get(a).getPHeight() + "px");
                } else {
                    itemView.setDesc("原照片大小");
                }
                itemView.setLayoutParams(paramsItem);
                item.addView(itemView);
                listInchItemViews.add(itemView);

                // handleClick splits this "inch:index" tag on the colon to find the matching
                // listIdphotos entry.
                item.setTag("inch:" + a);
                item.setOnClickListener(this);

                llInchs.addView(item);
            }

            // The close button is 24dp wide and 7dp taller than a size item.
            m = (int) DisplayUtils.dp2px(this, 7);
            int w1 = (int) DisplayUtils.dp2px(this, 24);
            RelativeLayout.LayoutParams paramsBg = new RelativeLayout.LayoutParams(w1, h + m);
            rlBgBack.setLayoutParams(paramsBg);

            // Both panels get the same height (item height plus 58dp), so swapping between the
            // size and colour panels does not shift the layout.
            h += (int) DisplayUtils.dp2px(this, 58);
            LinearLayout.LayoutParams llInParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, h);
            llInch.setLayoutParams(llInParams);
            llColor.setLayoutParams(llInParams);
        }
    }

    /**
     * 加载图片
     *
     * @param path
     */
    private void loadIdphoto(String path) {
        // A blank or missing path returns quietly, leaving originalBitmap null; goHandlePhoto then
        // does nothing.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            return;
        }
        // Loaded at a size bounded by the screen dimensions, so all later processing works on this
        // scaled bitmap rather than the file.
        Bitmap bitmap = ImageUtils.loadBitmap(path, BaseApplication.width, BaseApplication.height);
        if (bitmap != null) {
            originalBitmap = bitmap;
            // Face detection runs asynchronously and answers in onFaceAnalyzer, while the original
            // is shown straight away below.
            photoProcessing.analyzerFace(bitmap);
            wCutBitmap = bitmap;
            setIdphoto();
        }
    }

    /**
     * 设置证件照
     */
    private void setIdphoto() {
        // Nothing is drawn until a bitmap exists; setReset and REFOOT_SUCCESS both call back here.
        if (wCutBitmap == null) return;
        RelativeLayout.LayoutParams params = null, paramsImg = null;
        // With no size chosen, the frame and the image share the bitmap's own aspect, scaled to
        // the preview limits.
        if (selectInchIndex < 0) {
            // The image is fitted to MaxWidth first and clamped to MaxHeight second. Example: a
            // 600×800 bitmap with MaxWidth 984 gives h = 1312 > 1284, so h = 1284 and w =
            // 600·1284/800 = 963.
            int w = MaxWidth, h = wCutBitmap.getHeight() * w / wCutBitmap.getWidth();
            if (h > MaxHeight) {
                h = MaxHeight;
                w = wCutBitmap.getWidth() * h / wCutBitmap.getHeight();
            }
            params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            paramsImg = new RelativeLayout.LayoutParams(w, h);
            paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            // Example: a 295×413 preset at MaxWidth 984 gives h = 1377; that exceeds 1284, so h =
            // 1284 and w = 295·1284/413 = 917.
            int w = MaxWidth, h = selectInchIndex == 0 ? w * wCutBitmap.getHeight() / wCutBitmap.getWidth() : w * listIdphotos.get(selectInchIndex).getPHeight() / listIdphotos.get(selectInchIndex).getPWidth();
            if (h > MaxHeight) {
                h = MaxHeight;
                w = selectInchIndex == 0 ? wCutBitmap.getWidth() * h / wCutBitmap.getHeight() :
                        listIdphotos.get(selectInchIndex).getPWidth() * h / listIdphotos.get(selectInchIndex).getPHeight();
            }
            params = new RelativeLayout.LayoutParams(w, h);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            // The image gets the frame's width at the bitmap's own aspect and sits at the bottom,
            // so the frame's background colour shows above it where the aspects differ.
            paramsImg = new RelativeLayout.LayoutParams(w, wCutBitmap.getHeight() * w / wCutBitmap.getWidth());
            paramsImg.addRule(RelativeLayout.CENTER_HORIZONTAL);
            paramsImg.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (params != null) {
            rlIdphoto.setLayoutParams(params);
        }
        if (paramsImg != null) {
            ivIdphoto.setLayoutParams(paramsImg);
        }
        ivIdphoto.setImageBitmap(wCutBitmap);
    }

    /**
     * 获取证件照颜色列表
     */
    private void getColorLists() {
        // The local database is tried first; only an empty or null result triggers the network
        // request, whose reply comes back through handler case 1.
        listIdphotoColors = daoManager.getIdphotoColorLists(null);
        if (listIdphotoColors == null || listIdphotoColors.size() == 0) {
            getIdphotoColorLists();
        } else {
            setIdphotoColors();
        }
    }

    /**
     * 设置证件照背景色
     */
    private void setIdphotoColors() {
        if (listIdphotoColors == null) return;
        listColorBtns = new ArrayList<>();
        int size = listIdphotoColors.size(), w;
        // colorSize keeps the button side for later use; buttons are square with a 16dp gap on the
        // right.
        colorSize = w = MaxColorWidth / 5;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        LinearLayout.LayoutParams paramsLL = new LinearLayout.LayoutParams(w, w);
        paramsLL.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 16), 0);
        for (int n = 0; n < size; n++) {
            RelativeLayout rl = new RelativeLayout(this);
            rl.setLayoutParams(paramsLL);
            rl.setBackgroundResource(R.drawable.color_radis_bg);
            RadisBorderView view = new RadisBorderView(this);
            view.setLayoutParams(params);
            // Color.parseColor throws IllegalArgumentException on a value it cannot parse, which
            // would abort building the row.
            view.setBackgroundColor(Color.parseColor(listIdphotoColors.get(n).getVal()));
            view.setRadis(5);
            rl.addView(view);
            // handleClick reads this "color:index" tag to find the entry in listIdphotoColors and
            // the button in listColorBtns.
            rl.setTag("color:" + n);
            rl.setOnClickListener(this);
            listColorBtns.add(rl);
            llColors.addView(rl);
        }
    }

    /**
     * 获取证件照背景色列表
     */
    private void getIdphotoColorLists() {
        // Request code 1; onSuccess sets message what 1 only when the body is an
        // IdphotoColorListsBean.
        sendParams(apiAskService.idphotoColorLists(), 1);
    }

    @Override
    public void setListener() {
        tvReset.setOnClickListener(this);
        tvEditInch.setOnClickListener(this);
        rlBgBack.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Any other body type leaves what at 0, which the handler has no case for, so it is
        // ignored.
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // The fixed panel and reset controls are matched by id; size and colour buttons built at
        // runtime have no fixed id and fall through to the tag-based handleClick.
        switch (v.getId()) {
            case R.id.rlBgBack://关闭按钮
                llInch.setVisibility(View.GONE);
                llColor.setVisibility(View.VISIBLE);
                break;
            case R.id.tvEditInch://编辑尺寸
                llInch.setVisibility(View.VISIBLE);
                llColor.setVisibility(View.GONE);
                break;
            case R.id.tvReset:
                setReset();
                break;
            default:
                handleClick(v);
                break;
        }
    }

    /**
     * 还原到未更换底色和尺寸之前
     */
    private void setReset() {
        llColor.setVisibility(View.VISIBLE);
        llInch.setVisibility(View.GONE);
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        isRefoot = false;
        isWriteSave = false;
        isSave = false;
        isCropOriginal = false;
        // Unhighlights the chosen size item before the index is cleared.
        if (selectInchIndex >= 0) {
            listInchItemViews.get(selectInchIndex).recoveryColor();
        }
        if (viewSelect != null) {
            viewSelect.setBackgroundResource(R.drawable.beauty_bg);
        }
        selectInchIndex = -1;
        // Clearing cutBitmap means goSave cannot take its jump branch until a new crop is
        // produced.
        cutBitmap = null;
        // The preview returns to the loaded photo; the cached face and matting results are kept,
        // so the next choice skips those stages.
        wCutBitmap = originalBitmap;
        // The bounds check guards against an index left over from a colour list that has since
        // been rebuilt shorter.
        if (selectIndex >= 0 && ivColorSelect != null && selectIndex < listIdphotoColors.size()) {
            listColorBtns.get(selectIndex).removeView(ivColorSelect);
        }
        selectIndex = -1;
        rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
        // The size strip scrolls back to its start before the preview is redrawn at the photo's
        // own aspect.
        hsvInch.scrollTo(0, 0);
        setIdphoto();
    }

    /**
     * 获取点击事件
     *
     * @param view
     */
    private void handleClick(View view) {
        if (view == null) return;
        String tag = view.getTag().toString();
        if (StringUtils.isEmpty(tag)) return;
        // Tags have the form "inch:n" or "color:n"; any other shape is ignored.
        String[] tags = tag.split(":");
        if (tags == null || tags.length != 2) return;
        if (tags[0].equals("inch")) {//更新尺寸
            // The previous size item loses its highlight first, so only one item looks selected at
            // a time.
            if (selectInchIndex >= 0) {
                listInchItemViews.get(selectInchIndex).recoveryColor();
            }
            if (viewSelect != null) {
                viewSelect.setBackgroundResource(R.drawable.beauty_bg);
            }
            // The number after the colon indexes listIdphotos, whose entry 0 is the original-size
            // placeholder.
            selectInchIndex = Integer.valueOf(tags[1]);
            view.setBackgroundResource(R.drawable.inch_select_bg);
            listInchItemViews.get(selectInchIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
            viewSelect = view;
            tvReset.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
            tvReset.setEnabled(true);
            goHandlePhoto();
            return;
        }
        // A colour pick removes the old check mark, adds a new one and sets the frame colour
        // before processing starts.
        if (tags[0].equals("color")) {
            if (selectIndex >= 0 && ivColorSelect != null && selectIndex < listIdphotoColors.size()) {
                listColorBtns.get(selectIndex).removeView(ivColorSelect);
            }
            selectIndex = Integer.valueOf(tags[1]);
            setSelectColorBtn();
            tvReset.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
            tvReset.setEnabled(true);
            goHandlePhoto();
        }
    }

    /**
     * 开始换底
     */
    private void goHandlePhoto() {
        // Without a loaded photo neither choice triggers processing.
        if (originalBitmap != null) {
            // isRefoot lets the asynchronous face and matting callbacks carry on into a crop;
            // isWriteSave is cleared because the files on disk no longer match the new choice.
            isRefoot = true;
            isWriteSave = false;
            // A missing face restarts detection; onFaceAnalyzer then chains into matting and
            // setMatting into the crop, so one call covers all three stages.
            if (face == null) {
                showLoadingTitle("制作中...");
                photoProcessing.analyzerFace(originalBitmap);
            } else if (originalMattingBitmap == null) {
                showLoadingTitle("制作中...");
                photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
            } else {
                // A preset size needs a real crop: cropBitmap on the photo when no colour is
                // chosen, cropPeople on the matted foreground when one is. The answer comes back
                // through onPeopleCrop.
                if (selectInchIndex > 0) {
                    if (selectIndex < 0) {
                        photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectInchIndex).getPWidth(),
                                listIdphotos.get(selectInchIndex).getPHeight(), getString(R.string.watermark), false);
                    } else {
                        // cropPeople receives the height-to-width ratio. Example: a 295×413 preset
                        // gives 413/295 = 1.4.
                        photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectInchIndex).getPHeight() * 1.0f / (listIdphotos.get(selectInchIndex).getPWidth() * 1.0f), getString(R.string.watermark));
                    }
                } else {
                    // Rows below the face bottom. Example: bitmap height 1000, face y 200, face
                    // height 300 gives 1000 − 200 − 300 = 500.
                    watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                    Bitmap copy = selectIndex >= 0 ? originalMattingBitmap : originalBitmap;
                    // No crop is needed for the original size, so onPeopleCrop is called directly
                    // with flag 0. With a colour chosen it gets the foreground plus a watermarked
                    // copy; otherwise the photo serves as both.
                    onPeopleCrop(copy, selectIndex >= 0 ? ImageUtils.toWatermark(copy, getString(R.string.watermark), watermarkH) : copy, originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
                }
            }
        }
    }

    /**
     * 选择底色
     */
    private void setSelectColorBtn() {
        try {
            // An index past the end of the colour list changes nothing.
            if (selectIndex >= listIdphotoColors.size()) return;
            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            long cloudId = listIdphotoColors.get(selectIndex).getCloudId();
            // Entries with cloudId 2 or 0 get a grey check mark and all other entries a white one.
            ivColorSelect.setImageTintList(ColorStateList.valueOf(2 == cloudId || cloudId == 0 ? ContextCompat.getColor(this, R.color.theme_gary) : Color.WHITE));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(params);
            listColorBtns.get(selectIndex).addView(ivColorSelect);
            // cloudId 0 shows no colour behind the image; any other id fills the frame with the
            // parsed colour value. Errors here are swallowed.
            if (cloudId == 0) {
                rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
            } else {
                rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectIndex).getVal()));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onBack() {
        // A selection of index 0 (original size) with no colour counts as unchanged, so the screen
        // closes without asking.
        if (selectIndex < 0 && selectInchIndex <= 0) {
            back();
        } else {
            // The confirm dialog cannot be dismissed by back or an outside tap; only confirming
            // calls back(), and cancel keeps the user on the screen.
            new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            back();
                        }
                    }).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
        // Only the first back press is routed to onBack; repeats from a held key go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The working folders, including PathConfig.photoPath, are deleted on a worker thread
        // while finish() runs at once, so the screen does not wait for the deletion and its errors
        // are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.facePath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    }
                    if (FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);
                    }
                } catch (Exception e) {
                }
            }
        }).start();

        finish();

    }

    /**
     * 人脸检测结果
     *
     * @param list
     */
    @Override
    public void onFaceAnalyzer(final List<MLFace> list, boolean isSuccess) {
        if (isSuccess) {
            if (list != null) {
                // More than one face ends the screen through a dialog; otherwise the first face in
                // the list is used.
                if (list.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                } else {
                    // The face JSON and the bitmap copy are produced off the UI thread; the JSON
                    // file is replaced so only the current face is kept.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = list.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", new Gson().toJson(face), false);
                                if (originalBitmap != null) {
                                    // Matting starts right after detection even with no pending
                                    // choice, so the foreground is usually cached before the user
                                    // picks a colour or size.
                                    photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                                }
                            } catch (Exception e) {
                            }
                        }
                    }).start();
                }
            } else {
                // A successful scan with a null list counts as no face and ends the screen through
                // the same dialog.
                handleScanFail(getString(R.string.no_face));
            }
        } else {
            sendFailMsg(getString(R.string.fail_face));
        }
    }

    private void handleScanFail(final String msg) {
        // isSave is cleared and the loading title is dismissed through the handler before the
        // dialog appears; confirming leaves the screen via back().
        isSave = false;
        handler.sendEmptyMessage(1002);
        new XPopup.Builder(this).dismissOnBackPressed(false).dismissOnTouchOutside(false).autoDismiss(false)
                .asConfirm(null, msg, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        back();
                    }
                }, true).show();
    }

    private void sendFailMsg(String msg) {
        // Resets the crop diversion and the save request, so a later tap restarts the pipeline
        // from a clean state.
        if (isCropOriginal) {
            isCropOriginal = false;
        }
        isSave = false;
        handler.sendEmptyMessage(1002);
        // The toast is sent 50 ms after the dismiss message, so the loading title is removed
        // first; both go through the handler, so this may be called from worker threads.
        this.msg = new Message();
        this.msg.what = 1001;
        this.msg.obj = msg;
        handler.sendMessageDelayed(this.msg, 50);
    }

    /**
     * 人类抠图结果
     *
     * @param segmentation
     * @param isSuccess
     */
    @Override
    public void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess) {
        if (isSuccess) {
            if (segmentation != null) {
                // Only a non-null foreground is cached; the result of onPeopleMatting is otherwise
                // ignored.
                if (segmentation.getForeground() != null) {
                    setMatting(segmentation.getForeground());
                } else {
                    // Matting failures are reported only while a choice is pending; the background
                    // matting started after detection fails silently.
                    if (isRefoot) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            } else {
                if (isRefoot) {
                    sendFailMsg(getString(R.string.fail_matting));
                }
            }
        } else {
            if (isRefoot) {
                sendFailMsg(getString(R.string.fail_matting));
            }
        }
    }

    private void setMatting(Bitmap bt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The foreground is cached and written once per session; every later crop
                    // reuses it instead of matting again.
                    originalMattingBitmap = bt;
                    if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingOriginalPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", originalMattingBitmap);
                    // The pending crop runs the same branches as goHandlePhoto, but only once a
                    // face exists, so a face cleared in between leaves the choice unprocessed.
                    if (isRefoot) {
                        if (selectInchIndex > 0) {
                            if (face != null) {
                                if (selectIndex < 0) {
                                    photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectInchIndex).getPWidth(),
                                            listIdphotos.get(selectInchIndex).getPHeight(), getString(R.string.watermark), false);
                                } else {
                                    photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectInchIndex).getPHeight() * 1.0f / (listIdphotos.get(selectInchIndex).getPWidth() * 1.0f), getString(R.string.watermark));
                                }
                            }
                        } else {
                            if (face != null) {
                                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                Bitmap copy = selectIndex >= 0 ? originalMattingBitmap : originalBitmap;
                                onPeopleCrop(copy, selectIndex >= 0 ? ImageUtils.toWatermark(copy, getString(R.string.watermark), watermarkH) : copy, originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (isRefoot) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            }
        }).start();
    }

    /**
     * Writes a second crop pair, used by onPeopleCrop's flag-1 path, into the crop folders. Old
     * files are deleted first, and a null watermark leaves no watermark file.
     */
    private void saveCrop(Bitmap bt, Bitmap wt) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingCropPath + idphotoName + ".png", bt);
                    if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png");
                    }
                    if (wt != null) {
                        ImageUtils.writeFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", wt);
                    }
                } catch (Exception e) {
                }
            }
        }).start();

    }

    @Override
    public void onRightClick() {
        // Index 0 with no colour means nothing changed; this shows a toast and dismisses the
        // loading title without saving.
        if (selectInchIndex <= 0 && selectIndex < 0) {
            sendFailMsg("照片未发生改变");
            return;
        }
        goSave();
    }

    /**
     * 保存操作
     */
    private void goSave() {
        // The jump branch needs both the finished write and a crop; in every other state the
        // pipeline is rerun and re-enters goSave when it finishes.
        if (isWriteSave && cutBitmap != null) {
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            // The preset id and the colour id are added only when chosen; the save screen also
            // gets photoPath, idphotoName and type 3 to locate the written files.
            if (selectInchIndex > 0) {//選擇了尺寸
                intent.putExtra("id", listIdphotos.get(selectInchIndex).getId());
            }
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", idphotoName);
            if (selectIndex >= 0) {//選擇了底色
                intent.putExtra("colorId", listIdphotoColors.get(selectIndex).getId());
            }
            intent.putExtra("type", 3);
            Jump(intent);
            // The loading title is dismissed three seconds after the jump.
            handler.sendEmptyMessageDelayed(1002, 3000);
            return;
        }
        // isSave makes onPeopleCrop skip the immediate redraw and, once the files are written,
        // call goSave again after 400 ms, which then takes the jump branch.
        isSave = true;
        showLoadingTitle("保存中...");
        isWriteSave = false;
        isRefoot = true;
        // The stages run as in goHandlePhoto; this path shows the loading title "saving" before
        // starting.
        if (face == null) {
            photoProcessing.analyzerFace(originalBitmap);
        } else if (originalMattingBitmap == null) {
            photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
        } else {
            if (selectInchIndex > 0) {
                if (selectIndex < 0) {
                    photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectInchIndex).getPWidth(), listIdphotos.get(selectInchIndex).getPHeight(), getString(R.string.watermark), false);
                } else {
                    photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectInchIndex).getPHeight() * 1.0f / (listIdphotos.get(selectInchIndex).getPWidth() * 1.0f), getString(R.string.watermark));
                }
            } else {
                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                Bitmap copy = selectIndex >= 0 ? originalMattingBitmap : originalBitmap;
                onPeopleCrop(copy, selectIndex >= 0 ? ImageUtils.toWatermark(copy, getString(R.string.watermark), watermarkH) : copy, originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
            }
        }
    }

    /**
     * 获取人像裁剪
     *
     * @param bt
     * @param isSuccess
     */
    @Override
    public void onPeopleCrop(Bitmap bt, Bitmap wt, int w, int h, int watermarkTop, int flag, boolean isSuccess) {
        // A failed crop or a null bitmap reports the matting error and clears isSave and
        // isCropOriginal through sendFailMsg.
        if (isSuccess) {
            if (bt != null) {
                // When isCropOriginal is set, this result answers the extra crop requested below,
                // so it only goes to saveCrop and does not change the preview.
                if (isCropOriginal) {
                    isCropOriginal = false;
                    saveCrop(bt, wt);
                    return;
                }
                // Flag 1 sets isCropOriginal and, for a preset size, requests one more cropPeople
                // on the foreground; that later result takes the saveCrop branch above.
                if (flag == 1) {
                    isCropOriginal = true;
                    if (selectInchIndex > 0) {
                        photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectInchIndex).getPHeight() * 1.0f / (listIdphotos.get(selectInchIndex).getPWidth() * 1.0f), getString(R.string.watermark));
                    }
                }
                watermarkH = watermarkTop;
                // Without a watermarked bitmap the preview shows a mutable copy of the crop, while
                // cutBitmap keeps the crop itself for saving.
                wCutBitmap = wt != null ? wt : bt.copy(bt.getConfig(), true);
                cutBitmap = bt;
                // While saving, the redraw is postponed until the files are written and goSave has
                // run.
                if (!isSave) {//不是点击的保存
                    handler.sendEmptyMessage(REFOOT_SUCCESS);
                }
                // Cleared before the files are written, so face or matting callbacks that arrive
                // later do not start another crop.
                isRefoot = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }
                            if (wt != null) {
                                ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wt);
                            }
                            ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bt);
                            // Set only after both writes, so goSave's jump branch never hands over
                            // files that are still being written.
                            isWriteSave = true;
                            // The 400 ms delay runs on the handler's looper; goSave then jumps
                            // because isWriteSave and cutBitmap are set, and the preview is
                            // refreshed with the new crop.
                            if (isSave) {//点击的保存
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSave = false;
                                        goSave();
                                        handler.sendEmptyMessage(REFOOT_SUCCESS);
                                    }
                                }, 400);
                            }
                        } catch (Exception e) {
                            sendFailMsg(getString(R.string.fail_matting));
                        }
                    }
                }).start();
            } else {
                sendFailMsg(getString(R.string.fail_matting));
            }
        } else {
            sendFailMsg(getString(R.string.fail_matting));
        }
    }

    @Override
    public void onAppropriate(boolean isSuccess) {
        // Every call reports the same failure, whatever the value of isSuccess.
        sendFailMsg(getString(R.string.appropriate_fail));
    }
}
