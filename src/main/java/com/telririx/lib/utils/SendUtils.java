/*
 * Shares several image files through the system chooser.
 */
package com.telririx.lib.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;

public class SendUtils {

    //系统分享多张图片
    public static void shareMulti(File[] files, Context context) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files) {
            // Each file becomes a content URI under the authority packageName + ".fileprovider",
            // which must match the provider declared for the app.
            uris.add(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file));
        }
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        intent.setType("image/*");
        // The read grant lets the receiving app open the content URIs.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        Intent chooser = Intent.createChooser(intent, "分享");
        // NEW_TASK lets a non-activity context start the chooser.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
