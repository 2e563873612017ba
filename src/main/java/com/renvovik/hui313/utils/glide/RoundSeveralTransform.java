/*
 * A Glide bitmap transformation. It redraws the incoming bitmap at its own size into a pooled
 * ARGB_8888 bitmap with rounded corners, then paints the source back over each corner whose flag
 * is false so that corner is square. outWidth and outHeight are not used, so nothing is resized or
 * cropped. The radius and the four flags are the only state that equals, hashCode and
 * updateDiskCacheKey read, so Glide can tell its cached results apart.
 */
package com.renvovik.hui313.utils.glide;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * Describe: Glide 框架的图片圆角变化多边可设置
 */
public class RoundSeveralTransform extends BitmapTransformation {

    /**
     * ID_BYTES, radius and the corner flags are what updateDiskCacheKey(MessageDigest) writes, so changing this string changes the
     * key for every result cached with it.
     */
    private static final String ID = "com.hmt.commission.utils.glide.GlideRoundSeveralTransform";

    /**
     * Encoded once when the class loads and reused by every updateDiskCacheKey call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Pixel value used both for the rounding and as the side of each square corner patch.
     */
    private final int radius;

    //为 false 时左上角绘制成直角
    private boolean topLeftSquare;

    //为 false 时右上角绘制成直角
    private boolean topRightSquare;

    //为 false 时左下角绘制成直角
    private boolean bottomLeftSquare;

    //为 false 时右下角绘制成直角
    private boolean bottomRightSquare;

    /**
     * Stores radiusDP as given, with no density scaling. All four flags keep their default false,
     * so every corner ends up square.
     */
    public RoundSeveralTransform(int radiusDP) {
        super();
        this.radius = radiusDP;
    }

    public RoundSeveralTransform(Context context, int radiusDP,
                                 boolean isTopLeftSquare,
                                 boolean isTopRightSquare,
                                 boolean isBottomLeftSquare,
                                 boolean isBottomRightSquare) {
        super();
        // The cast truncates: radiusDP 6 at density 2.75 gives (int) 16.5 = 16.
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
        this.topLeftSquare = isTopLeftSquare;
        this.topRightSquare = isTopRightSquare;
        this.bottomLeftSquare = isBottomLeftSquare;
        this.bottomRightSquare = isBottomRightSquare;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The input bitmap goes straight to roundCorners, so the output has exactly the input's
        // width and height.
        return roundCorners(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundSeveralTransform) {
            RoundSeveralTransform other = (RoundSeveralTransform) o;
            return this.radius == other.radius
                    && this.topLeftSquare == other.topLeftSquare
                    && this.topRightSquare == other.topRightSquare
                    && this.bottomLeftSquare == other.bottomLeftSquare
                    && this.bottomRightSquare == other.bottomRightSquare;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Flag hashes are summed, so swapping two flags leaves the hash unchanged while equals
        // still distinguishes the two transforms.
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius)) + Util.hashCode(topLeftSquare) + Util.hashCode(topRightSquare)
                + Util.hashCode(bottomLeftSquare) + Util.hashCode(bottomRightSquare);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        // One byte per corner, 1 or 0, written after the ID and the 4-byte radius. Changing their
        // order changes every key.
        messageDigest.update(new byte[]{(byte) (topLeftSquare ? 1 : 0), (byte) (topRightSquare ? 1 : 0),
                (byte) (bottomLeftSquare ? 1 : 0), (byte) (bottomRightSquare ? 1 : 0)});
    }

    // 获得圆角图片的方法
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // Same dimensions as the source, so the shader maps source pixels one to one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Rounds every corner first, and the patches below square the chosen ones again using the
        // same shader paint.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //左上角
        if (!topLeftSquare) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        //右上角
        if (!topRightSquare) {
            // Example: a 200×100 source with radius 20 gets its top-right patch at (180, 0, 200,
            // 20).
            canvas.drawRect(rectF.right - radius, 0f, rectF.right, radius, paint);
        }
        //左下角
        if (!bottomLeftSquare) {
            // For that 200×100 source, the bottom-left patch is (0, 80, 20, 100).
            canvas.drawRect(0f, rectF.bottom - radius, radius, rectF.bottom, paint);
        }
        //右下角
        if (!bottomRightSquare) {
            canvas.drawRect(rectF.right - radius, rectF.bottom - radius, rectF.right, rectF.bottom, paint);
        }
        return result;
    }
}
