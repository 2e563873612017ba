/*
 * Makes every request this manager starts come back as a GlideRequest, so callers get that type
 * without casting. as() builds the GlideRequest. The asX, load and download methods delegate to
 * RequestManager and cast what it returns. That cast holds because RequestManager starts its
 * requests through as(). asGif builds its request from as() and passes it through
 * GlideExtensions.applyCircleCrop. Default options handed to setRequestOptions are stored as
 * GlideOptions, and plain RequestOptions are wrapped first.
 */
package com.renvovik.hui313.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.CheckResult;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RawRes;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

/**
 * 请求管理器，所有请求都以 {@link GlideRequest} 返回。
 */
public class GlideRequests extends RequestManager {

    /**
     * All four arguments go to RequestManager unchanged; as() later reads the glide and context
     * fields set there.
     */
    public GlideRequests(@NonNull Glide glide, @NonNull Lifecycle lifecycle, @NonNull RequestManagerTreeNode treeNode, @NonNull Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    @NonNull
    @CheckResult
    public <ResourceType> GlideRequest<ResourceType> as(@NonNull Class<ResourceType> resourceClass) {
        // RequestManager's own methods start their requests here, so requests started through the
        // base type are GlideRequest instances too.
        return new GlideRequest<>(glide, this, resourceClass, context);
    }

    /**
     * Its signature matches RequestManager.asGif(), so it overrides that method. The cast needs
     * applyCircleCrop to return the GlideRequest that as() created.
     */
    @NonNull
    @CheckResult
    public GlideRequest<GifDrawable> asGif() {
        return (GlideRequest<GifDrawable>) GlideExtensions.applyCircleCrop(as(GifDrawable.class));
    }

    /**
     * This method and applyDefaultRequestOptions are both synchronized on this manager, so replacing
     * and appending default options cannot interleave.
     */
    @NonNull
    public synchronized GlideRequests setDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        // This cast succeeds only if super.setDefaultRequestOptions returns a GlideRequests; any other type throws
        // ClassCastException when the method is called.
        return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
    }

    /**
     * Merges the options into the current defaults instead of replacing them; the cast relies on
     * RequestManager returning this manager.
     */
    @NonNull
    public synchronized GlideRequests applyDefaultRequestOptions(@NonNull RequestOptions requestOptions) {
        return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
    }

    /**
     * Returns this manager so calls can be chained, relying on RequestManager returning itself.
     */
    @NonNull
    public GlideRequests addDefaultRequestListener(RequestListener<Object> requestListener) {
        return (GlideRequests) super.addDefaultRequestListener(requestListener);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Bitmap> asBitmap() {
        return (GlideRequest<Bitmap>) super.asBitmap();
    }

    /**
     * super.asGif() reaches RequestManager's own GIF setup, bypassing the asGif override above and
     * so skipping applyCircleCrop.
     */
    @NonNull
    @CheckResult
    public GlideRequest<GifDrawable> asGifDrawable() {
        return (GlideRequest<GifDrawable>) super.asGif();
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.asDrawable();
    }

    /**
     * Each load overload lets RequestManager create the Drawable request and set the model. The
     * result is a GlideRequest because that request was started through as().
     */
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.load(bitmap);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Drawable drawable) {
        return (GlideRequest<Drawable>) super.load(drawable);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable String string) {
        return (GlideRequest<Drawable>) super.load(string);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Uri uri) {
        return (GlideRequest<Drawable>) super.load(uri);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable File file) {
        return (GlideRequest<Drawable>) super.load(file);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable @RawRes @DrawableRes Integer resourceId) {
        return (GlideRequest<Drawable>) super.load(resourceId);
    }

    @Deprecated
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable URL url) {
        return (GlideRequest<Drawable>) super.load(url);
    }

    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable byte[] model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * Java picks overloads by the argument's static type at compile time, so this one runs only
     * when no more specific overload above matches.
     */
    @NonNull
    @CheckResult
    public GlideRequest<Drawable> load(@Nullable Object model) {
        return (GlideRequest<Drawable>) super.load(model);
    }

    /**
     * These three File requests come from RequestManager and are GlideRequest instances for the
     * same reason as the load overloads.
     */
    @NonNull
    @CheckResult
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.downloadOnly();
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> download(@Nullable Object model) {
        return (GlideRequest<File>) super.download(model);
    }

    @NonNull
    @CheckResult
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.asFile();
    }

    /**
     * RequestManager hands its default options to this hook. A GlideOptions is stored as given,
     * and any other RequestOptions has its settings applied onto a new GlideOptions first.
     */
    @Override
    protected void setRequestOptions(@NonNull RequestOptions requestOptions) {
        if (requestOptions instanceof GlideOptions) {
            super.setRequestOptions(requestOptions);
        } else {
            super.setRequestOptions(new GlideOptions().apply(requestOptions));
        }
    }
}
