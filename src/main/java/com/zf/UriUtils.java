/*
 * Builds a Uri for a File: on API 24 and above it tries a FileProvider content Uri and falls back
 * to a file Uri; fromFile is a plain alias for getFileUri.
 */
package com.zf;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * 文件Uri工具类：Android 7.0及以上通过FileProvider（authority = 包名 + ".fileprovider"）生成content://，
 * 未配置FileProvider或更低版本时使用file://
 */
public class UriUtils {

    public static Uri getFileUri(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } catch (IllegalArgumentException e) {
                return Uri.fromFile(file);
            }
        }
        return Uri.fromFile(file);
    }

    public static Uri fromFile(Context context, File file) {
        return getFileUri(context, file);
    }
}
