/*
 * Shows one ID-photo size record and runs the photo pipeline after the user picks a picture. The
 * chain runs through callbacks: face analysis, then person matting, then cropping to the record's
 * aspect ratio, saving intermediate files named by a fresh key, then opening the editor. Work
 * after each callback runs on a new thread, and results go back to the main thread through the
 * handler's message codes. The face and key fields are shared by all steps and are reset for each
 * picked photo.
 */
package com.telririx.brainidphoto.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.longtu.base.util.FileUtils;
import com.longtu.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.view.RadisBorderView;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.IdphotoColorListsBean;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import retrofit2.Response;

/**
 * 证件照尺寸详情
 */
public class IdphotoDetailsActivity extends IdphotoBaseActivity implements OnFaceListener {

    private static final int MATTING_SUCCESS = 20001;

    private TextView tvName, tvPixel, tvSize, tvDpi, tvPrice, tvChoose;
    private LinearLayout llColors;
    private DaoManager daoManager;
    private Idphoto idphoto;
    private long id;
    private String photoPath;
    private String idphotoName;
    private Bitmap originalBitmap;
    private MLFace face;
    private PhotoProcessing photoProcessing;
    /**
     * Reused for the color-list reply; only the main-thread callback in onSuccess assigns it.
     */
    private Message msg;

