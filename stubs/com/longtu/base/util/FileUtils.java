// Stand-in for the longtu base library's file helper (stubs/): plain java.io file work.
package com.longtu.base.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

public class FileUtils {

    public static boolean isFolderExist(String dir) {
        return dir != null && new File(dir).isDirectory();
    }

    public static boolean makeFolders(String dir) {
        return new File(dir).mkdirs();
    }

    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        return new File(path).delete();
    }

    public static boolean copyFile(String src, String dst) {
        File parent = new File(dst).getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(path, append), StandardCharsets.UTF_8)) {
            w.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
