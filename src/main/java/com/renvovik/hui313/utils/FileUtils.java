/*
 * Static file helpers: the app's directory on external storage, extension extraction from a path
 * string, and recursive deletion.
 */
package com.renvovik.hui313.utils;

import android.os.Environment;

import java.io.File;

/**
 * 文件工具类
 */
public class FileUtils {

    /**
     * 应用保存图片、下载文件的目录（外部存储/hui313）
     */
    public static File getImageDir() {
        // Under the root of shared external storage, not an app-private directory; mkdirs creates
        // any missing parents on first use.
        File dir = new File(Environment.getExternalStorageDirectory(), "hui313");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 文件扩展名（不含"."），没有则返回""
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        int dot = path.lastIndexOf('.');
        int slash = path.lastIndexOf('/');
        // The dot must come after the last slash, so dots in directory names are ignored:
        // "photo.jpg" gives "jpg", "a.b/c" gives "", "name." gives "" and ".hidden" gives
        // "hidden".
        return dot > slash ? path.substring(dot + 1) : "";
    }

    /**
     * 删除文件或目录（递归）
     */
    public static void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error or when the directory cannot be read, hence
            // the check.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            }
        }
        // Runs after the children are removed because File.delete fails on a non-empty directory;
        // its boolean result is not checked.
        file.delete();
    }
}
