/*
 * Uploads a local file to Tencent Cloud Object Storage and reports the outcome through one shared
 * static listener. Cloud settings are cached lazily in TencentConfig. The native helper turns the
 * stored ID and key into a comma-separated pair, and each call builds a new COS service and
 * TransferManager. Results arrive asynchronously through the task's result listener. Every failure
 * path, including thrown exceptions, goes through uploadFail. Set the listener before calling
 * upload, because callbacks use whatever listener is current when they fire.
 */
package com.telririx.brainidphoto.utils;

import android.content.Context;
import android.util.Log;

import com.longtu.base.util.StringUtils;
import com.telririx.brainidphoto.listener.OnUploadListener;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.TencentConfig;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlRequest;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.transfer.COSXMLUploadTask;
import com.tencent.cos.xml.transfer.TransferConfig;
import com.tencent.cos.xml.transfer.TransferManager;
import com.tencent.cos.xml.transfer.TransferState;
import com.tencent.cos.xml.transfer.TransferStateListener;

public class TencentUtils {

    /**
     * Rebuilt on each upload call, so the latest call's service, manager and task replace earlier
     * ones.
     */
    private static CosXmlService cosXmlService;
    private static TransferManager transferManager;

    private static COSXMLUploadTask cosxmlTask;

    /**
     * One listener shared by all uploads; calling the setter again redirects callbacks from
     * uploads still in flight.
     */
    private static OnUploadListener onUploadListener;

    public static void setOnUploadListener(OnUploadListener onUploadListener){
        TencentUtils.onUploadListener = onUploadListener;
    }

    public static void upload(Context context, String path, String suffix){
        try {
            // Fills the cached cloud settings only on first use.
            if(TencentConfig.tencentCloudBean == null) {
                TencentConfig.tencentCloudBean = SharedUtils.getTencentCloud(context);
            }
            String keys = CloudNativeUtils.toDecrypt(TencentConfig.tencentCloudBean.getCloundSecretId(),TencentConfig.tencentCloudBean.getCloundSecretKey());
            // An empty native result means there are no usable credentials, so the upload fails at
            // once.
            if(StringUtils.isEmpty(keys)){
                uploadFail();
                return;
            }
            String[] split = keys.split(",");
            // Only the first two comma-separated fields are used: "a,b,c" yields a and b, while
            // "a" alone fails.
            if(split.length >= 2) {
                cosXmlService = CosServiceFactory.getCosXmlService(context,TencentConfig.tencentCloudBean.getCloundRegion(), split[0], split[1], true);

                TransferConfig transferConfig = new TransferConfig.Builder().build();

                transferManager = new TransferManager(cosXmlService, transferConfig);

                String bucket = TencentConfig.tencentCloudBean.getCloundBucket();

                // The object key is the package name, a slash, today's date, then the caller's
                // suffix, so uploads on the same day with the same suffix share a key; the null
                // leaves the upload ID unset.
                cosxmlTask = transferManager.upload(bucket, context.getPackageName() + "/" + DateUtils.today() + suffix, path, null);

                cosxmlTask.setTransferStateListener(new TransferStateListener() {
                    @Override
                    public void onStateChanged(TransferState state) {
                    }
                });
                cosxmlTask.setCosXmlProgressListener(new CosXmlProgressListener() {
                    @Override
                    public void onProgress(long complete, long target) {
                        // Progress is only logged, as completed versus target.
                        Log.e("onProgress",complete + "--" + target);
                    }
                });
                cosxmlTask.setCosXmlResultListener(new CosXmlResultListener() {
                    @Override
                    public void onSuccess(CosXmlRequest request, CosXmlResult result) {
                        // Success is reported only if a listener is set when the callback fires.
                        if(onUploadListener != null){
                            onUploadListener.onUploadSuccess(result);
                        }
                    }

                    @Override
                    public void onFail(CosXmlRequest request, CosXmlClientException clientException, CosXmlServiceException serviceException) {
                        // Client and service errors are both reported as a plain failure.
                        uploadFail();
                    }
                });
            } else {
                uploadFail();
            }
        }catch (Exception e){
            // Any setup exception, including one from missing cached settings, is reported as
            // failure rather than thrown.
            uploadFail();
        }
    }

    private static void uploadFail(){
        if(onUploadListener != null){
            onUploadListener.onUploadFail();
        }
    }
}
