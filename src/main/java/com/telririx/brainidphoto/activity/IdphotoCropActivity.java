/*
 * Runs an ID-photo cropping screen: it loads one photo, lists the stored photo sizes as tappable
 * tiles, and builds a cropped, optionally flipped and watermarked picture for the chosen size.
 * Face analysis starts as soon as the photo loads, and the detected face is kept for every later
 * crop. The analyzerFace and cropBitmap calls return nothing here, so the activity acts on their
 * results only in the OnFaceListener callbacks onFaceAnalyzer and onPeopleCrop. Those callbacks,
 * plus background threads that write PNG and JSON files under per-session folders, report back to
 * the UI through a Handler using message codes. The flags isAnalyCrop, isSave and isWriteSave
 * connect the steps: a crop waiting for a face, a save waiting for a crop, and crop files already
 * on disk.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.ImageViewTarget;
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
import com.telririx.brainidphoto.utils.FileIdphotoUtils;
import com.telririx.brainidphoto.view.InchItemView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.listener.OnFlipListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 证件照裁剪
 */
public class IdphotoCropActivity extends IdphotoBaseActivity implements OnFaceListener {

    /**
     * Handler message code meaning a crop result is ready; it is kept apart from the 1001 toast
     * code and the 1002 dismiss-loading code.
     */
    private static final int CROP_SUCCESS = 20001;
    private String photoPath;
    private TextView tvReset, tvFlip;
    private LinearLayout llInchs;
    private ImageView ivIdphoto;
    /**
     * wCutBitmap is the picture currently shown, cutBitmap is the last crop without a watermark,
     * and originalBitmap is the photo as loaded, from which every crop and flip starts.
     */
    private Bitmap wCutBitmap, cutBitmap, originalBitmap;
    private String idphotoName;
    private DaoManager daoManager;
    /**
     * listIdphotos and listInchItemViews are parallel lists: the tile tagged "inch:i" belongs to
     * entry i of both, and selectIndex indexes both.
     */
    private List<Idphoto> listIdphotos;
    private List<InchItemView> listInchItemViews;
    /**
     * A value of -1 means no size has been chosen; onBack, onRightClick and goFlip test for this.
     */
    private int selectIndex = -1;
    /**
     * Width of the size strip, from which each tile's width and height are derived in
     * setInchLists.
     */
    private int MaxInchWidth;
    private int MaxHeight;
    private MLFace face;
    private int MaxWidth;//照片最大尺寸
    private PhotoProcessing photoProcessing;
    /**
     * Set when a crop has to wait for face analysis, so that onFaceAnalyzer continues with the
     * crop and the display refresh is delayed 300 ms.
     */
    private boolean isAnalyCrop = false;
    private boolean isFlip = false;
    /**
     * Set only after onPeopleCrop has written the crop files; any new crop request clears it, so
     * goSave regenerates the files instead of passing on stale ones.
     */
    private boolean isWriteSave = false;
    /**
     * Set while a save waits for a crop; it keeps onPeopleCrop from refreshing the display and
     * makes it call goSave again once the files exist.
     */
    private boolean isSave = false;
    private View viewSelect;
    /**
     * One Message field is reused, but each send creates a new Message, because a Message that has
     * already been queued cannot be sent again.
     */
    private Message msg;//消息载体
    /**
     * Height reported by the last crop; setMatting uses it so the watermark on the segmented image
     * matches.
     */
    private int watermarkH;//水印高度

