/*
 * Builds the ID-photo matting screen. The user picks a target size from a strip of buttons and a
 * background color from a second strip, and the screen shows the cut-out person on that color.
 * Picking a size drives a three-stage pipeline through PhotoProcessing, whose callbacks come back
 * to this listener: face analysis, then person segmentation, then cropping to the size's ratio
 * with a watermark. Each stage's result is kept in a field (face, originalMattingBitmap,
 * cutBitmap/wCutBitmap), so a later selection restarts from the first stage that has no result
 * yet. Background threads write results under per-session folders named by idphotoName and post UI
 * updates back through handler. Saving runs the same pipeline and, once the files are written,
 * opens IdphotoSavePrintActivity.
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
 * Implements OnFaceListener so PhotoProcessing reports face analysis, segmentation and cropping
 * results to this screen. onClick receives clicks from both the fixed buttons and the generated
 * size and color buttons.
 */
public class IdphotoMattingActivity extends IdphotoBaseActivity implements OnFaceListener {

    /**
     * Handler code for a finished crop. It is kept apart from the codes 1, 1001 and 1002 that the
     * same handler also handles.
     */
    private static final int MATTING_SUCCESS = 20001;

    private TextView tvReset;
    private TextView tvFill;
    private RelativeLayout rlIdphoto;
    private ImageView ivIdphoto;
    private RelativeLayout rlBgBack;
    private LinearLayout llColors;
    private LinearLayout llColor;
    private LinearLayout llInch;
    /**
     * Shared Message object. sendFailMsg and onSuccess replace it on each use before handing it to
     * the handler.
     */
    private Message msg;
    /**
     * 照片的path
     */
    private String photoPath;
    /**
     * Photo decoded from photoPath and bounded by the screen size. It is the input to face
     * analysis and segmentation, and the bitmap shown again after a reset.
     */
    private Bitmap originalBitmap;
    /**
     * 人物抠图的图片
     */
    private Bitmap originalMattingBitmap;

    /**
     * True while a result is expected for the current size selection. Segmentation failures are
     * reported only while it is set, and onPeopleCrop clears it.
     */
    private boolean isMatting = false;
    private PhotoProcessing photoProcessing;
    /**
     * 水印高度
     */
    private int watermarkH;
    /**
     * Cropped result without the watermark. It is null until a crop finishes and again after a
     * reset, and goSave requires it.
     */
    private Bitmap cutBitmap;
    /**
     * Bitmap shown in ivIdphoto: the watermarked crop when one exists, otherwise the original
     * photo.
     */
    private Bitmap wCutBitmap;

    private LinearLayout llInchs;
    private DaoManager daoManager;
    /**
     * 最大宽度
     */
    private int MaxWidth;
    /**
     * 最大高度
     */
    private int MaxHeight;
    /**
     * Screen width minus 64dp. setInchLists splits it into size buttons that are each
     * MaxInchWidth/4 wide.
     */
    private int MaxInchWidth;
    /**
     * Size presets from the database, with an added whole-photo entry at index 0. Indices match
     * the "inch:i" tags and listInchItemViews.
     */
    private List<Idphoto> listIdphotos;
    private List<InchItemView> listInchItemViews;

    /**
     * The size button currently showing the selected background, so the next selection or a reset
     * can restore it.
     */
    private View viewSelect;
    /**
     * Background colors with an added default at index 0. Indices match the "color:i" tags and
     * listColorBtns.
     */
    private List<IdphotoColor> listIdphotoColors;
    private IdphotoColorListsBean idphotoColorListsBean;

    private List<RelativeLayout> listColorBtns;
    /**
     * Check mark placed inside the selected color button. A new one is made for each selection,
     * after the old one has been removed from its button.
     */
    private ImageView ivColorSelect;
    /**
     * Side length of each square color button in pixels.
     */
    private int colorSize;

    /**
     * Key from KeyUtils, made once per screen. It is the base file name for the face JSON and
     * every PNG this screen writes, and it is passed on when saving.
     */
    private String idphotoName;

    private HorizontalScrollView hsvColor;
    /**
     * 图片是否已保存
     */
    private boolean isWriteSave = false;
    /**
     * Set when the user asks to save before a crop is ready. onPeopleCrop then holds back the
     * normal preview message and calls goSave once the files are written.
     */
    private boolean isSave = false;