    /**
     * Built while the activity is constructed, so it handles messages on the UI thread; worker
     * threads post results here instead of touching views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 1://获取证件照颜色列表
                    IdphotoColorListsBean bean = (IdphotoColorListsBean) message.obj;
                    // Only a reply with state code 0 and data is cached in the DAO and drawn; any
                    // other reply is dropped quietly.
                    if (bean != null && bean.getStateCode() == 0 && bean.getData() != null) {
                        daoManager.setIdphotoColorData(bean.getData());
                        setIdphotoColors();
                    }
                    break;
                case 1001://错误信息
                    ToastUtils.show(IdphotoDetailsActivity.this, message.obj.toString());
                    break;
                case 1002://关闭加载提示
                    titleDisMiss();
                    break;
                case MATTING_SUCCESS://制作成功，前往编辑
                    titleDisMiss();
                    // Uses the inherited intent field; the editor gets the record id, the copied
                    // photo path and the key that names every file saved for this run.
                    intent = new Intent(IdphotoDetailsActivity.this, IdphotoEditActivity.class);
                    intent.putExtra("id", id);
                    intent.putExtra("photoPath", photoPath);
                    intent.putExtra("idphotoName", idphotoName);
                    Jump(intent);
                    break;
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_idphoto_details);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvName = findViewById(R.id.tvName);
        tvPixel = findViewById(R.id.tvPixel);
        tvSize = findViewById(R.id.tvSize);
        tvDpi = findViewById(R.id.tvDpi);
        tvPrice = findViewById(R.id.tvPrice);
        tvChoose = findViewById(R.id.tvChoose);
        llColors = findViewById(R.id.llColors);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.details_title));
        id = getIntent().getLongExtra("id", 0);
        daoManager = DaoManager.getInstance(this);
        idphoto = daoManager.getIdphoto(id);
    }

    @Override
    public void setDatas() {
        // Without a record there is nothing to size a photo against, so the pick button is
        // disabled.
        if (idphoto == null) {
            tvChoose.setEnabled(false);
            return;
        }
        tvName.setText(idphoto.getName());
        setFakeBoldText(tvName);
        tvPixel.setText(getString(R.string.details_pixel, idphoto.getPWidth(), idphoto.getPHeight()));
        tvSize.setText(getString(R.string.details_size, idphoto.getMWidth(), idphoto.getMHeight()));
        tvDpi.setText(getString(R.string.details_dpi, idphoto.getDpi()));
        tvPrice.setText(getString(R.string.details_price, idphoto.getPrice()));
        List<IdphotoColor> listColors = daoManager.getIdphotoColorLists(null);
        // Colors come from the local cache; only when it is empty are they fetched, with loading 1
        // so a dialog shows until the reply.
        if (listColors == null || listColors.size() == 0) {
            sendParams(apiAskService.idphotoColorLists(), 1);
        } else {
            setIdphotoColors();
        }
    }

    /**
     * 显示背景颜色
     */
    private void setIdphotoColors() {
        llColors.removeAllViews();
        // The record's background colors are a comma-separated list of cloud IDs, e.g. "1,3"
        // becomes ["1", "3"] and is resolved against cached colors.
        List<IdphotoColor> listColors = daoManager.getIdphotoColorByCloudIDs(Arrays.asList(idphoto.getBgColor().split(",")));
        int size = (int) DisplayUtils.dp2px(this, 30);
        for (IdphotoColor color : listColors) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each swatch is a 30 dp square with a 10 dp gap on its right.
            params.setMargins(0, 0, (int) DisplayUtils.dp2px(this, 10), 0);
            RadisBorderView radisBorderView = new RadisBorderView(this);
            radisBorderView.setLayoutParams(params);
            radisBorderView.setBackgroundColor(Color.parseColor(color.getVal()));
            radisBorderView.setRadis(5);
            llColors.addView(radisBorderView);
        }
    }

    @Override
    public void setListener() {
        tvChoose.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tvChoose) {
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(HomeActivity.pickIntent(), 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 1 || resultCode != RESULT_OK) {
            return;
        }
        // Copies the picked image into app storage; a null path means nothing could be used, so
        // the run stops silently.
        photoPath = HomeActivity.copyPhoto(this, data);
        if (photoPath == null) {
            return;
        }
        // Decoded at about screen size to bound memory before face analysis.
        originalBitmap = ImageUtils.loadBitmap(photoPath, BaseApplication.width, BaseApplication.height);
        if (originalBitmap == null) {
            ToastUtils.show(this, "照片已损坏!");
            return;
        }
        idphotoName = KeyUtils.getKey();
        // Cleared so a face from an earlier photo cannot reach onPeopleMatting, which fails when
        // face is null.
        face = null;
        showLoadingTitle("制作中...");
        photoProcessing = PhotoProcessing.getInstance(this);
        photoProcessing.analyzerFace(originalBitmap);
    }

    @Override
    public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess) {
        if (isSuccess) {
            if (faces != null) {
                // More than one face is refused with a dialog; only a single-face result goes on
                // to matting.
                if (faces.size() > 1) {
                    handleScanFail(getString(R.string.over_face));
                } else {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                face = faces.get(0);
                                // The face data is stored as JSON under the same key as the
                                // images, so later screens can find it.
                                FileUtils.writeFile(PathConfig.facePath + idphotoName + ".json", new Gson().toJson(face), false);
                                // Matting gets a mutable copy, keeping originalBitmap unchanged.
                                photoProcessing.mattingPeople(originalBitmap.copy(originalBitmap.getConfig(), true));
                            } catch (Exception e) {
                                sendFailMsg(getString(R.string.fail_matting));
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
     * 提示扫描失败
     */
    private void handleScanFail(String desc) {
        // Dismisses the loading dialog through the handler before showing the confirm popup.
        handler.sendEmptyMessage(1002);
        new XPopup.Builder(this).asConfirm(null, desc, null, true).show();
    }

    /**
     * 发送失败消息
     */
    private void sendFailMsg(String msgContent) {
        handler.sendEmptyMessage(1002);
        Message msg = new Message();
        msg.what = 1001;
        msg.obj = msgContent;
        // The error toast is queued 50 ms after the dismiss message, so the dialog is closed
        // first.
        handler.sendMessageDelayed(msg, 50);
    }

    @Override
    public void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess) {
        if (!isSuccess || segmentation == null || segmentation.getForeground() == null || face == null) {
            sendFailMsg(getString(R.string.fail_matting));
            return;
        }
        Bitmap foreground = segmentation.getForeground();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageUtils.writeFile(PathConfig.mattingOriginalPath + idphotoName + ".png", foreground);
                    // The ratio is height over width in float: a 295 x 413 pixel record gives 413
                    // / 295 ≈ 1.4, where int division would give 1.
                    photoProcessing.cropPeople(foreground, face, idphoto.getPHeight() * 1f / (idphoto.getPWidth() * 1f), getString(R.string.watermark));
                } catch (IOException e) {
                    sendFailMsg(getString(R.string.fail_matting));
                }
            }
        }).start();
    }

    @Override
    public void onPeopleCrop(Bitmap bitmap, Bitmap wBitmap, int width, int height, int watermarkHeight, int flag, boolean isSuccess) {
        if (!isSuccess || bitmap == null) {
            sendFailMsg(getString(R.string.fail_matting));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ImageUtils.writeFile(PathConfig.mattingPath + idphotoName + ".png", bitmap);
                    // When no watermarked bitmap is returned, the plain crop is written as the
                    // watermark file too, so both paths exist for the editor.
                    ImageUtils.writeFile(PathConfig.mattingWatermarkPath + idphotoName + ".png", wBitmap != null ? wBitmap : bitmap);
                    // Sent only after both files are written.
                    handler.sendEmptyMessage(MATTING_SUCCESS);
                } catch (IOException e) {
                    sendFailMsg(getString(R.string.fail_matting));
                }
            }
        }).start();
    }

    @Override
    public void onAppropriate(boolean isSuccess) {
        sendFailMsg(getString(R.string.appropriate_fail));
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // Only the color-list reply is handled here; it is passed to the handler as code 1.
        if (response.body() instanceof IdphotoColorListsBean) {
            msg = new Message();
            msg.what = 1;
            msg.obj = response.body();
            handler.sendMessage(msg);
        }
    }
}
