/*
 * A Glide bitmap transformation. It center-crops through CenterCrop, then draws the result into a
 * pooled ARGB_8888 bitmap with rounded corners. Any corner whose flag is false is made square
 * again by painting the source over it. The radius and the four flags are fixed at construction,
 * and they are all that equals, hashCode and updateDiskCacheKey compare or write, so Glide's
 * caches separate results made with different settings.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.util.Util;

import java.nio.ByteBuffer;
import java.security.MessageDigest;

/**
 * ClassName:  RoundSeveralCenterCropTransform
 * Description: 扩展的根据bitmap 的大小 来进行圆角子类
 */
public class RoundSeveralCenterCropTransform extends CenterCrop {

    /**
     * ID_BYTES, radius and the corner flags form the bytes written by updateDiskCacheKey(MessageDigest), so changing this string
     * changes the cache key.
     */
    private static final String ID = "com.hmt.commission.utils.glide.GlideRoundSeveralTransform";

    /**
     * Encoded once when the class loads and reused by every updateDiskCacheKey call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Pixel value used both as the rounding radius and as the side of the square patch that
     * roundCorners paints over a corner.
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
     * Stores radiusDP unchanged, without the density scaling the other constructor applies. All
     * four flags stay false, so roundCorners paints every corner square.
     */
    public RoundSeveralCenterCropTransform(int radiusDP) {
        super();
        this.radius = radiusDP;
    }

    public RoundSeveralCenterCropTransform(Context context, int radiusDP,
                                           boolean isTopLeftSquare,
                                           boolean isTopRightSquare,
                                           boolean isBottomLeftSquare,
                                           boolean isBottomRightSquare) {
        super();
        // The cast truncates: radiusDP 10 at density 2.75 gives (int) 27.5 = 27.
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
        this.topLeftSquare = isTopLeftSquare;
        this.topRightSquare = isTopRightSquare;
        this.bottomLeftSquare = isBottomLeftSquare;
        this.bottomRightSquare = isBottomRightSquare;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The superclass's transform() runs first, and its result is what gets rounded. The corners
        // therefore follow that bitmap's size, not toTransform's.
        return roundCorners(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundSeveralCenterCropTransform) {
            RoundSeveralCenterCropTransform other = (RoundSeveralCenterCropTransform) o;
            // The flags are compared one by one, so two transforms that differ only in which
            // corner is square are not equal.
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
        // The four flag hashes are added to the radius hash. Addition ignores order, so transforms
        // that only swap two flags share a hash; this is allowed because equals still tells them
        // apart.
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius)) + Util.hashCode(topLeftSquare) + Util.hashCode(topRightSquare)
                + Util.hashCode(bottomLeftSquare) + Util.hashCode(bottomRightSquare);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        // After the ID and the 4-byte radius comes one byte per corner, 1 or 0, in top-left,
        // top-right, bottom-left, bottom-right order; reordering these changes every key.
        messageDigest.update(new byte[]{
                (byte) (topLeftSquare ? 1 : 0),
                (byte) (topRightSquare ? 1 : 0),
                (byte) (bottomLeftSquare ? 1 : 0),
                (byte) (bottomRightSquare ? 1 : 0)});
    }

    // 获得圆角图片的方法
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The result has the size of the center-cropped bitmap, so the shader paints it one to
        // one.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
        // Rounds all four corners first. The drawRect calls below then refill chosen corners with
        // source pixels, which works because the shader paints the source at the same coordinates
        // wherever it draws.
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //左上角
        if (!topLeftSquare) {
            canvas.drawRect(0f, 0f, radius, radius, paint);
        }
        //右上角
        if (!topRightSquare) {
            // Example: a 200×100 result with radius 20 gets its top-right patch at (180, 0, 200,
            // 20).
            canvas.drawRect(rectF.right - radius, 0f, rectF.right, radius, paint);
        }
        //左下角
        if (!bottomLeftSquare) {
            canvas.drawRect(0f, rectF.bottom - radius, radius, rectF.bottom, paint);
        }
        //右下角
        if (!bottomRightSquare) {
            // With the same 200×100 result and radius 20, the bottom-right patch is (180, 80, 200,
            // 100).
            canvas.drawRect(rectF.right - radius, rectF.bottom - radius, rectF.right, rectF.bottom, paint);
        }
        return result;
    }

}
