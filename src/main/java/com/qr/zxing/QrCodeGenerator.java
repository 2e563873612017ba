/*
 * Encodes a string as a QR code with zxing and paints it black on white into an ARGB bitmap of the
 * requested size. It can draw a logo over the centre, then writes the result as a PNG file. Any
 * failure is reported as false.
 */
package com.qr.zxing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * 二维码生成（zxing）
 */
public class QrCodeGenerator {

    /**
     * 生成二维码图片并以PNG保存
     *
     * @param content  二维码内容
     * @param width    宽度（像素）
     * @param height   高度（像素）
     * @param logo     中间的logo，可为null
     * @param filePath 保存路径
     * @return 是否成功
     */
    public static boolean createQrImage(String content, int width, int height, Bitmap logo, String filePath) {
        // Empty content or a size that is not positive returns false before any encoding.
        if (content == null || content.length() == 0 || width <= 0 || height <= 0) {
            return false;
        }
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // With a logo, level H keeps more redundancy for the modules the logo covers; without one,
        // level M is used.
        hints.put(EncodeHintType.ERROR_CORRECTION, logo != null ? ErrorCorrectionLevel.H : ErrorCorrectionLevel.M);
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
        } catch (WriterException | IllegalArgumentException e) {
            return false;
        }
        // Pixels are filled row by row at index y * width + x; only the first width by height
        // cells of the matrix are read.
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        if (logo != null) {
            // logo占二维码宽高的1/5，居中
            int logoW = width / 5;
            int logoH = height / 5;
            // Example: a 500 by 500 code gets a 100 by 100 logo at left = top = (500 - 100) / 2 =
            // 200, and the logo is scaled into that rectangle.
            int left = (width - logoW) / 2;
            int top = (height - logoH) / 2;
            new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoW, top + logoH), null);
        }
        // try-with-resources closes the stream whether writing succeeds or fails; an IOException,
        // including a path that cannot be opened, returns false.
        try (FileOutputStream out = new FileOutputStream(filePath)) {
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
