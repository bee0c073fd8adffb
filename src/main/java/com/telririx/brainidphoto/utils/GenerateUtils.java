package com.telririx.brainidphoto.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.longtu.base.util.FileUtils;
import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.config.PathConfig;
import com.telririx.brainidphoto.dao.DaoManager;
import com.telririx.brainidphoto.dao.Idphoto;
import com.telririx.brainidphoto.dao.IdphotoColor;
import com.telririx.brainidphoto.dao.IdphotoOrder;
import com.telririx.brainidphoto.dao.IdphotoOrderInfo;
import com.telririx.brainidphoto.dao.IdphotoPrint;
import com.telririx.brainidphoto.listener.OnGenerateListener;
import com.telririx.photolib.utils.ImageUtils;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class GenerateUtils {
    /**
     * Counts expected output images. It starts at 1. For comType 1, it adds each item's size
     * colours and subtracts one where a colour was chosen. Example: two items with 3 colours each,
     * one with cloudColorId > 0, gives 1 + 3 + 3 - 1 = 6. Returns 0 on null input.
     */
    public static int generateCount(IdphotoOrder idphotoOrder, DaoManager instance) {
        if(idphotoOrder == null || instance == null){
            return 0;
        }
        int total = 1;
        if(idphotoOrder.getComType() == 1){
            //照片
            List<IdphotoOrderInfo> orderInfos = idphotoOrder.getOrderInfos();
            if(orderInfos != null && orderInfos.size() > 0){
                for(int i=0,iSize=orderInfos.size();i<iSize;i++){
                    IdphotoOrderInfo orderInfo = orderInfos.get(i);
                    if(orderInfo != null){
                        long keyId = orderInfo.getKeyId();
                        // Custom sizes (keyId <= 0) fall back to photo cloud ID 1, the same
                        // fallback generatePhoto uses when it looks up colours.
                        if(keyId <= 0){
                            keyId = 1;
                        }
                        Idphoto idphoto = instance.getIdphotoByCloudID(keyId);
                        List<IdphotoColor> idphotoColors = null;
                        if(idphoto != null){
                            String bgColor = idphoto.getBgColor();
                            // bgColor holds comma-separated colour cloud IDs; a null bgColor
                            // throws here.
                            String[] split = bgColor.split(",");
                            if(split != null && split.length > 0){
                                idphotoColors = instance.getIdphotoColorByCloudIDs(Arrays.asList(split));
                            }
                        }
                        if(idphotoColors != null){
                            total += idphotoColors.size();
                            // The chosen colour is one of the listed ones and is not produced as a
                            // separate variant, so it is not counted twice.
                            if(orderInfo.getCloudColorId() > 0){
                                //有选择自定义背景色
                                total--;
                            }
                        }
                    }
                }
            }
        }
        return total;
    }

    /**
     * 生成相片
     */
    public static void generatePhoto(IdphotoOrder idphotoOrder, Context context, OnGenerateListener onGenerateListener){
        // A null order returns without calling the listener.
        if(idphotoOrder == null){
            return;
        }
        // Every call starts a new thread. Any exception ends the whole run with onGenerateFail,
        // including an unknown colour string rejected by Color.parseColor.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DaoManager instance = DaoManager.getInstance(context);
                    String generatePath = PathConfig.orderPhotoPath;
                    // Output goes in a per-order folder: order number 123 gives orderPhotoPath +
                    // "123/".
                    generatePath = generatePath + idphotoOrder.getNo() + "/";
                    // An existing folder goes through deleteFile first. Otherwise the "write only
                    // if missing" checks below would keep images from an earlier run.
                    if(FileUtils.isFolderExist(generatePath)){
                        FileIdphotoUtils.deleteFile(new File(generatePath),true);
                    }else{
                        FileUtils.makeFolders(generatePath);
                    }

                    List<IdphotoOrderInfo> orderInfos = idphotoOrder.getOrderInfos();
                    if(orderInfos != null && orderInfos.size() > 0){
                        for(int i=0,iSize=orderInfos.size();i<iSize;i++){
                            IdphotoOrderInfo idphotoOrderInfo = orderInfos.get(i);
                            // Items without a name have no source files and are skipped. A null
                            // item throws and fails the run.
                            if(StringUtils.isEmpty(idphotoOrderInfo.getIdphotoName())){
                                continue;
                            }
                            Bitmap photoBitmap = null;
                            // Only comType 1 preloads a cut image. Standard sizes with a chosen
                            // colour, or stype 2, read orderCutPath. Standard sizes with default
                            // colours read orderCCutPath. Custom sizes always read orderCutPath.
                            if(idphotoOrder.getComType() == 1){
                                if(idphotoOrderInfo.getKeyId() > 0){
                                    if(idphotoOrderInfo.getCloudColorId() > 0 || idphotoOrder.getStype() == 2){
                                        //选了颜色--有抠图
                                        if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                            photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }else{
                                        //标准色--有标准抠图
                                        if(FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                            photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                }else{
                                    if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                        photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                    }
                                }
                            }
                            // highColor is the user's chosen colour. It becomes the plain-named
                            // file for custom sizes and is skipped in the per-colour loops.
                            IdphotoColor highColor = null;
                            if(idphotoOrderInfo.getCloudColorId() > 0){
                                highColor = instance.getIdphotoColorByCloudID(idphotoOrderInfo.getCloudColorId());
                            }
                            Idphoto mIdphoto = instance.getIdphotoByCloudID(idphotoOrderInfo.getKeyId() > 0 ? idphotoOrderInfo.getKeyId() : 1);
                            List<IdphotoColor> bgColors = null;
                            if(mIdphoto != null){
                                String bgColor = mIdphoto.getBgColor();
                                String[] split = bgColor.split(",");
                                if(split != null && split.length > 0){
                                    bgColors = instance.getIdphotoColorByCloudIDs(Arrays.asList(split));
                                }
                            }
                            IdphotoPrint mPrint = null;
                            if(mIdphoto != null){
                                // getPId() is unboxed, so a null PId throws and fails the whole
                                // run.
                                mPrint = instance.getIdphotoPrintByCloudID(mIdphoto.getPId().intValue());
                            }
                            // Custom size. The chosen colour, or the uncoloured cut image, is
                            // saved as "<name>.png".
                            if(idphotoOrderInfo.getKeyId() <= 0){
                                //自定义尺寸
                                if(idphotoOrderInfo.getCloudColorId() == 0){
                                    //未选择颜色
                                    if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                        // Files are only written when missing, so the first image
                                        // for a name wins.
                                        if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                            FileUtils.copyFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png", generatePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                }else{
                                    //选择颜色
                                    if(photoBitmap == null){
                                        if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                            photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                    if(photoBitmap != null && highColor != null) {
                                        //有颜色背景色文件且颜色存在
                                        Bitmap photoBackBitmap = ImageUtils.generateInchOneBitmap(photoBitmap, photoBitmap.getWidth(), photoBitmap.getHeight(), Color.parseColor(highColor.getVal()));
                                        if(photoBackBitmap != null) {
                                            if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                                ImageUtils.writeFile(generatePath + idphotoOrderInfo.getIdphotoName() + ".png", photoBackBitmap);
                                            }
                                        }
                                    }
                                }
                                // Colour variants are saved as "<name>-<colour cloudId>.png", e.g.
                                // "a-3.png" for colour 3.
                                if(idphotoOrder.getComType() == 1){
                                    if(photoBitmap == null){
                                        if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                            photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                    if(bgColors != null && photoBitmap != null){
                                        //有颜色且照片背景色在系统里
                                        for(int x=0,xSize=bgColors.size();x<xSize;x++){
                                            // The chosen colour already exists as "<name>.png", so
                                            // no variant is made for it.
                                            if(highColor != null && highColor.getId() == bgColors.get(x).getId()){
                                                //选中无须处理
                                            }else{
                                                Bitmap photoBackBitmap = ImageUtils.generateInchOneBitmap(photoBitmap, photoBitmap.getWidth(), photoBitmap.getHeight(), Color.parseColor(bgColors.get(x).getVal()));
                                                if(photoBackBitmap != null){
                                                    if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + "-" + bgColors.get(x).getCloudId() + ".png")) {
                                                        ImageUtils.writeFile(generatePath + idphotoOrderInfo.getIdphotoName() + "-" + bgColors.get(x).getCloudId() + ".png", photoBackBitmap);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }else{
                                //系统尺寸--直接复制(分裁剪颜色模式->无颜色直接copy,有颜色，没有系统尺寸文件，需从裁剪路径生成)
                                if(idphotoOrder.getStype() == 2 && idphotoOrderInfo.getCloudColorId() == 0){
                                    //照片模式无颜色才copy
                                    if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                        // Standard size in stype 2 with no colour copies the cut
                                        // image unchanged.
                                        if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                            FileUtils.copyFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png", generatePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                }else {
                                    // Otherwise the main file is copied from orderPhotoPath
                                    // itself, not from the per-order folder.
                                    if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                        if (FileUtils.isFileExist(PathConfig.orderPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png")) {
                                            FileUtils.copyFile(PathConfig.orderPhotoPath + idphotoOrderInfo.getIdphotoName() + ".png", generatePath + idphotoOrderInfo.getIdphotoName() + ".png");
                                        }
                                    }
                                }
                                if(idphotoOrder.getComType() == 1){
                                    if(photoBitmap == null){
                                        if(idphotoOrderInfo.getCloudColorId() > 0 || idphotoOrder.getStype() == 2){
                                            if(FileUtils.isFileExist(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                                photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            }
                                        }else{
                                            if(FileUtils.isFileExist(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png")){
                                                photoBitmap = BitmapFactory.decodeFile(PathConfig.orderCCutPath + idphotoOrderInfo.getIdphotoName() + ".png");
                                            }
                                        }
                                    }
                                    // Standard-size variants also need mIdphoto and mPrint. Each
                                    // is sized to PWidth × PHeight, then passed to
                                    // generateInchsBitmap with the print's PNum and a fixed
                                    // caption.
                                    if(bgColors != null && photoBitmap != null && mIdphoto != null && mPrint != null){
                                        //有颜色且照片背景色在系统里
                                        for(int x=0,xSize=bgColors.size();x<xSize;x++){
                                            if(highColor != null && highColor.getId() == bgColors.get(x).getId()){
                                                //选中无须处理
                                            }else{
                                                Bitmap photoBackBitmap = ImageUtils.generateInchOneBitmap(photoBitmap, mIdphoto.getPWidth(), mIdphoto.getPHeight(), Color.parseColor(bgColors.get(x).getVal()));
                                                if(photoBackBitmap != null){
                                                    photoBackBitmap = ImageUtils.generateInchsBitmap(photoBackBitmap, mIdphoto.getPWidth(), mIdphoto.getPHeight(), mPrint.getPNum(), 2f,"请自行使用相纸进行冲印");
                                                    if(photoBackBitmap != null) {
                                                        if(!FileUtils.isFileExist(generatePath + idphotoOrderInfo.getIdphotoName() + "-" + bgColors.get(x).getCloudId() + ".png")) {
                                                            ImageUtils.writeFile(generatePath + idphotoOrderInfo.getIdphotoName() + "-" + bgColors.get(x).getCloudId() + ".png", photoBackBitmap);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Success is reported even when nothing was written, e.g. when every item
                    // lacked its source image.
                    if(onGenerateListener != null){
                        onGenerateListener.onGenerateSuccess();
                    }
                }catch (Exception e){
                    if(onGenerateListener != null){
                        onGenerateListener.onGenerateFail();
                    }
                }
            }
        }).start();
    }
}