    //Handlers
    private Handler handler = new Handler(Looper.myLooper()) {
        // Runs on the looper of the thread that builds the activity, so background threads can
        // hand UI work to it safely.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1001://错误信息
                    ToastUtils.show(IdphotoCropActivity.this, message.obj.toString());
                    break;
                case 1002://关闭加载提示
                    titleDisMiss();
                    break;
                // Clears the pending-analysis flag before the refresh so a later crop is not
                // delayed by a stale flag.
                case CROP_SUCCESS: //裁剪成功
                    isAnalyCrop = false;
                    titleDisMiss();
                    setIdphoto();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Although default is written first, Java still tests the two case labels before it;
            // any other clicked view, such as a size tile, goes to handleClick.
            default:
                handleClick(v);
                break;
            // Reset drops the size choice and flip and shows the original photo again; the
            // detected face is kept, so choosing a size afterwards crops without analyzing again.
            case R.id.tvReset://重置
                tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
                tvReset.setEnabled(false);
                if (selectIndex >= 0) {
                    listInchItemViews.get(selectIndex).recoveryColor();
                }
                if (viewSelect != null)
                    viewSelect.setBackgroundResource(R.drawable.beauty_bg);

                selectIndex = -1;
                cutBitmap = null;
                isFlip = false;
                wCutBitmap = originalBitmap;//用于直接显示的图
                setIdphoto();
                break;
            case R.id.tvFlip://翻转
                goFlip();
                break;
        }
    }

    /**
     * 进行翻转
     */
    private void goFlip() {
        if (originalBitmap == null) {
            return;
        }
        // The flip state is toggled first so that whichever path follows uses the new orientation.
        isFlip = !isFlip;
        // With a size chosen, the flip is applied by cropping again from the original; without
        // one, only the full photo shown on screen is flipped.
        if (selectIndex >= 0) {
            if (face != null) {
                isAnalyCrop = false;
                isWriteSave = false;
                photoProcessing.cropBitmap(originalBitmap, face,
                        listIdphotos.get(selectIndex).getPWidth(),
                        listIdphotos.get(selectIndex).getPHeight()
                        , getString(R.string.watermark), isFlip);
            } else {
                showLoadingTitle("制作中...");
                isAnalyCrop = true;
                photoProcessing.analyzerFace(originalBitmap);
            }
        } else {
            tvReset.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
            tvReset.setEnabled(true);

            if (isFlip) {
                photoProcessing.flipBitmap(originalBitmap, new OnFlipListener() {
                    @Override
                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            IdphotoCropActivity.this.wCutBitmap = bitmap;
                            setIdphoto();
                        } else {
                            sendFailMsg(getString(R.string.fail_matting));
                        }
                    }

                    @Override
                    public void onFail() {
                        sendFailMsg(getString(R.string.fail_matting));
                    }
                });
            } else {
                // Flipping back needs no processing; the unflipped original is shown again.
                wCutBitmap = originalBitmap;
                setIdphoto();
            }
        }
    }

    /**
     * 处理view的点击事件
     *
     * @param v
     */
    private void handleClick(View v) {
        if (v == null) {
            return;
        }
        Object obj = v.getTag();
        if (StringUtils.isEmpty(obj.toString()))
            return;
        // Tile tags come from setInchLists in the form "inch:i"; for example "inch:3" splits into
        // "inch" and "3" and selects entry 3. Tags that split into any other number of parts are
        // ignored.
        String[] datas = obj.toString().split(":");
        if (datas == null || datas.length != 2) {
            return;
        }
        switch (datas[0]) {
            case "inch"://尺寸
                // The highlight is removed from the previous tile, both its text color and
                // background, before the new tile is marked.
                if (selectIndex >= 0) {
                    listInchItemViews.get(selectIndex).recoveryColor();
                }
                if (viewSelect != null)
                    viewSelect.setBackgroundResource(R.drawable.beauty_bg);
                selectIndex = Integer.valueOf(datas[1]);
                v.setBackgroundResource(R.drawable.inch_select_bg);
                listInchItemViews.get(selectIndex).setColor(ContextCompat.getColor(this, R.color.theme_blue));
                viewSelect = v;
                tvReset.setTextColor(ContextCompat.getColor(this, R.color.theme_black));
                tvReset.setEnabled(true);
                // Before the photo has loaded, only the selection is recorded; the crop then
                // happens when a save is requested.
                if (originalBitmap != null) {
                    isWriteSave = false;
                    if (face != null) {
                        isAnalyCrop = false;
                        photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(),
                                listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
                    } else {
                        showLoadingTitle("制作中...");
                        isAnalyCrop = true;
                        photoProcessing.analyzerFace(originalBitmap);
                    }
                }
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_crop);
    }

    @Override
    public void initViews() {
        super.initViews();
        llInchs = findViewById(R.id.llInchs);
        tvReset = findViewById(R.id.tvReset);
        tvFlip = findViewById(R.id.tvFlip);
        ivIdphoto = findViewById(R.id.ivIdphoto);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.idphoto_crop));
        setRightBtn(getString(R.string.idphoto_save));
        photoPath = getIntent().getStringExtra("photoPath");
        daoManager = DaoManager.getInstance(this);
        // Size-strip width is the screen width minus 64 dp, and the largest photo width is the
        // screen width minus 32 dp.
        MaxInchWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 64);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(this, 32);
        // MaxInchWidth*3/16 equals the tile height set in setInchLists. The rest is a share of the
        // screen width plus 205 dp. For example, at a 1080x2340 screen with 3x density: 2340 - 166
        // - 253 - 615 = 1306 px.
        MaxHeight = BaseApplication.height - MaxInchWidth * 3 / 16 - BaseApplication.width * 264 / 1125 -
                (int) DisplayUtils.dp2px(this, 205);
        photoProcessing = PhotoProcessing.getInstance(this);

        tvReset.setTextColor(ContextCompat.getColor(this, R.color.colorBBB));
        tvReset.setEnabled(false);
        // Paths must be set before anything loads, because face JSON and crop PNGs are written to
        // these folders.
        setPhotoPath();
    }

    /**
     * 设置文件保存路径
     */
    private void setPhotoPath() {
        // A new key per screen names every file this screen writes, so repeated writes replace the
        // same files.
        idphotoName = KeyUtils.getKey();
        // These are shared static paths; back() deletes these same folders when the screen closes.
        PathConfig.mattingPath = BaseApplication.AppPath + "/matting/idphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
            FileUtils.makeFolders(PathConfig.mattingPath);
        }
        PathConfig.mattingWatermarkPath = BaseApplication.AppPath + "/matting/widphoto/";
        if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
        }
        PathConfig.facePath = BaseApplication.AppPath + "/matting/face/";
        if (!FileUtils.isFolderExist(PathConfig.facePath)) {
            FileUtils.makeFolders(PathConfig.facePath);
        }
        PathConfig.mattingCropPath = BaseApplication.AppPath + "/matting/crop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropPath);
        }
        PathConfig.mattingCropWatermarkPath = BaseApplication.AppPath + "/matting/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
            FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
        }
    }

    @Override
    public void setDatas() {
        // The size tiles are built before the photo loads, so a size can be chosen while decoding
        // is still running.
        setInchLists(false);
        loadIdphoto(photoPath);
    }

    /**
     * 加载本地照片
     *
     * @param path
     */
    private void loadIdphoto(String path) {
        // An empty or missing path returns silently, which leaves the preview blank and
        // originalBitmap null.
        if (StringUtils.isEmpty(path) || !FileUtils.isFileExist(path)) {
            return;
        }
        // Both Glide caches are skipped, so the file is decoded fresh each time rather than taken
        // from an earlier load.
        Glide.with(this).asBitmap().skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .load(path).into(new ImageViewTarget<Bitmap>(ivIdphoto) {
                    @Override
                    public void onLoadStarted(Drawable placeholder) {
                        super.onLoadStarted(placeholder);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        super.onLoadFailed(errorDrawable);
                        msg = new Message();
                        msg.what = 1001;
                        msg.obj = "照片已损坏!";
                        // The toast is queued 50 ms later, the same way sendFailMsg queues it.
                        handler.sendMessageDelayed(msg, 50);
                    }

                    @Override
                    protected void setResource(Bitmap resource) {
                        if (resource != null) {
                            originalBitmap = resource;
                            //人脸识别
                            photoProcessing.analyzerFace(originalBitmap);//传的原始
                            wCutBitmap = resource;
                            setIdphoto();
                        }
                    }
                });
    }

    /**
     * 加载照片，自适应
     */
    private void setIdphoto() {
        if (wCutBitmap == null) {
            return;
        }
        // Fits the picture inside MaxWidth x MaxHeight while keeping its aspect ratio. For
        // example, 600x800 at MaxWidth 1016 gives height 1354; above a MaxHeight of 1306 it
        // becomes 1306 x 979, using integer division.
        int newW = MaxWidth;
        int newH = wCutBitmap.getHeight() * newW / wCutBitmap.getWidth();
        if (newH > MaxHeight) {
            newH = MaxHeight;
            newW = wCutBitmap.getWidth() * newH / wCutBitmap.getHeight();
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(newW, newH);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        ivIdphoto.setLayoutParams(layoutParams);
        ivIdphoto.setImageBitmap(wCutBitmap);
    }

    private void setInchLists(boolean isAll) {
        // The argument passed is the inverse of isAll; this screen always passes false.
        listIdphotos = daoManager.getIdphotoLists(!isAll, null);
        if (listIdphotos == null || listIdphotos.size() == 0) {
            return;
        }
        int items = listIdphotos.size();
        // Four tiles fit across the strip width at a 4:3 ratio; for example, 888 px gives 222x166
        // tiles.
        int w = MaxInchWidth / 4;
        int h = w * 3 / 4;
        int gap = (int) DisplayUtils.dp2px(this, 9);
        // All tiles except the last share this params object, with a 9 dp right gap; the last tile
        // gets its own params with a 17 dp end margin.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
        layoutParams.setMargins(0, 0, gap, 0);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        listInchItemViews = new ArrayList<>();
        for (int i = 0; i < items; i++) {
            RelativeLayout relativeLayout = new RelativeLayout(this);
            relativeLayout.setBackgroundResource(R.drawable.beauty_bg);//默认
            if (i == items - 1) {
                layoutParams = new LinearLayout.LayoutParams(w, h);
                layoutParams.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 17), 0);
            }
            relativeLayout.setLayoutParams(layoutParams);

            InchItemView itemView = new InchItemView(this);
            itemView.setName(listIdphotos.get(i).getName());
            itemView.setDesc(listIdphotos.get(i).getPWidth() + "×" +
                    listIdphotos.get(i).getPHeight() + "px");
            itemView.setLayoutParams(params);
            relativeLayout.addView(itemView);
            listInchItemViews.add(itemView);
            // The index in the tag ties this tile back to listIdphotos and listInchItemViews in
            // handleClick.
            relativeLayout.setTag("inch:" + i);
            relativeLayout.setOnClickListener(this);
            llInchs.addView(relativeLayout);
        }
    }

    @Override
    public void setListener() {
        tvReset.setOnClickListener(this);
        tvFlip.setOnClickListener(this);
    }

    @Override
    public void onRightClick() {
        // Saving needs a chosen size, because goSave reads the dimensions and id from listIdphotos
        // at selectIndex.
        if (selectIndex < 0) {
            sendFailMsg("请选择裁剪尺寸");
            return;
        }
        goSave();
    }

    /**
     * 保存
     */
    private void goSave() {
        // The files from the current crop are already on disk, so the next screen is opened with
        // the size id, the source path and the file key; the loading title is dismissed 3 s later.
        if (isWriteSave && cutBitmap != null) {
            intent = new Intent(this, IdphotoSavePrintActivity.class);
            intent.putExtra("id", listIdphotos.get(selectIndex).getId());
            intent.putExtra("photoPath", photoPath);
            intent.putExtra("idphotoName", idphotoName);
            intent.putExtra("type", 1);
            Jump(intent);
            handler.sendEmptyMessageDelayed(1002, 3000);
        } else {
            // Otherwise a crop is started with isSave set; onPeopleCrop writes the files, sets
            // isWriteSave, and calls goSave again, which then takes the first branch.
            isSave = true;
            showLoadingTitle("保存中...");
            isWriteSave = false;
            if (face != null) {
                isAnalyCrop = false;
                photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(),
                        listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
            } else {
                isAnalyCrop = true;
                photoProcessing.analyzerFace(originalBitmap);
            }
        }
    }

    @Override
    public void onBack() {
        // A confirmation is shown only once a size has been chosen; otherwise the screen closes
        // straight away.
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
        // Repeated key events from holding the button are passed on, so only the first press opens
        // the dialog or closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            onBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 退出
     */
    private void back() {
        // The session folders are deleted on a background thread while the activity finishes at
        // once; errors during deletion are ignored.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    FileIdphotoUtils.deleteFile(new File(PathConfig.photoPath), true);
                    FileIdphotoUtils.deleteFile(new File(PathConfig.mattingPath), true);
                    FileIdphotoUtils.deleteFile(new File(PathConfig.mattingWatermarkPath), true);
                    FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropPath), true);
                    FileIdphotoUtils.deleteFile(new File(PathConfig.mattingCropWatermarkPath), true);
                    FileIdphotoUtils.deleteFile(new File(PathConfig.facePath), true);
                } catch (Exception e) {
                }
            }
        }).start();
        finish();
    }

    /**
     * 提示okDialog
     *
     * @param data
     */
    private void handleScanFail(String data) {
        // Dismisses any loading title and cancels a pending save; confirming the dialog leaves the
        // screen, because the photo cannot be used.
        handler.sendEmptyMessage(1002);
        isSave = false;
        new XPopup.Builder(this).dismissOnBackPressed(false)
                .dismissOnTouchOutside(false).autoDismiss(false)
                .asConfirm(null, data, new OnConfirmListener() {
                    public void onConfirm() {
                        back();
                    }
                }, true)
                .show();
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess) {
        if (isSuccess) {
            if (faces != null) {
                // More than one face and no face at all each end in a dialog; an analysis failure
                // only shows a toast, so the user can try again.
                if (faces.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The face is stored and written as JSON on a background thread,
                                // and any earlier JSON for this session is replaced.
                                face = faces.get(0);
                                if (FileUtils.isFileExist(PathConfig.facePath + idphotoName + ".json")) {
                                    FileUtils.deleteFile(PathConfig.facePath + idphotoName + ".json");
                                }
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json",
                                        new Gson().toJson(face), false);
                                // The crop continues only when it was waiting for analysis and a
                                // size is chosen; the analysis started at load time only stores
                                // the face.
                                if (isAnalyCrop) {
                                    if (selectIndex >= 0) {
                                        isWriteSave = false;
                                        photoProcessing.cropBitmap(originalBitmap, face, listIdphotos.get(selectIndex).getPWidth(),
                                                listIdphotos.get(selectIndex).getPHeight(), getString(R.string.watermark), isFlip);
                                    }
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
     * 发送失败消息
     *
     * @param msgContent
     */
    private void sendFailMsg(String msgContent) {
        // Dismisses the loading title at once and clears isSave so the next save starts over; the
        // toast text follows 50 ms later.
        handler.sendEmptyMessage(1002);
        isSave = false;
        msg = new Message();
        msg.what = 1001;
        msg.obj = msgContent;
        handler.sendMessageDelayed(msg, 50);
    }


    @Override
    public void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess) {
        // Results that failed or have no foreground are ignored without telling the user.
        if (isSuccess && segmentation != null && segmentation.getForeground() != null) {
            setMatting(segmentation.getForeground());
        }
    }

    /**
     * 保存抠图结果
     *
     * @param foreground
     */
    private void setMatting(Bitmap foreground) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The segmented foreground is written as a plain PNG and, when toWatermark
                    // returns a bitmap, as a watermarked PNG, both named with the session key.
                    if (FileUtils.isFileExist(PathConfig.mattingCropPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropPath + idphotoName + ".png");
                    }
                    ImageUtils.writeFile(PathConfig.mattingCropPath + idphotoName + ".png", foreground);
                    //水印
                    if (FileUtils.isFileExist(PathConfig.mattingCropWatermarkPath + idphotoName + ".png")) {
                        FileUtils.deleteFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png");
                    }
                    Bitmap bitmap = ImageUtils.toWatermark(foreground, getString(R.string.watermark), watermarkH);
                    if (bitmap != null)
                        ImageUtils.writeFile(PathConfig.mattingCropWatermarkPath + idphotoName + ".png", bitmap);
                } catch (Exception e) {
                }
            }
        }).start();
    }

    @Override
    public void onPeopleCrop(Bitmap resultBitmap, Bitmap wResultBitmap, int width, int height, int watermarkHeight, int flag, boolean isSuccess) {
        if (isSuccess) {
            if (resultBitmap != null) {
                watermarkH = watermarkHeight;
                // When no watermarked bitmap comes back, a mutable copy of the plain crop is shown
                // instead, so later changes to the displayed bitmap leave cutBitmap unchanged.
                wCutBitmap = wResultBitmap != null ? wResultBitmap : resultBitmap.copy(resultBitmap.getConfig(), true);
                cutBitmap = resultBitmap;
                // During a save the display refresh is held back until the files are written; a
                // crop that waited for analysis is shown after 300 ms.
                if (!isSave) {
                    if (isAnalyCrop) {
                        handler.sendEmptyMessageDelayed(CROP_SUCCESS, 300);
                    } else {
                        handler.sendEmptyMessage(CROP_SUCCESS);
                    }
                }
                //保存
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
                            if (wResultBitmap != null) {
                                ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wResultBitmap);
                            }
                            // The plain crop is written, then segmentation is started on it, and
                            // only after that is isWriteSave set, so goSave never sees the flag
                            // before the files exist.
                            ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", resultBitmap);
                            photoProcessing.mattingPeople(resultBitmap);
                            isWriteSave = true;
                            if (isSave) {
                                // Goes back to the handler's thread after 400 ms; goSave now opens
                                // the next screen because isWriteSave is true and cutBitmap is
                                // set, and the display is refreshed with the new crop.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        isSave = false;
                                        goSave();
                                        handler.sendEmptyMessage(CROP_SUCCESS);
                                    }
                                }, 400);
                            }
                        } catch (Exception e) {
                            // A write failure clears isSave and reports it through the handler, so
                            // a pending save is dropped.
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
        // Every call shows the appropriate_fail toast, whatever isSuccess holds.
        sendFailMsg(getString(R.string.appropriate_fail));
    }
}
