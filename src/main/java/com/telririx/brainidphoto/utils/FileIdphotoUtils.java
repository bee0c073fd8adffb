/*
 * Deletes a file, or a folder together with everything inside it, with an option to keep the top
 * folder.
 */
package com.telririx.brainidphoto.utils;

import java.io.File;

public class FileIdphotoUtils {

    /**
     * 删除文件夹内容
     *
     * @param file   文件或文件夹
     * @param isKeep true 保留文件夹本身
     */
    public static void deleteFile(File file, boolean isKeep) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles gives null for a plain file, so the loop runs only for folders. Children
        // always get isKeep false, so nested folders are removed too.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                deleteFile(f, false);
            }
        }
        if (!isKeep) {
            file.delete();
        }
    }
}
