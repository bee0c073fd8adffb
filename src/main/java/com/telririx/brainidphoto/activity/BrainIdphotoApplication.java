/*
 * Sets up app-wide state at process start. It stores a device photo ID once and warms up the
 * beauty and photo processing singletons. It then builds every working folder under AppPath into
 * the static PathConfig fields, starts crash reporting only when the user has agreed, and finally
 * deletes overtime orders. initPath must finish before any screen reads PathConfig, and the order
 * cleanup runs last, after the folders are known.
 */
package com.telririx.brainidphoto.activity;

import android.os.Environment;

import androidx.core.content.ContextCompat;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.lxj.xpopup.XPopup;
import com.telririx.brainidphoto.R;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.utils.KeyUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.photolib.fliter.BeautyProcessing;
import com.telririx.photolib.fliter.PhotoProcessing;
import com.tencent.bugly.crashreport.CrashReport;

public class BrainIdphotoApplication extends BaseApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        setPhotoID();
        init();
        initPath();
        // The same agreement flag also gates PhotoProcessing in init, so before agreement neither
        // crash reporting nor that processor is started.
        if(SharedUtils.getAgreement(this)){
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);
        }

        // Runs on every launch, so orders DaoManager treats as overtime are removed before any
        // screen loads them.
        DaoManager.getInstance(this).delOvertimeOrder();
    }

    /**
     * Each block builds a path from AppPath, stores it in PathConfig and creates the folder only
     * if it is missing, so repeat launches reuse existing folders. Every path ends in "/" so
     * callers can append a file name directly. One try covers all steps: if a step throws, the
     * fields after it keep whatever values they already had.
     */
    private void initPath() {
        try {
            PathConfig.photoPath = AppPath + "/photo/original/";// 照片原图存放路径
            if (!FileUtils.isFolderExist(PathConfig.photoPath)) {
                FileUtils.makeFolders(PathConfig.photoPath);
            }

            PathConfig.mattingOriginalPath = AppPath + "/matting/original/";// 抠图原图存放路径
            if (!FileUtils.isFolderExist(PathConfig.mattingOriginalPath)) {
                FileUtils.makeFolders(PathConfig.mattingOriginalPath);
            }

            PathConfig.mattingPath = AppPath + "/matting/idphoto/";// 抠底照片
            if (!FileUtils.isFolderExist(PathConfig.mattingPath)) {
                FileUtils.makeFolders(PathConfig.mattingPath);
            }
            PathConfig.mattingWatermarkPath = AppPath + "/matting/widphoto/";// 抠底照片水印
            if (!FileUtils.isFolderExist(PathConfig.mattingWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingWatermarkPath);
            }

            PathConfig.facePath = AppPath + "/matting/face/";// 人脸识别及抠底换底图
            if (!FileUtils.isFolderExist(PathConfig.facePath)) {
                FileUtils.makeFolders(PathConfig.facePath);
            }

            PathConfig.mattingBeautyPath = AppPath + "/matting/beauty/";// 人像美化
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyPath);
            }
            PathConfig.mattingBeautyWatermarkPath = AppPath + "/matting/wbeauty/";// 人像美化水印
            if (!FileUtils.isFolderExist(PathConfig.mattingBeautyWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingBeautyWatermarkPath);
            }

            PathConfig.mattingCropPath = AppPath + "/matting/crop/";// 抠背景图
            if (!FileUtils.isFolderExist(PathConfig.mattingCropPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropPath);
            }

            PathConfig.mattingCropWatermarkPath = AppPath + "/matting/wcrop/";// 抠背景图水印
            if (!FileUtils.isFolderExist(PathConfig.mattingCropWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingCropWatermarkPath);
            }

            PathConfig.mattingInchPath = AppPath + "/matting/inch/";// 抠像打印图
            if (!FileUtils.isFolderExist(PathConfig.mattingInchPath)) {
                FileUtils.makeFolders(PathConfig.mattingInchPath);
            }

            PathConfig.mattingInchWatermarkPath = AppPath + "/matting/winch/";// 抠像打印图水印
            if (!FileUtils.isFolderExist(PathConfig.mattingInchWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.mattingInchWatermarkPath);
            }

            // The order folders mirror the matting ones, each with a matching "w" folder for the
            // watermarked copy.
            PathConfig.orderOriginalPath = AppPath + "/order/origi/";//抠像照片原图
            if (!FileUtils.isFolderExist(PathConfig.orderOriginalPath)) {
                FileUtils.makeFolders(PathConfig.orderOriginalPath);
            }

            PathConfig.orderCutPath = AppPath + "/order/cut/";//裁切中的抠像照片
            if (!FileUtils.isFolderExist(PathConfig.orderCutPath)) {
                FileUtils.makeFolders(PathConfig.orderCutPath);
            }
            PathConfig.orderCutWatermarkPath = AppPath + "/order/wcut/";//裁切中的抠像照片水印
            if (!FileUtils.isFolderExist(PathConfig.orderCutWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.orderCutWatermarkPath);
            }

            PathConfig.orderCCutPath = AppPath + "/order/crop/";//裁切中的抠背照片
            if (!FileUtils.isFolderExist(PathConfig.orderCCutPath)) {
                FileUtils.makeFolders(PathConfig.orderCCutPath);
            }
            PathConfig.orderCCutWatermarkPath = AppPath + "/order/wcrop/";//裁切中的抠背照片水印
            if (!FileUtils.isFolderExist(PathConfig.orderCCutWatermarkPath)) {
                FileUtils.makeFolders(PathConfig.orderCCutWatermarkPath);
            }

            PathConfig.orderPhotoPath = AppPath + "/order/photo/";//裁切完成的合成照片
            if (!FileUtils.isFolderExist(PathConfig.orderPhotoPath)) {
                FileUtils.makeFolders(PathConfig.orderPhotoPath);
            }
            PathConfig.orderWatermarkPhotoPath = AppPath + "/order/wphoto/";//裁切完成的合成照片水印
            if (!FileUtils.isFolderExist(PathConfig.orderWatermarkPhotoPath)) {
                FileUtils.makeFolders(PathConfig.orderWatermarkPhotoPath);
            }

            // Only the path is recorded here, not created; it points to an app-named subfolder of
            // the shared Pictures directory.
            PathConfig.picturePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES)
                    .getAbsolutePath() + "/" + getString(R.string.app_name) + "/";
        } catch (Exception e) {

        }
    }

    /**
     * BeautyProcessing is created on every start, while PhotoProcessing waits for the agreement
     * flag. The popup library is given the theme colour once, app-wide.
     */
    private void init() {
        try {
            BeautyProcessing.getInstance();
            if (SharedUtils.getAgreement(this)) {
                PhotoProcessing.getInstance();
            }
            XPopup.setPrimaryColor(ContextCompat.getColor(this, R.color.theme_black));
        } catch (Exception e) {

        }
    }

    /**
     * Runs only while no ID is stored, so the first non-empty value from KeyUtils is kept for
     * every later launch. An empty value stores nothing, and the next launch tries again.
     */
    private void setPhotoID(){
        if (StringUtils.isEmpty(SharedUtils.getPhotoID(this))) {
            String photoId=KeyUtils.getPhotoID();
            if(!StringUtils.isEmpty(photoId)){
                // Caps the stored ID at 32 characters, e.g. a 40-character ID keeps only its first
                // 32.
                if(photoId.length()>32){
                    photoId=photoId.substring(0,32);
                }
                SharedUtils.setPhotoID(this, photoId);
            }
        }
    }


}
