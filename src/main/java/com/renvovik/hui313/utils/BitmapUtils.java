/*
 * Static bitmap helpers: draw a view into a bitmap, name and register saved images, resize
 * bitmaps, compress them toward a byte limit, decode down-sampled thumbnails and grab a video
 * frame. loadThumbnail chains a sampled decode into scaleBitmap with recycling, and bitmapToBytes
 * and scaleBitmap take a recycle flag that hands ownership of the input to the method.
 */
package com.renvovik.hui313.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.view.View;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

/**
 * 图片工具类
 */
public class BitmapUtils {

    /**
     * 把View绘制成Bitmap
     */
    public static Bitmap captureView(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        // A view that has not been laid out yet reports 0 size; measuring with UNSPECIFIED on both
        // axes gives its natural size, and layout at the origin places it so draw has something to
        // render.
        if (width <= 0 || height <= 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            width = view.getMeasuredWidth();
            height = view.getMeasuredHeight();
            view.layout(0, 0, width, height);
        }
        // createBitmap throws on a zero width or height, so a view that still measures 0 by 0
        // yields a blank 1 by 1 bitmap instead.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * 生成图片文件名，如 IMG_20240101_120000.jpg
     */
    public static String createImageName() {
        // A fresh SimpleDateFormat per call because the class is not thread-safe; names only go
        // down to the second, so two calls within one second return the same name.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date()) + ".jpg";
    }

    /**
     * 通知相册扫描新文件
     */
    public static void notifyGallery(Context context, File file) {
        // Sends a media scanner broadcast with a file Uri so the gallery indexes the new file.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
    }

    /**
     * 按比例缩放
     */
    public static Bitmap scale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The last argument true turns on filtering, which smooths the result; the output size is
        // the source size times scale on each axis.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 缩放到长边为maxSize
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize) {
        return scaleBitmap(bitmap, maxSize, false);
    }

    /**
     * 缩放到长边为maxSize，recycle为true时回收原图
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, int maxSize, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // The ratio maps the longer side to maxSize, so smaller images are enlarged too. For
        // example 4000 by 3000 with maxSize 1000 gives ratio 0.25 and 1000 by 750, while 500 by
        // 200 gives ratio 2 and 1000 by 400.
        float ratio = (float) maxSize / Math.max(width, height);
        // Math.max(1, ...) keeps a thin side from rounding to zero, which createScaledBitmap would
        // reject; 4000 by 1 at maxSize 1000 gives round(0.25) = 0, raised to 1.
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * ratio)), Math.max(1, Math.round(height * ratio)), true);
        // createScaledBitmap can hand back the same object when the size does not change, so the
        // input is recycled only when it differs; otherwise the bitmap being returned would be
        // recycled.
        if (recycle && scaled != bitmap) {
            bitmap.recycle();
        }
        return scaled;
    }

    /**
     * 压缩为不超过maxBytes的JPEG字节数组
     */
    public static byte[] bitmapToBytes(Bitmap bitmap, int maxBytes, boolean recycle) {
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Starts at quality 100 and drops by 10 while the output is over maxBytes, so at most ten
        // encodes run (100 down to 10). If quality 10 is still too big, those bytes are returned
        // anyway, so the result can exceed maxBytes.
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxBytes && quality > 10) {
            quality -= 10;
            // Clears the buffer so each attempt replaces the previous bytes instead of adding to
            // them.
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Recycled only after the last compress; with recycle true the caller must not touch the
        // bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return out.toByteArray();
    }

    /**
     * 从文件加载长边约为maxSize的缩略图
     */
    public static Bitmap loadThumbnail(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode fills outWidth and outHeight without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the power-of-two sample while the halved long side still reaches maxSize. With a
        // 4000 px long side and maxSize 1000: 2000 ≥ 1000 gives 2, 1000 ≥ 1000 gives 4, 500 stops,
        // so the image decodes at about 1000 px. An unreadable file leaves both sizes at -1, the
        // loop does not run, and the null decode passes through scaleBitmap as null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        // Sampling only gets within a factor of two, so scaleBitmap makes the exact fit; the
        // decoded intermediate belongs only to this method, so recycle is true.
        return scaleBitmap(BitmapFactory.decodeFile(path, options), maxSize, true);
    }

    /**
     * 获取视频第一帧
     */
    public static Bitmap getVideoThumbnail(String path) {
        if (path == null) {
            return null;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Paths starting with http use the overload that takes a headers map, which network
            // sources need; other paths are opened as local files.
            if (path.startsWith("http")) {
                retriever.setDataSource(path, new HashMap<String, String>());
            } else {
                retriever.setDataSource(path);
            }
            return retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            return null;
        } finally {
            // release has its own try so a failure while freeing the retriever cannot replace the
            // frame or null already being returned.
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
