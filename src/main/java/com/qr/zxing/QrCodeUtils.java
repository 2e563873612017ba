package com.qr.zxing;

import android.graphics.Bitmap;

/**
 * 二维码工具类，生成由QrCodeGenerator完成
 */
public class QrCodeUtils {

    public static boolean createQrImage(String content, int width, int height, Bitmap logo, String filePath) {
        return QrCodeGenerator.createQrImage(content, width, height, logo, filePath);
    }
}
