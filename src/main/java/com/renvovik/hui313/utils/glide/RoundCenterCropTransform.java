/*
 * A Glide bitmap transformation. It first center-crops through CenterCrop, then redraws that
 * result into a pooled ARGB_8888 bitmap of the same size with rounded corners and an optional
 * stroked border. The radius and border width are fixed at construction, as dp values multiplied
 * by the system display density. equals, hashCode and updateDiskCacheKey all derive from the
 * radius and border settings, so Glide can match cached results to a transformation's settings.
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
 * ClassName:  RoundCenterCropTransform
 * Description: 扩展的根据bitmap 的大小 来进行圆角子类
 */
public class RoundCenterCropTransform extends CenterCrop {

    /**
     * ID_BYTES, radius and, when a border is set, its width and colour are what updateDiskCacheKey(MessageDigest)
     * writes, so changing this string changes the cache key.
     */
    private static final String ID = "com.hmt.commission.utils.glide.GlideRoundTransformCenterCrop";

    /**
     * Encoded once when the class loads and reused by every updateDiskCacheKey call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Corner radius in pixels, truncated toward zero: radiusDP 8 at density 2.75 gives 22, and 3
     * at density 1.5 gives (int) 4.5 = 4.
     */
    private final int radius;

    //设置边框的宽度
    private float borderWidth = 0;

    /**
     * Colour passed to Paint.setColor. It is read only when borderWidth > 0, and it stays 0 with
     * the one-argument constructor.
     */
    private int borderColor;

    /**
     * Leaves borderWidth at 0, so roundCorners draws no border and updateDiskCacheKey writes only
     * the ID and the radius.
     */
    public RoundCenterCropTransform(int radiusDP) {
        super();
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
    }

    public RoundCenterCropTransform(Context context, int radiusDP, int borderWidth, int borderColor) {
        super();
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
        // Kept as a float and not truncated: borderWidth 2 at density 2.75 gives 5.5 pixels.
        this.borderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The superclass's transform() runs first, and rounding and the border apply to the bitmap it
        // returns.
        return roundCorners(pool, super.transform(pool, toTransform, outWidth, outHeight));
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundCenterCropTransform) {
            RoundCenterCropTransform other = (RoundCenterCropTransform) o;
            // equals and hashCode use radius, borderWidth and borderColor, so keep the two in step.
            return this.radius == other.radius
                    && Float.compare(this.borderWidth, other.borderWidth) == 0
                    && this.borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nests Util.hashCode so that the ID, radius, borderWidth and borderColor all feed the
        // hash. Objects that equals treats as equal have the same fields and so the same hash.
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius, Util.hashCode(borderWidth, Util.hashCode(borderColor))));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        // Border bytes are written only for a positive width, because otherwise the colour never
        // reaches the canvas. With radius 22 and no border, the digest gets the ID bytes and then
        // 00 00 00 16.
        if (borderWidth > 0) {
            // A 4-byte float followed by a 4-byte int fills the 8-byte buffer exactly.
            messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array());
        }
    }

    // 获得圆角图片的方法
    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        // The result has the source's size, so the shader maps source pixels one to one with no
        // scaling.
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Inset by borderWidth on every side: a 100×100 source with a 5.5 border gives (5.5, 5.5,
        // 94.5, 94.5). The shader is not shifted, so the image is clipped at the inset rather than
        // shrunk.
        RectF rectF = new RectF(borderWidth, borderWidth, source.getWidth() - borderWidth, source.getHeight() - borderWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //如果有boder的width则再次添加一个圆角外边框
        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            // Strokes the same rounded rectangle. An Android stroke is centred on the path, so
            // half lies over the image's edge and half in the inset margin.
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
        }
        return result;
    }
}
