// Stand-in for Tencent COS's upload task (stubs/): once the caller has set its listeners, copies the file into the local bucket folder.
package com.tencent.cos.xml.transfer;

import android.os.Handler;
import android.os.Looper;

import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.listener.CosXmlResultListener;
import com.tencent.cos.xml.model.CosXmlResult;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the source file into the service's local object file on the main looper, without sending
 * anything to COS, and calls whichever state, progress and result listeners are set once the
 * posted run starts.
 */
public class COSXMLUploadTask {
    private final CosXmlService service;
    private final String bucket, key, srcPath;
    private TransferStateListener stateListener;
    private CosXmlProgressListener progressListener;
    private CosXmlResultListener resultListener;

    COSXMLUploadTask(CosXmlService service, String bucket, String key, String srcPath) {
        this.service = service;
        this.bucket = bucket;
        this.key = key;
        this.srcPath = srcPath;
        // the listeners are set right after upload() returns: run from the main looper's queue
        new Handler(Looper.getMainLooper()).post(this::run);
    }

    public void setTransferStateListener(TransferStateListener listener) {
        stateListener = listener;
    }

    public void setCosXmlProgressListener(CosXmlProgressListener listener) {
        progressListener = listener;
    }

    public void setCosXmlResultListener(CosXmlResultListener listener) {
        resultListener = listener;
    }

    private void run() {
        state(TransferState.IN_PROGRESS);
        File src = new File(srcPath), dst = service.objectFile(bucket, key);
        dst.getParentFile().mkdirs();
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            long total = src.length(), done = 0;
            byte[] buf = new byte[64 * 1024];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
                done += n;
                if (progressListener != null) {
                    progressListener.onProgress(done, total);
                }
            }
        } catch (IOException e) {
            state(TransferState.FAILED);
            if (resultListener != null) {
                resultListener.onFail(null, new CosXmlClientException("upload failed: " + srcPath, e), null);
            }
            return;
        }
        state(TransferState.COMPLETED);
        CosXmlResult result = new CosXmlResult();
        // The access URL follows COS's public host pattern, but nothing is uploaded there.
        result.accessUrl = "https://" + bucket + ".cos." + service.getRegion() + ".myqcloud.com/" + key;
        if (resultListener != null) {
            resultListener.onSuccess(null, result);
        }
    }

    private void state(TransferState state) {
        if (stateListener != null) {
            stateListener.onStateChanged(state);
        }
    }
}
