/*
 * Lets the user adjust a cut-out ID photo before saving it: they pick a background color and apply
 * skin, slim-face, smoothing and big-eye adjustments. initDatas reads the intent extras and the
 * stored record. setDatas builds the color buttons from the local table, or first fetches the
 * colors from the server; the reply goes through onSuccess and the handler. setIdphotoColors then
 * calls loadIdphoto, which loads the plain cut-out into originalBitmap; setIdphoto sizes the frame
 * once the crop border has been measured and starts face analysis, whose landmarks onFaceAnalyzer
 * stores. Beauty passes, landmark extraction and file saves are queued on one worker thread, and
 * their results are posted back to the UI through the handler. The save button writes the beauty
 * files and then opens the save/print screen.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceShape;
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
import com.telririx.brainidphoto.view.CropBorderView;
import com.telririx.brainidphoto.view.RadisBorderView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import retrofit2.Response;

/**
 * Implements OnFaceListener so that face-analysis results arrive in onFaceAnalyzer. Clicks from
 * every tab, beauty item and generated color button are routed to this class's onClick.
 */
public class IdphotoEditActivity extends IdphotoBaseActivity implements OnFaceListener {
    private RelativeLayout rlColorBg, rlBeauty, rlIdphoto, rlBeautyBack, rlBeautyContainer;
    private TextView tvColorBg, tvBeauty, tvBeautyNum, tvBeautyName;
    private LinearLayout llColor, llColors, llBeauty, llAdjustBeauty, llBeautyOriginal, llBeautySkin, llBeautySlim, llBeautySmooth, llBeautyEye;
    private CropBorderView cropBorderView;
    private ImageView ivIdphoto, ivColorSelect, ivBeautyOriginal, ivBeautySkin, ivBeautySlim, ivBeautySmooth, ivBeautyEye;
    private SeekBar seekBarBeauty;
    /**
     * id is the record key taken from the intent. defaultCloudId is the cloud id of the color that
     * setIdphoto preselects when the list contains it.
     */
    private long id, defaultCloudId = 3;
    /**
     * colorSize is the edge length of each square color button. beforeColorIndex is -1 until a
     * checkmark has been placed. beautyType holds the code of the adjustment whose slider is open,
     * and is 0 before any is opened.
     */
    private int colorSize, beautyType = 0, bottomHeight = 0, selectColorIndex = 0, beforeColorIndex = -1;
    private String photoPath, idphotoName;
    private TextView tvSelected;
    private View llSelected;
    private List<RelativeLayout> listColorBtns;
    private DaoManager daoManager;
    private Idphoto idphoto;
    private List<IdphotoColor> listIdphotoColors;
    private PhotoProcessing photoProcessing;
    /**
     * what-codes for the handler. Code 1001, which carries toast text, is handled there as a
     * literal outside this set.
     */
    private static final int IDPHOTO_COLOR_LISTS = 20001, TEST_MAX_WIDTH_HEIGHT = 20002, SAVE_PRINT_IDPHOTO = 20003, SAVE_PRINT_FAIL = 20004;
    private IdphotoColorListsBean idphotoColorListsBean;
    /**
     * Shared by onLoadFailed and onSuccess; each of them creates a fresh Message before filling it
     * in, so a queued message is never refilled.
     */
    private Message msg;
    /**
     * idphotoBitmap is decoded from the watermark folder and is shown when no beauty is applied.
     * originalBitmap is the plain cut-out loaded by Glide; it is the source for every beauty pass
     * and for face analysis.
     */
    private Bitmap idphotoBitmap, originalBitmap;
    private BeautyProcessing beautyProcessing;
    /**
     * Set by onRightClick and cleared only by the SAVE_PRINT_IDPHOTO or SAVE_PRINT_FAIL messages,
     * so taps made while a save is under way are ignored.
     */
    private boolean isSavePrint = false;
    /**
     * Latest slider value; written on the UI thread and read by the worker in setBeautyWay.
     */
    private int seekbarProgress = 0;
    /**
     * beautyBitmap is the beautified image without a watermark and beautyWBitmap is the same image
     * with one. Both are null while the original is in use, and goSaveBeauty writes only the ones
     * that are non-null.
     */
    private Bitmap beautyBitmap, beautyWBitmap;
    //美颜和保存依次在一个线程执行，空闲时线程退出
    private final ExecutorService beautyExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Bound to the looper of the thread that builds the activity, so work posted here from the
     * executor or from network callbacks touches views on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case IDPHOTO_COLOR_LISTS:
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    // Only a reply with state code 0 and non-null data is stored. Otherwise no
                    // color buttons are built, and because loadIdphoto is reached only through
                    // setIdphotoColors, the photo is not loaded either.
                    if (idphotoColorListsBean != null && idphotoColorListsBean.getStateCode() == 0 && idphotoColorListsBean.getData() != null) {
                        // The colors must be in the DAO first, because setIdphotoColors reads them
                        // back by cloud id.
                        daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                        setIdphotoColors();
                    }
                    break;
                case TEST_MAX_WIDTH_HEIGHT:
                    if (cropBorderView != null) {
                        // A zero maximum size means the crop border has not been laid out yet, so
                        // this case polls every 30 ms until it has a size and then repeats
                        // setIdphoto.
                        if (cropBorderView.getMaxWidth() > 0 && cropBorderView.getMaxHeight() > 0) {
                            setIdphoto();
                        } else {
                            sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
                        }
                    }
                    break;
                // Shows the text in msg.obj, for example the damaged-photo notice sent by
                // onLoadFailed.
                case 1001:
                    ToastUtils.show(IdphotoEditActivity.this, msg.obj.toString());
                    break;
                case SAVE_PRINT_IDPHOTO:
                    // Opens the next screen, then clears the re-entry guard and hides the loading
                    // title shown by goSaveBeauty(true).
                    goSavePrint();
                    isSavePrint = false;
                    titleDisMiss();
                    break;
                case SAVE_PRINT_FAIL:
                    isSavePrint = false;
                    titleDisMiss();
                    ToastUtils.show(IdphotoEditActivity.this, "保存失败，请重试！");
                    break;
                default:
                    break;
            }

        }
    };
    private float lefteyeleft, lefteyetop, lefteyeright, lefteyebottom, righteyeleft, righteyetop, righteyeright, righteyebottom;
    private MLFace face;
    private List<MLPosition> leftfacePoints = null, rightfacePoints = null;
    private Point lefteyepoint, righteyepoint;
    private int watermarkH = 200;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rlColorBg://底色
                // Tapping the tab that is already shown does nothing, so its panel state is left
                // as it is.
                if (llColor.getVisibility() == View.VISIBLE) {
                    return;
                }
                setSelected(tvColorBg, llColor);
                break;
            case R.id.rlBeauty://美颜
                if (rlBeautyContainer.getVisibility() == View.VISIBLE) {
                    return;
                }
                llBeauty.setVisibility(View.VISIBLE);
                llAdjustBeauty.setVisibility(View.GONE);
                setSelected(tvBeauty, rlBeautyContainer);
                break;
            case R.id.llBeautyOriginal://原图
                // Restores the watermarked idphotoBitmap and resets all four stored levels to 0,
                // so the next slider pass starts from no adjustments. This has no effect before
                // the Glide load has filled originalBitmap.
                if (originalBitmap != null) {
                    beautyBitmap = null;
                    beautyWBitmap = null;
                    ivIdphoto.setImageBitmap(idphotoBitmap);
                    setBeautyTag();
                }
                break;
            case R.id.llBeautySkin://美肤
                // Slider maxima are 100 for skin, smoothing and eye and 8 for slim face. Each
                // button's tag holds its last applied level, which becomes the slider's starting
                // value.
                setBeautyStyle(getString(R.string.idphoto_beauty_white_skin), 100, 10001, llBeautySkin.getTag());
                break;
            case R.id.llBeautySlim://小脸
                setBeautyStyle(getString(R.string.idphoto_beauty_slim_face), 8, 10002, llBeautySlim.getTag());
                break;
            case R.id.llBeautySmooth://磨皮
                setBeautyStyle(getString(R.string.idphoto_beauty_smooth), 100, 10003, llBeautySmooth.getTag());
                break;
            case R.id.llBeautyEye://大眼
                setBeautyStyle(getString(R.string.idphoto_beauty_big_eye), 100, 10004, llBeautyEye.getTag());
                break;
            case R.id.rlBeautyBack://美颜返回
                llAdjustBeauty.setVisibility(View.GONE);
                llBeauty.setVisibility(View.VISIBLE);
                break;
            default:
                // A color button tagged "color:3" splits into ["color", "3"] and selects list
                // position 3. Views without such a tag, or with a tag of another form, are
                // ignored.
                String tag = (String) view.getTag();
                if (!StringUtils.isEmpty(tag)) {
                    String[] tags = tag.split(":");
                    if (tags != null && tags.length == 2 && tags[0].equals("color")) {
                        selectColorIndex = Integer.valueOf(tags[1]);
                        setSelectColorBtn();
                    }
                }
                break;
        }
    }

    /**
     * Opens the slider panel for one adjustment. The tag's level is parsed back to a number, and a
     * missing or unparsable tag gives 0. setProgress only updates the label through
     * onProgressChanged; no beauty pass runs until the user releases the thumb.
     */
    private void setBeautyStyle(String title, int max, int beautytype, Object tag) {
        llAdjustBeauty.setVisibility(View.VISIBLE);
        if (!StringUtils.isEmpty(title)) {
            tvBeautyName.setText("调整" + title);
        }
        seekBarBeauty.setMax(max);
        String s = "";
        if (tag != null) {
            s = tag.toString();
        }
        if (!StringUtils.isEmpty(s)) {
            try {
                seekbarProgress = Integer.valueOf(s);
            } catch (Exception e) {
                seekbarProgress = 0;
            }
        } else {
            seekbarProgress = 0;
        }
        seekBarBeauty.setProgress(seekbarProgress);
        llBeauty.setVisibility(View.GONE);
        beautyType = beautytype;
    }

    /**
     * Moves the checkmark from the previously chosen button to the selected one and paints the
     * frame behind the photo with the color's hex value. An index past the list end returns early.
     * Any exception, such as a null button list or an unparsable color string, is swallowed,
     * leaving the previous state.
     */
    private void setSelectColorBtn() {
        try {
            if (selectColorIndex >= listIdphotoColors.size()) {
                return;
            }
            if (ivColorSelect != null && beforeColorIndex >= 0 && beforeColorIndex < listIdphotoColors.size()) {
                // The old checkmark must be detached first, because a fresh ImageView is created
                // on each call.
                listColorBtns.get(beforeColorIndex).removeView(ivColorSelect);
            }
            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            //当id=2的时候，图标颜色设置为theme_gary
            int tintColor = listIdphotoColors.get(selectColorIndex).getCloudId() == 2 ? ContextCompat.getColor(this, R.color.theme_gary) : Color.WHITE;
            ivColorSelect.setImageTintList(ColorStateList.valueOf(tintColor));
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(layoutParams);
            listColorBtns.get(selectColorIndex).addView(ivColorSelect);
            // Color.parseColor takes the stored value, for example "#FFFFFF", and throws on a
            // malformed string, which the catch below absorbs.
            rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectColorIndex).getVal()));
            // Recorded so that the next call knows which button to remove the checkmark from.
            beforeColorIndex = selectColorIndex;
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_edit);
    }

    @Override
    public void initViews() {
        super.initViews();
        rlColorBg = findViewById(R.id.rlColorBg);
        rlBeauty = findViewById(R.id.rlBeauty);
        tvColorBg = findViewById(R.id.tvColorBg);
        tvBeauty = findViewById(R.id.tvBeauty);
        llColor = findViewById(R.id.llColor);
        llColors = findViewById(R.id.llColors);
        cropBorderView = findViewById(R.id.cropBorderView);
        rlIdphoto = findViewById(R.id.rlIdphoto);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        llBeauty = findViewById(R.id.llBeauty);
        ivBeautyOriginal = findViewById(R.id.ivBeautyOriginal);
        ivBeautySkin = findViewById(R.id.ivBeautySkin);
        ivBeautySlim = findViewById(R.id.ivBeautySlim);
        ivBeautySmooth = findViewById(R.id.ivBeautySmooth);
        ivBeautyEye = findViewById(R.id.ivBeautyEye);
        llAdjustBeauty = findViewById(R.id.llAdjustBeauty);
        rlBeautyContainer = findViewById(R.id.rlBeautyContainer);
        llBeautyOriginal = findViewById(R.id.llBeautyOriginal);
        llBeautySkin = findViewById(R.id.llBeautySkin);
        llBeautySlim = findViewById(R.id.llBeautySlim);
        llBeautySmooth = findViewById(R.id.llBeautySmooth);
        llBeautyEye = findViewById(R.id.llBeautyEye);
        rlBeautyBack = findViewById(R.id.rlBeautyBack);
        tvBeautyNum = findViewById(R.id.tvBeautyNum);
        tvBeautyName = findViewById(R.id.tvBeautyName);
        seekBarBeauty = findViewById(R.id.seekBarBeauty);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_edit));
        setRightBtn(getString(R.string.idphoto_save));
        // A missing extra gives id 0. If no record is found, idphoto is null and setDatas builds
        // no colors, so the photo is never loaded.
        id = getIntent().getLongExtra("id", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
        // Five buttons share the screen width minus 106dp. For example, with a width of 1080 px at
        // density 3, (1080 − 318) / 5 = 152 px per button.
        colorSize = (BaseApplication.width - (int) DisplayUtils.dp2px(this, 106)) / 5;
        bottomHeight = (int) DisplayUtils.dp2px(this, 143);
        photoProcessing = PhotoProcessing.getInstance(this);
        beautyProcessing = BeautyProcessing.getInstance();
        // The beauty folders must exist before goSaveBeauty writes into them, and back later
        // deletes them.
        setPhotoPath();
        setBeautyTag();
    }

    /**
     * Fills in the two shared static PathConfig beauty paths under the app folder and creates any
     * folder that is missing. goSaveBeauty, onRightClick and back all build file names from these
     * paths.
     */
    private void setPhotoPath() {
        PathConfig.mattingBeautyPath = BaseApplication.AppPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyPath);
        }
        PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
        }
    }

    /**
     * Stores an Integer 0 in each of the four tags. Readers call toString before parsing, so both
     * Integer and String tags work.
     */
    private void setBeautyTag() {
        llBeautySkin.setTag(0);
        llBeautySlim.setTag(0);
        llBeautySmooth.setTag(0);
        llBeautyEye.setTag(0);
    }

    @Override
    public void setDatas() {
        rlBeautyContainer.setVisibility(View.GONE);
        setSelected(tvColorBg, llColor);
        setFakeBoldText(tvBeauty);
        setFakeBoldText(tvColorBg);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        llColor.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, bottomHeight);
        llBeauty.setLayoutParams(layoutParams2);
        llAdjustBeauty.setLayoutParams(layoutParams2);
        if (idphoto != null) {
            listIdphotoColors = daoManager.getIdphotoColorLists(null);
            if (listIdphotoColors == null || listIdphotoColors.size() == 0) {
                getIdphotoColorLists();
            } else {
                setIdphotoColors();
            }
            cropBorderView.setPMWidthAndHeight(idphoto.getPWidth(), idphoto.getPHeight(), idphoto.getMWidth(), idphoto.getMHeight());
        }
        // All five beauty icons share one 55dp-high, full-width layout with 11dp side margins.
        setBeautyBtn();
    }

    private void setBeautyBtn() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DisplayUtils.dp2px(this, 55));
        params.setMargins((int) DisplayUtils.dp2px(this, 11), 0, (int) DisplayUtils.dp2px(this, 11), 0);
        ivBeautyEye.setLayoutParams(params);
        ivBeautyOriginal.setLayoutParams(params);
        ivBeautySkin.setLayoutParams(params);
        ivBeautySlim.setLayoutParams(params);
        ivBeautySmooth.setLayoutParams(params);
    }

    /**
     * Returns unless the name is set and both the plain and the watermarked cut-out files exist.
     * The plain file is loaded asynchronously into originalBitmap. setResource is overridden
     * without displaying the bitmap; the view is filled later by setIdphoto with the watermarked
     * copy.
     */
    private void loadIdphoto() {
        if (StringUtils.isEmpty(idphotoName)) {
            return;
        }
        if (StringUtils.isEmpty(PathConfig.mattingWatermarkPath)) {
            return;
        }
        if (!FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
            return;
        }
        if (!FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
            return;
        }
        Glide.with(this).asBitmap().load(PathConfig.mattingPath + idphotoName + ".png").into(new ImageViewTarget<Bitmap>(ivIdphoto) {
            @Override
            public void onLoadStarted(@Nullable Drawable placeholder) {
                super.onLoadStarted(placeholder);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                msg = new Message();
                msg.what = 1001;
                msg.obj = "照片已损坏!";
                // Posted with a 200 ms delay and handled as code 1001, which shows a toast.
                handler.sendMessageDelayed(msg, 200);

            }

            @Override
            protected void setResource(@Nullable Bitmap resource) {
                if (resource != null) {
                    originalBitmap = resource;
                    setIdphoto();
                }
            }
        });
    }

    /**
     * Sizes the frame to the record's aspect ratio inside the crop border. Example: with a maximum
     * of 1000×1200, padding 86 and a record ratio of 295:413, picW = 914 gives picH = 1279, which
     * exceeds 1114. Fitting the height instead gives picH = 1114 and picW = 795. Integer division
     * truncates, and a record width or height of 0 throws ArithmeticException.
     */
    private void setIdphoto() {
        // Decoded before the size check, so each retry through TEST_MAX_WIDTH_HEIGHT decodes it
        // again. A null decode ends here without any layout.
        idphotoBitmap = BitmapFactory.decodeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
        if (idphotoBitmap == null) {
            return;
        }
        if (cropBorderView != null && (cropBorderView.getMaxHeight() <= 0 || cropBorderView.getMaxWidth() <= 0)) {
            handler.sendEmptyMessageDelayed(TEST_MAX_WIDTH_HEIGHT, 30);
            return;
        }
        if (idphoto == null) {
            return;
        }
        // 22dp plus the border's padding on both sides; this amount is subtracted from the photo
        // size and added back for the border below.
        int padding = (int) DisplayUtils.dp2px(this, 22) + cropBorderView.getPadding() * 2;
        int picW = 0, picH = 0;
        //找宽
        picW = cropBorderView.getMaxWidth() - padding;
        picH = picW * idphoto.getPHeight() / idphoto.getPWidth();
        if (picH > cropBorderView.getMaxHeight() - padding) {
            //找高
            picH = cropBorderView.getMaxHeight() - padding;
            picW = picH * idphoto.getPWidth() / idphoto.getPHeight();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(picW, picH);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdphoto.setLayoutParams(layoutParams);
        //设置选中颜色
        if (listIdphotoColors != null && listIdphotoColors.size() > 0) {
            int selectIndex = 0;
            int allSizes = listIdphotoColors.size();
            for (int i = 0; i < allSizes; i++) {
                if (listIdphotoColors.get(i).getCloudId() == defaultCloudId) {
                    selectIndex = i;
                    break;
                }
            }
            if (selectIndex < allSizes) {
                selectColorIndex = selectIndex;
            } else {
                selectColorIndex = 0;
            }
            setSelectColorBtn();
        }
        // The border is exactly the photo area plus the padding, centred, so the frame sits inside
        // it.
        RelativeLayout.LayoutParams borderParams = new RelativeLayout.LayoutParams(picW + padding, picH + padding);
        borderParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        cropBorderView.setLayoutParams(borderParams);
        //设置图片大小
        int w = picW, h = w * idphotoBitmap.getHeight() / idphotoBitmap.getWidth();
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(w, h);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        imageParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivIdphoto.setLayoutParams(imageParams);
        ivIdphoto.setImageBitmap(idphotoBitmap);
        //获取人脸
        photoProcessing.analyzerFace(originalBitmap);
    }

    private void getIdphotoColorLists() {
        // The reply comes back through onSuccess, which forwards it to the handler as
        // IDPHOTO_COLOR_LISTS.
        sendParams(apiAskService.idphotoColorLists(), 1);
    }

    /**
     * The record's bgColor holds comma-separated cloud ids, for example "1,2,3". Only the matching
     * colors are loaded, and they replace the full list read in setDatas. Each color becomes a
     * square button with a 5-radius swatch. loadIdphoto runs even when the lookup returns null.
     */
    private void setIdphotoColors() {
        if (idphoto != null && !StringUtils.isEmpty(idphoto.getBgColor())) {
            String[] colorIds = idphoto.getBgColor().split(",");
            if (colorIds != null && colorIds.length > 0) {
                List<String> listIds = Arrays.asList(colorIds);
                listColorBtns = new ArrayList<>();
                if (listIds != null && listIds.size() > 0) {
                    listIdphotoColors = daoManager.getIdphotoColorByCloudIDs(listIds);
                    if (listIdphotoColors != null) {
                        int size = listIdphotoColors.size();
                        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
                        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(colorSize, colorSize);
                        llp.setMargins((int) DisplayUtils.dp2px(this, 9), 0, (int) DisplayUtils.dp2px(this, 9), 0);
                        for (int i = 0; i < size; i++) {
                            RelativeLayout relativeLayout = new RelativeLayout(this);
                            relativeLayout.setLayoutParams(llp);
                            relativeLayout.setBackgroundResource(R.drawable.color_radis_bg);
                            RadisBorderView radisBorderView = new RadisBorderView(this);
                            radisBorderView.setLayoutParams(rlp);
                            radisBorderView.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
                            radisBorderView.setRadis(5);
                            relativeLayout.addView(radisBorderView);
                            // The index in the tag is the position in listIdphotoColors, which is
                            // how onClick and goSavePrint map a tap back to a color.
                            relativeLayout.setTag("color:" + i);
                            relativeLayout.setOnClickListener(this);
                            listColorBtns.add(relativeLayout);
                            llColors.addView(relativeLayout);
                        }
                    }
                }
                loadIdphoto();
            }
        }
    }

    /**
     * Keeps one tab and one panel selected: it clears the previous tab's highlight, hides the
     * previous panel, then highlights and shows the new pair.
     */
    private void setSelected(TextView tv, View ll) {
        if (tvSelected != null) {
            tvSelected.setSelected(false);
            tvSelected.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
        }
        tv.setSelected(true);
        tv.setTextColor(ContextCompat.getColor(this, R.color.theme_dark_blue));
        tvSelected = tv;
        if (llSelected != null) {
            llSelected.setVisibility(View.GONE);
        }
        ll.setVisibility(View.VISIBLE);
        llSelected = ll;
    }

    @Override
    public void ResumeDatas() {
        goSaveBeauty(false);
    }

    @Override
    public void setListener() {
        rlColorBg.setOnClickListener(this);
        rlBeauty.setOnClickListener(this);
        llBeautyOriginal.setOnClickListener(this);
        llBeautySkin.setOnClickListener(this);
        llBeautySlim.setOnClickListener(this);
        llBeautySmooth.setOnClickListener(this);
        llBeautyEye.setOnClickListener(this);
        rlBeautyBack.setOnClickListener(this);
        seekBarBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                try {
                    // Shown as "+N"; the value is also kept for the worker thread.
                    tvBeautyNum.setText("+" + progress);
                } catch (Exception e) {
                }
                seekbarProgress = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Beauty runs only when the thumb is released, not on every progress step, so
                // passes do not pile up in the queue.
                setBeautyWay();
            }
        });
    }

    /**
     * Each pass starts from a fresh copy of originalBitmap, so effects never stack across passes.
     * Stored levels are read from the four tags, the one being adjusted is replaced by the slider
     * value, and every non-zero level is applied in a fixed order: skin, slim, smooth, eye. Tag
     * updates are posted to the UI thread, so this pass uses its local copies.
     */
    private void setBeautyWay() {
        beautyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (originalBitmap == null) {
                    return;
                }
                try {
                    beautyWBitmap = originalBitmap.copy(originalBitmap.getConfig(), true);
                    int skinL = Integer.valueOf(llBeautySkin.getTag().toString());
                    int slimL = Integer.valueOf(llBeautySlim.getTag().toString());
                    int smooth = Integer.valueOf(llBeautySmooth.getTag().toString());
                    int eye = Integer.valueOf(llBeautyEye.getTag().toString());
                    if (beautyType == 10001) {
                        skinL = seekbarProgress;
                        setBeautyTag(llBeautySkin, seekbarProgress);
                    } else if (beautyType == 10002) {
                        // Without more than 16 contour points on each side, the slider value is
                        // neither used nor stored, and the previous slim level stays in effect.
                        if (leftfacePoints != null && leftfacePoints.size() > 16 && rightfacePoints != null && rightfacePoints.size() > 16) {
                            slimL = seekbarProgress;
                            setBeautyTag(llBeautySlim, seekbarProgress);
                        }
                    } else if (beautyType == 10003) {
                        smooth = seekbarProgress;
                        setBeautyTag(llBeautySmooth, seekbarProgress);
                    } else if (beautyType == 10004) {
                        if (lefteyepoint != null && righteyepoint != null) {
                            eye = seekbarProgress;
                            setBeautyTag(llBeautyEye, seekbarProgress);
                        }
                    }
                    if (skinL > 0) {
                        // Skin level 0–100 is scaled to 0–10; for example, 55 becomes 5.5.
                        beautyProcessing.handleWhiteSkin(beautyWBitmap, skinL / 10.0f);
                    }
                    if (slimL > 0 && leftfacePoints != null && leftfacePoints.size() > 16 && rightfacePoints != null && rightfacePoints.size() > 16) {
                        // 小脸
                        beautyWBitmap = photoProcessing.slimFace(beautyWBitmap, leftfacePoints, rightfacePoints, slimL > 8 ? 0 : slimL);
                    }
                    if (smooth > 0) {
                        // 磨皮
                        beautyProcessing.handleSmooth(beautyWBitmap, smooth * 10.0f);
                    }
                    if (eye > 0 && lefteyepoint != null && righteyepoint != null) {
                        // 大眼
                        beautyWBitmap = photoProcessing.magnifyEyes(beautyWBitmap, lefteyepoint, righteyepoint, (int) ((lefteyeright - lefteyeleft) / 2 * 3), (int) ((righteyeright - righteyeleft) / 2 * 3), eye / 25.0f);
                    }
                    if (beautyWBitmap != null) {
                        // The unwatermarked copy is taken before watermarking, so beautyBitmap
                        // stays clean. The watermark uses watermarkH, taken from the face box when
                        // one was found.
                        beautyBitmap = beautyWBitmap.copy(beautyWBitmap.getConfig(), true);
                        beautyWBitmap = ImageUtils.toWatermark(beautyWBitmap, getString(R.string.watermark), watermarkH);
                        if (beautyWBitmap != null) {
                            setBeautyBitmap();
                        }
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Posts to the UI thread: it queues a save without printing so the files track the new
     * bitmaps, then displays the watermarked result.
     */
    private void setBeautyBitmap() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                goSaveBeauty(false);
                if (beautyWBitmap != null) {
                    ivIdphoto.setImageBitmap(beautyWBitmap);
                }
            }
        });
    }

    /**
     * Tags are written on the UI thread, where setBeautyStyle reads them.
     */
    private void setBeautyTag(View view, int num) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setTag(num);
                }
            }
        });
    }

    @Override
    public void onBack() {
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm("操作提醒", "您确定要放弃当前证件照吗？", new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        back();
                    }
                }).show();
    }

    /**
     * Recursively deletes every working folder (photo, matting, original, watermark, face, beauty
     * and watermarked beauty), then finishes. Delete errors are ignored, so finish always runs.
     */
    private void back() {
        try {
            FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
            FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
        } catch (Exception e) {
        }
        finish();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = IDPHOTO_COLOR_LISTS;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first press goes to the confirmation dialog; repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> facesList, boolean success) {
        if (success && facesList != null && facesList.size() == 1) {
            MLFace mlFace = facesList.get(0);
            face = mlFace;
            if (mlFace != null) {
                // The space below the face box: for a 1200 px bitmap with the box at y = 300 and a
                // height of 500, watermarkH = 400.
                watermarkH = (int) (originalBitmap.getHeight() - mlFace.getCoordinatePoint().y - mlFace.getHeight());
                // Queued on the beauty executor, so the landmarks are ready before any beauty pass
                // submitted later.
                beautyExecutor.execute(this::setFacePoints);
            }
        }
    }

    /**
     * Splits the face contour in half: with 36 points, indices 0–17 become the left side and 18–35
     * the right. Each eye's outline is reduced to its bounding box and that box's centre, which
     * setBeautyWay uses as the magnify centre and width.
     */
    private void setFacePoints() {
        MLFaceShape facelandmark = face.getFaceShape(MLFaceShape.TYPE_FACE);
        int pointsize = facelandmark.getPoints().size();
        if (leftfacePoints != null) {
            leftfacePoints.clear();
        }
        leftfacePoints = new ArrayList<>();
        for (int i = 0; i < pointsize / 2; i++) {
            leftfacePoints.add(facelandmark.getPoints().get(i));
        }
        if (rightfacePoints != null) {
            rightfacePoints.clear();
        }
        rightfacePoints = new ArrayList<>();
        for (int i = pointsize / 2; i < pointsize; i++) {
            rightfacePoints.add(facelandmark.getPoints().get(i));
        }
        MLFaceShape lefteye = face.getFaceShape(MLFaceShape.TYPE_LEFT_EYE);
        // The box starts at the first point and widens over all points. An eye with x from 100 to
        // 140 and y from 200 to 220 is centred at (120, 210).
        lefteyeleft = lefteye.getPoints().get(0).getX();
        lefteyetop = lefteye.getPoints().get(0).getY();
        lefteyeright = lefteye.getPoints().get(0).getX();
        lefteyebottom = lefteye.getPoints().get(0).getY();
        for (int i = 0; i < lefteye.getPoints().size(); i++) {
            if (lefteye.getPoints().get(i).getX() < lefteyeleft) {
                lefteyeleft = lefteye.getPoints().get(i).getX();
            }
            if (lefteye.getPoints().get(i).getX() > lefteyeright) {
                lefteyeright = lefteye.getPoints().get(i).getX();
            }
            if (lefteye.getPoints().get(i).getY() < lefteyetop) {
                lefteyetop = lefteye.getPoints().get(i).getY();
            }
            if (lefteye.getPoints().get(i).getY() > lefteyebottom) {
                lefteyebottom = lefteye.getPoints().get(i).getY();
            }
        }
        lefteyepoint = new Point((int) ((lefteyeleft + lefteyeright) / 2), (int) ((lefteyetop + lefteyebottom) / 2));
        // The same bounding-box search as for the left eye, on the right eye's points.
        MLFaceShape righteye = face.getFaceShape(MLFaceShape.TYPE_RIGHT_EYE);
        righteyeleft = righteye.getPoints().get(0).getX();
        righteyetop = righteye.getPoints().get(0).getY();
        righteyeright = righteye.getPoints().get(0).getX();
        righteyebottom = righteye.getPoints().get(0).getY();
        for (int i = 0; i < righteye.getPoints().size(); i++) {
            if (righteye.getPoints().get(i).getX() < righteyeleft) {
                righteyeleft = righteye.getPoints().get(i).getX();
            }
            if (righteye.getPoints().get(i).getX() > righteyeright) {
                righteyeright = righteye.getPoints().get(i).getX();
            }
            if (righteye.getPoints().get(i).getY() < righteyetop) {
                righteyetop = righteye.getPoints().get(i).getY();
            }
            if (righteye.getPoints().get(i).getY() > righteyebottom) {
                righteyebottom = righteye.getPoints().get(i).getY();
            }
        }
        righteyepoint = new Point((int) ((righteyeleft + righteyeright) / 2), (int) ((righteyetop + righteyebottom) / 2));
    }

    @Override
    public void onRightClick() {
        if (isSavePrint) {
            return;
        }
        isSavePrint = true;
        if ((beautyBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) || (beautyWBitmap != null && !FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png"))) {
            goSaveBeauty(true);
        } else {
            handler.sendEmptyMessageDelayed(SAVE_PRINT_IDPHOTO, 350);
        }
    }

    /**
     * Deletes both beauty files, then writes whichever bitmaps are non-null, so with both null the
     * disk ends with no beauty files. Only a printing save shows the loading title and reports
     * back: success 100 ms after writing, failure at once.
     */
    private void goSaveBeauty(boolean isPrint) {
        if (isPrint) {
            showLoadingTitle("");
        }
        beautyExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png");
                    }
                    if (FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingBeautyPath + idphotoName + ".png");
                    }
                    if (beautyWBitmap != null) {
                        ImageUtils.writeFile(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png", beautyWBitmap);
                    }
                    if (beautyBitmap != null) {
                        ImageUtils.writeFile(PathConfig.mattingBeautyPath + idphotoName + ".png", beautyBitmap);
                    }
                    if (isPrint) {
                        handler.sendEmptyMessageDelayed(SAVE_PRINT_IDPHOTO, 100);
                    }
                } catch (Exception e) {
                    if (isPrint) {
                        handler.sendEmptyMessage(SAVE_PRINT_FAIL);
                    }
                }
            }
        });
    }

    private void goSavePrint() {
        // Passes the same id, path and name onward, along with type 0 and the database id of the
        // selected color. listIdphotoColors must be non-null and selectColorIndex must be in range
        // here, or an exception is thrown.
        intent = new Intent(this, IdphotoSavePrintActivity.class);
        intent.putExtra("id", id);
        intent.putExtra("photoPath", photoPath);
        intent.putExtra("idphotoName", idphotoName);
        intent.putExtra("type", 0);
        intent.putExtra("colorId", listIdphotoColors.get(selectColorIndex).getId());
        Jump(intent);
    }


    @Override
    public void onPeopleMatting(MLImageSegmentation result, boolean isSuccess) {

    }

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int width, int height, int watermarkTop, int flag, boolean isSuccess) {

    }

    @Override
    public void onAppropriate(boolean isAppropriate) {

    }


}
