/*
 * A Glide bitmap transformation. It redraws the incoming bitmap at its own size into a pooled
 * ARGB_8888 bitmap with rounded corners and an optional stroked border, ignoring outWidth and
 * outHeight. The radius and border width are dp values multiplied by the system display density.
 * equals, hashCode and updateDiskCacheKey all derive from the radius and border settings.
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
 * Describe: glide 框架圆角
 */
public class RoundTransform extends BitmapTransformation {

    /**
     * ID_BYTES, radius and any border settings are written by updateDiskCacheKey(MessageDigest) as the cache key, so changing this
     * string changes that key.
     */
    private static final String ID = "com.hmt.commission.utils.glide.GlideRoundTransform";

    /**
     * Encoded once when the class loads and reused by every updateDiskCacheKey call.
     */
    private static final byte[] ID_BYTES = ID.getBytes(CHARSET);

    /**
     * Corner radius in pixels, truncated: radiusDP 8 at density 2.75 gives 22.
     */
    private final int radius;

    //设置边框的宽度
    private float borderWidth = 0;

    /**
     * Colour passed to Paint.setColor; it is used only when borderWidth > 0.
     */
    private int borderColor;

    /**
     * Leaves borderWidth and borderColor at 0, so no border is drawn and only the ID and radius
     * enter the disk key.
     */
    public RoundTransform(int radiusDP) {
        super();
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
    }

    public RoundTransform(Context context, int radiusDP, int borderWidth, int borderColor) {
        super();
        this.radius = (int) (radiusDP * Resources.getSystem().getDisplayMetrics().density);
        // Not truncated: borderWidth 2 at density 2.75 gives 5.5 pixels.
        this.borderWidth = borderWidth * Resources.getSystem().getDisplayMetrics().density;
        this.borderColor = borderColor;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        return roundCorners(pool, toTransform);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoundTransform) {
            RoundTransform other = (RoundTransform) o;
            // equals and hashCode both rely on radius and the border settings, so any change must be made in both.
            return this.radius == other.radius
                    && this.borderWidth == other.borderWidth
                    && this.borderColor == other.borderColor;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Nests Util.hashCode so the ID, radius, borderWidth and borderColor all contribute to the
        // hash.
        return Util.hashCode(ID.hashCode(), Util.hashCode(radius, Util.hashCode(borderWidth, Util.hashCode(borderColor))));
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID_BYTES);
        messageDigest.update(ByteBuffer.allocate(4).putInt(radius).array());
        // The colour is written only when there is a positive width, because it affects the drawn
        // output only then. The float and the int together fill the 8 bytes.
        if (borderWidth > 0) {
            messageDigest.update(ByteBuffer.allocate(8).putFloat(borderWidth).putInt(borderColor).array());
        }
    }


    private Bitmap roundCorners(BitmapPool pool, Bitmap source) {
        if (source == null) {
            return null;
        }
        Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // Insets by borderWidth on each side, and the shader is not shifted. A 100×100 source with
        // a 5.5 border is clipped to (5.5, 5.5, 94.5, 94.5), not scaled down.
        RectF rectF = new RectF(borderWidth, borderWidth, source.getWidth() - borderWidth, source.getHeight() - borderWidth);
        canvas.drawRoundRect(rectF, radius, radius, paint);
        //如果有boder的width则再次添加一个圆角外边框
        if (borderWidth > 0) {
            Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            borderPaint.setColor(borderColor);
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            // The stroke is centred on the inset rectangle's edge, so it straddles the image edge
            // and the margin.
            canvas.drawRoundRect(rectF, radius, radius, borderPaint);
        }
        return result;
    }
}
