/*
 * Shows a finished ID photo in a frame that fits the screen and builds its print sheets on a
 * background thread. One sheet is watermarked and one is plain, and both are written as PNGs to
 * the inch folders in PathConfig. initDatas reads the photo, print and colour records named by the
 * intent ids and creates the working folders. setDatas shows the preview, which queues an
 * automatic sheet build one second later. Save and print need both sheets on disk for typeset
 * photos; if either is missing, they show a loader and queue a build, and the worker resumes the
 * action through a handler message. Backing out deletes the beauty and inch folders on a separate
 * thread.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.longtu.base.util.FileUtils;
import com.lxj.xpopup.util.XPopupUtils;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.utils.FileIdphotoUtils;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class IdphotoSavePrintActivity extends BaseActivity {

    /**
     * Idphoto record id from the intent; 0 (the default when the extra is absent) leaves idphoto
     * and idphotoPrint null.
     */
    private long id;
    private long colorId;
    private String photoPath;
    /**
     * Bounds in pixels for the preview frame, computed once in initDatas; setIdphoto scales the
     * photo to fit inside both.
     */
    private int MaxHeight, MaxWidth;
    private DaoManager daoManager;
    private int type;
    private String idphotoName, wphotoPath, bphotoPath;
    private TextView tvBackEdit, tvSave, tvPrint;
    private LinearLayout llPrint, llSave;
    /**
     * Set to true by the generation worker after it has tried to write both sheets, and read on
     * the UI thread. goGenerateInch's parameter of the same name shadows it, so the worker reaches
     * it as IdphotoSavePrintActivity.this.isSave.
     */
    private boolean isSave = false;
    private ImageView ivIdphoto;
    private RelativeLayout rlIdPhoto;
    private View viewStatus;
    private Idphoto idphoto;
    private IdphotoPrint idphotoPrint;
    private IdphotoColor idphotoColor;
    /**
     * Bitmap last shown in the preview and the source of the watermarked sheet; while it is null,
     * goGenerateInch only closes the loader.
     */
    private Bitmap wBitmap;
    //排版图依次在一个线程生成，空闲时线程退出
    private final ExecutorService generateExecutor = new ThreadPoolExecutor(0, 1, 1, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());

    /**
     * SAVE_PHOTO and PRINT_PHOTO resume an action after its sheets are built; EPPHOTO re-enables
     * both actions after a jump.
     */
    private static final int SAVE_PHOTO = 20001, EPPHOTO = 20002, PRINT_PHOTO = 20003;
    /**
     * Bound to the looper of the thread that constructs the activity, so messages the worker
     * thread sends are handled there, where views and Intents are used.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SAVE_PHOTO:
                    titleDisMiss();
                    goSavePhoto();
                    break;
                case PRINT_PHOTO:
                    titleDisMiss();
                    goPrintPhoto();
                    break;
                case EPPHOTO:
                    // Arrives 1000 ms after a jump and clears both re-entry guards, so taps
                    // between the jump and this message are ignored and a user who returns can
                    // save or print again.
                    isPphoto = false;
                    isEphoto = false;
                    break;
                case 1002://关闭加载框
                    titleDisMiss();
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvBackEdit:
                back();
                break;
            case R.id.llSave:
                goSavePhoto();
                break;
            case R.id.llPrint:
                goPrintPhoto();
                break;
        }
    }

    /**
     * 去打印照片
     */
    private boolean isPphoto = false;

    /**
     * Prints only typeset photos with a print spec. If both sheet files exist and isSave is set,
     * it opens the print screen after 100 ms. Otherwise it queues a build with type 2; the worker
     * then sends PRINT_PHOTO, which calls this method again once the files are present.
     */
    private void goPrintPhoto() {
        // Stops when typesetting is 0 or no print spec id is set; unlike goSavePhoto, this also
        // dereferences idphoto without a null check.
        if (idphoto.getTypesetting() == 0 || idphoto.getPId() <= 0) return;
        if (isPphoto) return;
        // The file checks are needed as well as the flag because the worker sets isSave even when
        // a sheet could not be produced.
        if (isSave && FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png") && FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
            isPphoto = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    intent = new Intent(IdphotoSavePrintActivity.this, IdphotoPrintActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("colorId", colorId);
                    intent.putExtra("type", type);
                    intent.putExtra("idphotoName", idphotoName);
                    intent.putExtra("photoPath", photoPath);
                    Jump(intent);
                }
            }, 100);
            // Counts from the same moment as the 100 ms jump, so the guard stays set for about 900
            // ms after the print screen is started.
            handler.sendEmptyMessageDelayed(EPPHOTO, 1000);
        } else {
            showLoadingTitle("");
            goGenerateInch(true, 2);
        }
    }

    /**
     * 去保存照片
     */
    private boolean isEphoto = false;

    /**
     * Same flow as goPrintPhoto, with type 1 and SAVE_PHOTO. The difference is that a null
     * idphoto, or a typesetting value other than 1, goes straight to the save screen without
     * sheets.
     */
    private void goSavePhoto() {
        if (isEphoto) return;
        if (idphoto != null && idphoto.getTypesetting() == 1 && idphoto.getPId() > 0) {
            // Any missing piece (flag or either file) triggers a full rebuild of both sheets
            // before the save screen opens.
            if (!isSave || !FileUtils.isFileExist(PathConfig.mattingInchWatermarkPath + idphotoName + ".png") || !FileUtils.isFileExist(PathConfig.mattingInchPath + idphotoName + ".png")) {
                showLoadingTitle("");
                goGenerateInch(true, 1);
                return;
            }
        }
        isEphoto = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                intent = new Intent(IdphotoSavePrintActivity.this, IdphotoSaveActivity.class);
                intent.putExtra("id", id);
                intent.putExtra("colorId", colorId);
                intent.putExtra("type", type);
                intent.putExtra("idphotoName", idphotoName);
                Jump(intent);
            }
        }, 100);
        handler.sendEmptyMessageDelayed(EPPHOTO, 1000);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_save_print);
    }

    @Override
    public void initViews() {
        tvBackEdit = findViewById(R.id.tvBackEdit);
        llPrint = findViewById(R.id.llPrint);
        llSave = findViewById(R.id.llSave);
        viewStatus = findViewById(R.id.viewStatus);
        ivIdphoto = findViewById(R.id.ivIdphoto);
        rlIdPhoto = findViewById(R.id.rlIdPhoto);
        tvSave = findViewById(R.id.tvSave);
        tvPrint = findViewById(R.id.tvPrint);
    }

    @Override
    public void initDatas() {
        // Missing extras give 0 for the ids and type, and null for the path and name.
        id = getIntent().getLongExtra("id", 0);
        colorId = getIntent().getLongExtra("colorId", 0);
        photoPath = getIntent().getStringExtra("photoPath");
        idphotoName = getIntent().getStringExtra("idphotoName");
        type = getIntent().getIntExtra("type", 0);
        daoManager = DaoManager.getInstance(IdphotoSavePrintActivity.this);
        // Leaves the status bar plus 275 dp of height, and 70 dp of width, for the rest of the
        // layout. For example, a 1080 px wide screen at density 3 gives MaxWidth 1080 - 210 = 870.
        MaxHeight = BaseApplication.height - XPopupUtils.getStatusBarHeight() - (int) DisplayUtils.dp2px(IdphotoSavePrintActivity.this, 275);
        MaxWidth = BaseApplication.width - (int) DisplayUtils.dp2px(IdphotoSavePrintActivity.this, 70);
        if (id > 0) {
            idphoto = daoManager.getIdphoto(id);
            // The print spec is looked up by the photo's PId; it stays null when the photo record
            // is missing, and generation then only closes the loader.
            if (idphoto != null)
                idphotoPrint = daoManager.getIdphotoPrintByCloudID(idphoto.getPId());
        }
        if (colorId > 0) {
            idphotoColor = daoManager.getIdphotoColor(colorId);
        }
        // Must run before setIdPhoto and any generation, because those read the static PathConfig
        // folders it assigns.
        setPhotoPath();
    }

    /**
     * Points each PathConfig folder under BaseApplication.AppPath and creates it if absent. The
     * fields are static, so the new values are seen by every class that reads PathConfig.
     */
    private void setPhotoPath() {
        PathConfig.mattingInchPath = BaseApplication.AppPath + "/matting/inch/";
        if (!FileUtils.isFolderExist(PathConfig.mattingInchPath))
            FileUtils.makeFolders(PathConfig.mattingInchPath);
        PathConfig.mattingInchWatermarkPath = BaseApplication.AppPath + "/matting/winch/";
        if (!FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath))
            FileUtils.makeFolders(PathConfig.mattingInchWatermarkPath);

        PathConfig.orderOriginalPath = BaseApplication.AppPath + "/order/origi/";
        if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath))
            FileUtils.makeFolders(PathConfig.orderOriginalPath);

        PathConfig.orderCutPath = BaseApplication.AppPath + "/order/cut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutPath))
            FileUtils.makeFolders(PathConfig.orderCutPath);
        PathConfig.orderCutWatermarkPath = BaseApplication.AppPath + "/order/wcut/";
        if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath))
            FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);

        PathConfig.orderCCutPath = BaseApplication.AppPath + "/order/crop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutPath))
            FileUtils.makeFolders(PathConfig.orderCCutPath);
        PathConfig.orderCCutWatermarkPath = BaseApplication.AppPath + "/order/wcrop/";
        if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath))
            FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);

        PathConfig.orderPhotoPath = BaseApplication.AppPath + "/order/photo/";
        if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath))
            FileUtils.makeFolders(PathConfig.orderPhotoPath);
        PathConfig.orderWatermarkPhotoPath = BaseApplication.AppPath + "/order/wphoto/";
        if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath))
            FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);

        PathConfig.mattingBeautyPath = BaseApplication.AppPath + "/matting/beauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath))
            FileUtils.makeFolders(PathConfig.mattingBeautyPath);
        PathConfig.mattingBeautyWatermarkPath = BaseApplication.AppPath + "/matting/wbeauty/";
        if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath))
            FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
    }

    @Override
    public void setDatas() {
        setStatusHeight(viewStatus);
        setFakeBoldText(tvBackEdit);
        setFakeBoldText(tvSave);
        setFakeBoldText(tvPrint);
        setIdPhoto();
    }

    private void setIdPhoto() {
        // The print row stays visible only when a photo record exists and its isPrint value is not
        // 0.
        llPrint.setVisibility(View.VISIBLE);
        if (idphoto != null) {
            if (idphoto.getIsPrint() == 0)
                llPrint.setVisibility(View.GONE);
        } else
            llPrint.setVisibility(View.GONE);
        // Prefers the beauty image when its file exists and otherwise falls back to the plain
        // matting image. The watermarked path feeds the preview and the watermarked sheet;
        // bphotoPath feeds the plain sheet.
        wphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png") ? PathConfig.mattingBeautyWatermarkPath + idphotoName + ".png" : PathConfig.mattingWatermarkPath + idphotoName + ".png";
        bphotoPath = FileUtils.isFileExist(PathConfig.mattingBeautyPath + idphotoName + ".png") ? PathConfig.mattingBeautyPath + idphotoName + ".png" : PathConfig.mattingPath + idphotoName + ".png";
        loadPhoto();
    }

    /**
     * Decodes the file at once so the preview appears without delay, then reloads it through Glide
     * after 500 ms with memory and disk caches skipped, so the current file contents are read.
     * Each load calls setIdphoto, and so queues its own automatic build; a later automatic build
     * returns early once isSave is set. If the file is missing, nothing is shown and wBitmap stays
     * null.
     */
    private void loadPhoto() {
        if (FileUtils.isFileExist(wphotoPath)) {
            Bitmap bitmap = BitmapFactory.decodeFile(wphotoPath);
            if (bitmap != null)
                setIdphoto(bitmap);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Glide.with(IdphotoSavePrintActivity.this).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).load(wphotoPath).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            if (resource != null)
                                setIdphoto(resource);
                        }
                    });
                }
            }, 500);
        }
    }

    private void setIdphoto(Bitmap bitmap) {
        if (bitmap == null) return;
        int width = MaxWidth, height;
        if (idphoto != null) {
            // Fits the record's aspect ratio to MaxWidth first and then to MaxHeight, using
            // integer division, so PWidth and PHeight must be nonzero. For example, with MaxWidth
            // 870, MaxHeight 1000, PWidth 295 and PHeight 413: height = 413*870/295 = 1218, which
            // exceeds 1000, so height becomes 1000 and width = 295*1000/413 = 714.
            height = idphoto.getPHeight() * width / idphoto.getPWidth();
            if (height > MaxHeight) {
                height = MaxHeight;
                width = idphoto.getPWidth() * height / idphoto.getPHeight();
            }
        } else {
            height = bitmap.getHeight() * width / bitmap.getWidth();
            if (height > MaxHeight) {
                height = MaxHeight;
                width = bitmap.getWidth() * height / bitmap.getHeight();
            }
        }
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlIdPhoto.setLayoutParams(layoutParams);
        // The colour record's value is parsed by Color.parseColor and fills any part of the frame
        // that the photo does not cover.
        if (idphotoColor != null)
            rlIdPhoto.setBackgroundColor(Color.parseColor(idphotoColor.getVal()));

        // The image keeps the bitmap's own aspect ratio at the frame width and is pinned to the
        // bottom, so a bitmap shorter than the frame leaves background colour above it.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(width, bitmap.getHeight() * width / bitmap.getWidth());
        layoutParams1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ivIdphoto.setLayoutParams(layoutParams1);
        ivIdphoto.setImageBitmap(bitmap);
        wBitmap = bitmap;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Automatic build with no follow-up action; the one-second delay comes after the
                // preview has been laid out.
                goGenerateInch(false, 0);
            }
        }, 1000);
    }

    /**
     * Queues one task on the single-thread executor, so builds run one at a time in call order.
     * type 1 resumes saving, type 2 resumes printing, and 0 does nothing afterwards.
     */
    private void goGenerateInch(boolean isSave, int type) {
        if (wBitmap == null) {
            handler.sendEmptyMessage(1002);
            return;
        }
        generateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isSave && IdphotoSavePrintActivity.this.isSave) return;//排版图已生成，自动生成不再重写
                try {
                    Bitmap bitmap;
                    if (idphoto != null && idphotoPrint != null) {
                        // Each sheet is made in two steps: one PWidth by PHeight cell on the
                        // colour record's background (white when there is none), then a sheet
                        // holding idphotoPrint.getPNum() copies. The watermarked sheet uses 3.5f
                        // and the plain one uses 2f.
                        Bitmap inchBitmap = idphotoColor != null ? ImageUtils.generateInchOneBitmap(wBitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.parseColor(idphotoColor.getVal())) : ImageUtils.generateInchOneBitmap(wBitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.WHITE);
                        if (inchBitmap != null) {
                            inchBitmap = ImageUtils.generateInchsBitmap(inchBitmap, idphoto.getPWidth(), idphoto.getPHeight(), idphotoPrint.getPNum(), 3.5f, getString(R.string.photo_print_pit));
                            if (inchBitmap != null)
                                ImageUtils.writeFile(PathConfig.mattingInchWatermarkPath + idphotoName + ".png", inchBitmap);
                        }

                        // The plain image is decoded here on the worker thread rather than taken
                        // from the preview bitmap.
                        bitmap = BitmapFactory.decodeFile(bphotoPath);
                        inchBitmap = idphotoColor != null ? ImageUtils.generateInchOneBitmap(bitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.parseColor(idphotoColor.getVal())) : ImageUtils.generateInchOneBitmap(bitmap, idphoto.getPWidth(), idphoto.getPHeight(), Color.WHITE);
                        if (inchBitmap != null) {
                            inchBitmap = ImageUtils.generateInchsBitmap(inchBitmap, idphoto.getPWidth(), idphoto.getPHeight(), idphotoPrint.getPNum(), 2f, getString(R.string.photo_print_pit));
                            if (inchBitmap != null)
                                ImageUtils.writeFile(PathConfig.mattingInchPath + idphotoName + ".png", inchBitmap);
                        }
                        // Set even if a step returned null and its file was not written, which is
                        // why callers also check that the files exist.
                        IdphotoSavePrintActivity.this.isSave = true;
                        // Only runs that a user started (isSave true) send a message to resume
                        // save or print.
                        if (isSave) {
                            if (type == 1) {
                                handler.sendEmptyMessageDelayed(SAVE_PHOTO, 200);
                            } else if (type == 2) {
                                handler.sendEmptyMessageDelayed(PRINT_PHOTO, 200);
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(1002);
                    }
                } catch (IOException e) {
                    // A write failure only closes the loader and leaves the flag unchanged, so the
                    // next tap tries the build again.
                    handler.sendEmptyMessage(1002);
                }
            }
        });
    }

    @Override
    public void setListener() {
        llSave.setOnClickListener(this);
        llPrint.setOnClickListener(this);
        tvBackEdit.setOnClickListener(this);
    }

    private void back() {
        // The folders are deleted on a separate thread while finish() returns at once, and any
        // exception is swallowed. Because the inch sheets are removed, the next visit has to
        // rebuild them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyPath))
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath))
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingBeautyWatermarkPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingInchPath))
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchPath), true);
                    if (FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath))
                        FileIdphotoUtils.deleteFile(new File(PathConfig.mattingInchWatermarkPath), true);
                } catch (Exception e) {
                }
            }
        }).start();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending delayed jumps, automatic builds and worker messages, so none of them runs
        // after the activity is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Only the first key-down event of a press goes through back(); repeated events
                // from holding the key fall through to the default handling.
                if (event.getRepeatCount() == 0) {
                    back();
                    return true;
                }
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
}