    /**
     * 选中的证件照尺寸的index
     * 默认是-1
     */
    private int selectIndex = -1;

    /**
     * 选中的颜色的index
     */
    private int selectColorIndex = -1;

    /**
     * 人脸对象
     */
    private MLFace face;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvReset:
                setReset();
                break;
            case R.id.tvFill:
                if (selectIndex < 0) {
                    sendFailMsg("请选择抠图尺寸");
                    return;
                }
                llColor.setVisibility(View.VISIBLE);
                llInch.setVisibility(View.GONE);
                break;
            case R.id.rlBgBack:
                llColor.setVisibility(View.GONE);
                llInch.setVisibility(View.VISIBLE);
                break;

            default:
                handleClick(view);
                break;
        }
    }

    /**
     * 重置
     */
    private void setReset() {
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        tvFill.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvFill.setEnabled(false);
        if (this.selectIndex >= 0) {
            listInchItemViews.get(this.selectIndex).recoveryColor();
        }
        if (this.viewSelect != null) {
            this.viewSelect.setBackgroundResource(R.drawable.beauty_bg);
        }
        this.llColor.setVisibility(View.GONE);
        this.llInch.setVisibility(View.VISIBLE);

        isMatting = false;
        isWriteSave = false;
        isSave = false;
        selectIndex = -1;
        cutBitmap = null;
        // Showing the original again relies on setIdphoto's selectIndex <= 0 branch, which fits
        // the bitmap's own ratio.
        wCutBitmap = originalBitmap;

        // The check mark is removed only while the index still points at an existing color button.
        if (selectColorIndex >= 0) {
            if (ivColorSelect != null) {
                if (selectColorIndex < listIdphotoColors.size()) {
                    listColorBtns.get(selectColorIndex).removeView(ivColorSelect);
                }
            }
        }
        selectColorIndex = 0;
        setSelectColorBtn();
        rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
        hsvColor.scrollTo(0, 0);
        setIdphoto();
    }

    /**
     * 点击事件的处理
     */
    private void handleClick(View view) {
        if (view == null) {
            return;
        }
        String tag = view.getTag().toString();
        if (StringUtils.isEmpty(tag)) {
            return;
        }
        String[] arr = tag.split(":");
        if (arr == null || arr.length != 2) {
            return;
        }
        if (arr[0].equals("inch")) {
            // Un-highlight the previous size button before switching to the new index.
            if (this.selectIndex >= 0) {
                listInchItemViews.get(this.selectIndex).recoveryColor();
            }
            if (this.viewSelect != null) {
                this.viewSelect.setBackgroundResource(R.drawable.beauty_bg);
            }
            this.selectIndex = Integer.valueOf(arr[1]);
            view.setBackgroundResource(R.drawable.inch_select_bg);
            listInchItemViews.get(this.selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
            this.viewSelect = view;

            tvReset.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
            tvReset.setEnabled(true);
            tvFill.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
            tvFill.setEnabled(true);
            // With no loaded photo the selection only changes the highlight.
            if (originalBitmap == null) {
                return;
            }
            // Restart the pipeline from the first stage that has no stored result. Each stage's
            // callback continues to the next one because isMatting is now true.
            isMatting = true;
            isWriteSave = false;
            if (face == null) {
                showLoadingTitle("制作中...");
                photoProcessing.analyzerFace(originalBitmap);
                return;
            }
            if (originalMattingBitmap == null) {
                showLoadingTitle("制作中...");
                // Segmentation receives a mutable copy, so the originalBitmap object itself is not
                // handed over.
                photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                return;
            }
            // A preset is cropped to its height/width ratio, e.g. 295×413 px gives 413/295 = 1.4.
            // The whole-photo entry skips cropping.
            if (selectIndex > 0) {
                photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPHeight() * 1f / (listIdphotos.get(selectIndex).getPWidth() * 1f), getString(R.string.watermark));
            } else {
                // The watermark height is the space from the bottom of the face to the bottom of
                // the image. An image 1000 tall with face top 200 and face height 300 gives 500.
                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
            }
        } else if (arr[0].equals("color")) {
            if (selectColorIndex >= 0) {
                if (ivColorSelect != null) {
                    if (selectColorIndex < listIdphotoColors.size()) {
                        listColorBtns.get(selectColorIndex).removeView(ivColorSelect);
                    }
                }
            }
            // Move the check mark to the clicked color; setSelectColorBtn also repaints the
            // preview background.
            selectColorIndex = Integer.valueOf(arr[1]);
            setSelectColorBtn();
        }
    }

    /**
     * 设置选中的颜色按钮
     */
    private void setSelectColorBtn() {
        // Adds the check mark to the selected color button and paints the preview container. Any
        // exception inside, such as from a color value that will not parse, is caught and leaves
        // the selection partly applied.
        try {
            // Indexes past the end of the color list are ignored.
            if (selectColorIndex >= listIdphotoColors.size()) {
                return;
            }
            ivColorSelect = new ImageView(this);
            ivColorSelect.setImageResource(R.mipmap.icon_color_selected);
            long cloudId = listIdphotoColors.get(selectColorIndex).getCloudId();
            // Colors with cloud id 0 or 2, including the added default, get a grey check mark. All
            // others get a white one.
            if (cloudId == 2 || cloudId == 0) {
                ivColorSelect.setImageTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.theme_gary)));
            } else {
                ivColorSelect.setImageTintList(ColorStateList.valueOf(Color.WHITE));
            }
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) DisplayUtils.dp2px(this, 20), (int) DisplayUtils.dp2px(this, 20));
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivColorSelect.setLayoutParams(params);
            listColorBtns.get(selectColorIndex).addView(ivColorSelect);
            // Index 0 means no fill: the container stays transparent rather than using the default
            // entry's value.
            if (selectColorIndex == 0) {
                rlIdphoto.setBackgroundColor(ContextCompat.getColor(this, R.color.color_transparent));
            } else {
                rlIdphoto.setBackgroundColor(Color.parseColor(listIdphotoColors.get(selectColorIndex).getVal()));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_matting);
    }

    @Override
    public void initViews() {
        super.initViews();
        llInchs = findViewById(R.id.llInchs);
        tvReset = findViewById(R.id.tvReset);
        tvFill = findViewById(R.id.tvFill);
        rlIdphoto = findViewById(R.id.rlIdphoto);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        rlBgBack = findViewById(R.id.rlBgBack);
        llColors = findViewById(R.id.llColors);
        llColor = findViewById(R.id.llColor);
        llInch = findViewById(R.id.llInch);
        hsvColor = findViewById(R.id.hsvColor);
        // The color strip starts hidden, so the size strip is shown first.
        llColor.setVisibility(View.GONE);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.home_matting));
        setRightBtn(getString(R.string.idphoto_save));
        photoPath = getIntent().getStringExtra("photoPath");
        daoManager = DaoManager.getInstance(this);
        // MaxHeight subtracts several parts from the screen height: the size button height
        // (MaxInchWidth/4 × 3/4 = MaxInchWidth × 3/16), a part scaled as width × 264/1125, and
        // 215dp.
        MaxInchWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 32);
        MaxHeight = BaseApplication.height - MaxInchWidth * 3 / 16 - BaseApplication.width * 264 / 1125 - (int) DisplayUtils.dp2px(this, 215);
        photoProcessing = PhotoProcessing.getInstance(this);
        // Reset and fill stay disabled until a size is chosen.
        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        tvFill.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvFill.setEnabled(false);

        // The folders must exist before setDatas starts analysis, because its callbacks write into
        // them.
        setPhotoPath();
    }

    /**
     * Uses stored colors when any exist. Otherwise it requests them, and the handler stores the
     * response and calls this method again.
     */
    private void getColorLists() {
        listIdphotoColors = daoManager.getIdphotoColorLists(null);
        if (listIdphotoColors == null || listIdphotoColors.size() == 0) {
            getIdphotoColorLists();
        } else {
            setIdphotoColors();
        }
    }

    /**
     * 获取证件照颜色
     */
    private void getIdphotoColorLists() {
        sendParams(apiAskService.idphotoColorLists(), 1);
    }

    private void setPhotoPath() {
        // Creates a fresh idphotoName and the four working folders under BaseApplication.AppPath.
        // Each path is stored in PathConfig so back() can delete it.
        idphotoName = KeyUtils.getKey();
        PathConfig.mattingOriginalPath = BaseApplication.AppPath + "/matting/original/";
        if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) FileUtils.makeFolders(PathConfig.mattingOriginalPath);
        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath)) FileUtils.makeFolders(PathConfig.mattingPath);
        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) FileUtils.makeFolders(PathConfig.facePath);
    }

    @Override
    public void setDatas() {
        // Size buttons are built before the photo loads, so listIdphotos exists for later clicks.
        // Face analysis starts inside loadIdphoto.
        setInchLists(false);
        loadIdphoto(photoPath);
        getColorLists();
    }

    /**
     * 加载照片
     */
    private void loadIdphoto(String path) {
        // A missing path or file leaves originalBitmap null, and size clicks then only change the
        // highlight.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            return;
        }
        Bitmap bitmap = ImageUtils.loadBitmap(path, BaseApplication.width, BaseApplication.height);
        if (bitmap == null) {
            return;
        }
        originalBitmap = bitmap;
        // Analysis starts right after loading, and its callback starts segmentation, so both can
        // finish before a size is picked. isMatting is still false at this point, so the results
        // are only stored until a selection uses them.
        photoProcessing.analyzerFace(originalBitmap);
        wCutBitmap = originalBitmap;
        setIdphoto();
    }

    private void setIdphotoColors() {
        if (listIdphotoColors == null) {
            return;
        }
        IdphotoColor idphotoColor = new IdphotoColor();
        // Default entry inserted at index 0, which shifts the stored colors up by one. Its ids of
        // 0 mark it, and goSave sends no colorId for it.
        idphotoColor.setVal("#f8f8f8");
        idphotoColor.setId((long) 0);
        idphotoColor.setCloudId((long) 0);
        listColorBtns = new ArrayList<>();
        int row = listIdphotoColors.size();
        // Five buttons fit across the screen: screen width minus 114dp of margins, divided by 5.
        colorSize = (int) (BaseApplication.width - DisplayUtils.dp2px(this, 114)) / 5;
        listIdphotoColors.add(0, idphotoColor);
        row++;
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(colorSize, colorSize);
        params1.setMargins((int) DisplayUtils.dp2px(this, 10), 0, 0, 0);
        for (int i = 0; i < row; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            // The last button gets an extra 16dp right margin. params1 is replaced rather than
            // changed because the earlier buttons share that object.
            if (i == row - 1) {
                params1 = new LinearLayout.LayoutParams(colorSize, colorSize);
                params1.setMargins((int) DisplayUtils.dp2px(this, 10), 0, (int) DisplayUtils.dp2px(this, 16), 0);
            }
            relativeLayout.setLayoutParams(params1);
            relativeLayout.setBackgroundResource(R.drawable.color_radis_bg);
            RadisBorderView radisBorderView = new RadisBorderView(this);
            radisBorderView.setLayoutParams(params2);
            radisBorderView.setBackgroundColor(Color.parseColor(listIdphotoColors.get(i).getVal()));
            radisBorderView.setRadis(5);
            relativeLayout.addView(radisBorderView);
            relativeLayout.setTag("color:" + i);
            relativeLayout.setOnClickListener(this);
            listColorBtns.add(relativeLayout);
            llColors.addView(relativeLayout);
        }
        // Colors start on the default entry.
        this.selectColorIndex = 0;
        setSelectColorBtn();
    }

    /**
     * Sizes the preview container and the image to fit within MaxWidth × MaxHeight, then shows
     * wCutBitmap.
     */
    private void setIdphoto() {
        if (this.wCutBitmap == null) {
            return;
        }
        RelativeLayout.LayoutParams params2 = null;
        RelativeLayout.LayoutParams params3 = null;
        // With no size or the whole-photo entry, fit the bitmap's own ratio. MaxWidth 1000 and an
        // 800×1200 bitmap give a height of 1500; with MaxHeight 1200 this becomes 1200 tall and
        // 800 wide.
        if (this.selectIndex <= 0) {
            int width = MaxWidth;
            int height = width * this.wCutBitmap.getHeight() / this.wCutBitmap.getWidth();
            if (height > MaxHeight) {
                height = MaxHeight;
                width = height * this.wCutBitmap.getWidth() / this.wCutBitmap.getHeight();
            }
            params2 = new RelativeLayout.LayoutParams(width, height);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params3 = new RelativeLayout.LayoutParams(width, height);
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            int width = MaxWidth;
            int height = MaxWidth * listIdphotos.get(selectIndex).getPHeight() / listIdphotos.get(selectIndex).getPWidth();
            if (height > MaxHeight) {
                height = MaxHeight;
                width = height * listIdphotos.get(selectIndex).getPWidth() / listIdphotos.get(selectIndex).getPHeight();
            }
            params2 = new RelativeLayout.LayoutParams(width, height);
            params2.addRule(RelativeLayout.CENTER_IN_PARENT);
            params3 = new RelativeLayout.LayoutParams(width, width * this.wCutBitmap.getHeight() / this.wCutBitmap.getWidth());
            params3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        }
        if (params2 != null) {
            rlIdphoto.setLayoutParams(params2);
        }
        if (params3 != null) {
            ivIdphoto.setLayoutParams(params3);
        }
        ivIdphoto.setImageBitmap(this.wCutBitmap);
    }

    /**
     * Builds one size button per preset plus the leading whole-photo entry, then sizes both strips
     * to fit them.
     */
    private void setInchLists(boolean isAll) {
        listIdphotos = daoManager.getIdphotoLists(!isAll, null);
        if (listIdphotos == null || listIdphotos.size() == 0) {
            return;
        }
        // Whole-photo entry with no size. Its pWidth/pHeight are not used for sizing, because each
        // size calculation checks selectIndex > 0 first.
        Idphoto idphoto = new Idphoto();
        idphoto.setName("原图");
        listIdphotos.add(0, idphoto);
        int row = listIdphotos.size();
        // Buttons are a quarter of MaxInchWidth wide with a 4:3 shape, e.g. 960 gives 240×180.
        int currWidth = MaxInchWidth / 4;
        int currHeight = currWidth * 3 / 4;
        int currMargin = (int) DisplayUtils.dp2px(this, 9);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(currWidth, currHeight);
        params1.setMargins(0, 0, currMargin, 0);
        RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params2.addRule(RelativeLayout.CENTER_IN_PARENT);
        listInchItemViews = new ArrayList<>();
        for (int i = 0; i < row; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackgroundResource(R.drawable.beauty_bg);
            // The last button gets a 17dp right margin. A new params object is used because the
            // earlier buttons share params1.
            if (i == row - 1) {
                params1 = new LinearLayout.LayoutParams(currWidth, currHeight);
                params1.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 17), 0);
            }
            relativeLayout.setLayoutParams(params1);
            InchItemView inchItemView = new InchItemView(this);
            inchItemView.setName(listIdphotos.get(i).getName());
            if (i > 0) {
                inchItemView.setDesc(listIdphotos.get(i).getPWidth() + "×" + listIdphotos.get(i).getPHeight() + "px");
            } else {
                inchItemView.setDesc("原照片大小");
            }
            inchItemView.setLayoutParams(params2);
            relativeLayout.addView(inchItemView);
            listInchItemViews.add(inchItemView);
            relativeLayout.setTag("inch:" + i);
            relativeLayout.setOnClickListener(this);
            llInchs.addView(relativeLayout);
        }
        // The back button is as tall as a size button plus 7dp. Both strips get the button height
        // plus 58dp, so switching between them keeps the layout height the same.
        int currMarginTop = (int) DisplayUtils.dp2px(this, 7);
        int currMarginWidth = (int) DisplayUtils.dp2px(this, 24);
        RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(currMarginWidth, currHeight + currMarginTop);
        rlBgBack.setLayoutParams(params3);
        currHeight += (int) DisplayUtils.dp2px(this, 58);
        params1 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, currHeight);
        llInch.setLayoutParams(params1);
        llColor.setLayoutParams(params1);
    }

    @Override
    public void setListener() {
        // Generated size and color buttons register their own listeners while they are built.
        tvReset.setOnClickListener(this);
        tvFill.setOnClickListener(this);
        rlBgBack.setOnClickListener(this);
    }

    @Override
    public void onBack() {
        if (selectIndex >= 0) {
            new XPopup.Builder(this)
                    .dismissOnBackPressed(false)
                    .dismissOnTouchOutside(false)
                    .autoDismiss(false)
                    .asConfirm("操作提醒", "您确定要放弃当前操作吗？", new OnConfirmListener() {
                        @Override
                        public void onConfirm() {
                            back();
                        }
                    }).show();
        } else {
            back();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Handles only the first back-key event, not auto-repeats.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Deletes PathConfig.photoPath and the four working folders on a background thread and
     * finishes at once without waiting. Errors during deletion are ignored.
     */
    private void back() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.photoPath)) FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingPath)) FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    if (FileUtils.isFolderExist(PathConfig.facePath)) FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) FileIdphotoUtils.deleteFile(new File(PathConfig.mattingOriginalPath), true);
                } catch (Exception e) {
                }
            }
        }).start();
        finish();
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean result) {
        if (result) {
            if (faces != null) {
                if (faces.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                } else {
                    // Serializing and writing the face run off the main thread, and segmentation
                    // is started from that same thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = faces.get(0);
                                // Any earlier file with the same name is removed before writing.
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", new Gson().toJson(face), false);
                                if (originalBitmap != null) {
                                    photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                                }
                            } catch (Exception e) {

                            }
                        }
                    }).start();
                }
            } else {
                handleScanFail(getString(R.string.no_face));
            }
        } else {
            sendFailMsg(getString(R.string.fail_face));
        }
    }

    /**
     * 处理扫描失败
     */
    private void handleScanFail(String desc) {
        isSave = false;
        handler.sendEmptyMessage(1002);
        new XPopup.Builder(this)
                .dismissOnBackPressed(false)
                .dismissOnTouchOutside(false)
                .autoDismiss(false)
                .asConfirm(null, desc, new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        back();
                    }
                }, true).show();
    }

    /**
     * 发送失败的消息
     */
    private void sendFailMsg(String msgStr) {
        isSave = false;
        handler.sendEmptyMessage(1002);
        msg = new Message();
        msg.what = 1001;
        msg.obj = msgStr;
        handler.sendMessageDelayed(msg, 50);
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation mlImageSegmentation, boolean result) {
        if (result) {
            if (mlImageSegmentation != null) {
                if (mlImageSegmentation.getForeground() != null) {
                    setMatting(mlImageSegmentation.getForeground());
                } else {
                    if (isMatting) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            } else {
                if (isMatting) {
                    sendFailMsg(getString(R.string.fail_matting));
                }
            }
        } else {
            if (isMatting) {
                sendFailMsg(getString(R.string.fail_matting));
            }
        }
    }

    /**
     * Stores the foreground and writes it as the session's cut-out PNG. If a selection is waiting,
     * it continues straight to cropping in the same way handleClick does.
     */
    private void setMatting(Bitmap foreground) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    originalMattingBitmap = foreground;
                    if (FileUtils.isFileExist(PathConfig.mattingOriginalPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingOriginalPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", originalMattingBitmap);
                    // With no selection waiting, the cut-out is only stored for later use.
                    if (isMatting) {
                        if (selectIndex > 0) {
                            if (face != null) {
                                photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPHeight() * 1f / (listIdphotos.get(selectIndex).getPWidth() * 1f), getString(R.string.watermark));
                            }
                        } else {
                            if (face != null) {
                                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                                onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
                            }
                        }
                    }
                } catch (Exception e) {
                    if (isMatting) {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                }
            }
        }).start();
    }

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int width, int height, int watermarkTop, int flag, boolean result) {
        if (result) {
            if (bitmap != null) {
                watermarkH = watermarkTop;
                if (wBitmap != null) {
                    wCutBitmap = wBitmap;
                } else {
                    // With no watermarked version, the preview shows a mutable copy of the plain
                    // crop.
                    wCutBitmap = bitmap.copy(bitmap.getConfig(), true);
                }
                cutBitmap = bitmap;
                // While a save is pending, the preview refresh is sent only after goSave below.
                if (!isSave) {
                    handler.sendEmptyMessage(MATTING_SUCCESS);
                }
                isMatting = false;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Old files for this session are removed first, so each path holds
                            // only the latest crop.
                            if (FileUtils.isFileExist(PathConfig.mattingPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingPath + idphotoName + ".png");
                            }
                            if (FileUtils.isFileExist(PathConfig.mattingWatermarkPath + idphotoName + ".png")) {
                                FileUtils.deleteFile(PathConfig.mattingWatermarkPath + idphotoName + ".png");
                            }
                            if (wBitmap != null) {
                                ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wBitmap);
                            }
                            ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bitmap);

                            // Set only after the writes finish. goSave checks it before leaving
                            // the screen.
                            isWriteSave = true;
                            if (isSave) {
                                // Posted to handler to run 400ms later. Because isWriteSave is now
                                // true, goSave takes the branch that opens the save screen.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSave = false;
                                        goSave();
                                        handler.sendEmptyMessage(MATTING_SUCCESS);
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
    public void onAppropriate(boolean result) {
        sendFailMsg(getString(R.string.appropriate_fail));
    }

    @Override
    public void onRightClick() {
        // Saving needs a chosen size, including the whole-photo entry.
        if (selectIndex < 0) {
            sendFailMsg("请选择抠图尺寸");
            return;
        }
        goSave();
    }

    /**
     * 保存跳转
     */
    private void goSave() {
        if (isWriteSave && cutBitmap != null) {
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            // The save screen gets the chosen entry's id, the source path, and the session name
            // that locates the written files.
            this.intent.putExtra("id", listIdphotos.get(selectIndex).getId());
            this.intent.putExtra("photoPath", photoPath);
            this.intent.putExtra("idphotoName", idphotoName);
            // colorId is sent only for a real color; the default at index 0 is left out.
            if (selectColorIndex > 0) {
                this.intent.putExtra("colorId", listIdphotoColors.get(selectColorIndex).getId());
            }
            this.intent.putExtra("type", 2);
            Jump(intent);
            // The loading view is dismissed 3 seconds later instead of at once.
            handler.sendEmptyMessageDelayed(1002, 3000);
        } else {
            isSave = true;
            showLoadingTitle("保存中...");
            isWriteSave = false;
            isMatting = true;
            // Same stage order as handleClick: face, then segmentation, then crop.
            if (face == null) {
                photoProcessing.analyzerFace(originalBitmap);
                return;
            }
            if (originalMattingBitmap == null) {
                photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                return;
            }
            if (selectIndex > 0) {
                photoProcessing.cropPeople(originalMattingBitmap, face, listIdphotos.get(selectIndex).getPHeight() * 1f / (listIdphotos.get(selectIndex).getPWidth() * 1f), getString(R.string.watermark));
            } else {
                watermarkH = (int) (originalMattingBitmap.getHeight() - face.getCoordinatePoint().y - face.getHeight());
                onPeopleCrop(originalMattingBitmap, ImageUtils.toWatermark(originalMattingBitmap, getString(R.string.watermark), watermarkH), originalMattingBitmap.getWidth(), originalMattingBitmap.getHeight(), watermarkH, 0, true);
            }
        }
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        if (response.body() instanceof IdphotoColorListsBean) {
            msg.what = 1;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread that builds the activity. Background threads here post UI
     * work through it.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 1://获取证件照颜色列表
                    idphotoColorListsBean = (IdphotoColorListsBean) msg.obj;
                    // A non-zero state code or missing data is ignored. Saved data is read back
                    // through getColorLists, which then builds the buttons.
                    if (idphotoColorListsBean == null || idphotoColorListsBean.getStateCode() != 0 || idphotoColorListsBean.getData() == null) {
                        return;
                    }
                    daoManager.setIdphotoColorData(idphotoColorListsBean.getData());
                    getColorLists();
                    break;
                case 1002:
                    titleDisMiss();
                    break;
                case 1001:
                    ToastUtils.show(IdphotoMattingActivity.this, msg.obj.toString());
                    break;
                // A finished crop: dismiss loading and redraw the preview with wCutBitmap.
                case MATTING_SUCCESS:
                    titleDisMiss();
                    setIdphoto();
                    break;
            }
        }
    };
}
