package com.renvovik.hui313.utils.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import androidx.annotation.ah;
import androidx.annotation.ai;
import androidx.annotation.al;
import androidx.annotation.q;

import com.bumptech.glide.Glide;
import com.bumptech.glide.m;
import com.bumptech.glide.n;

import java.io.File;
import java.net.URL;

/**
 * 请求管理器，所有请求都以 {@link GlideRequest} 返回。
 */
public class GlideRequests extends n {

    /**
     * Arguments go to the superclass unchanged; this class adds no fields of its own.
     */
    public GlideRequests(@ah Glide glide, @ah com.bumptech.glide.d.h requestTracker, @ah com.bumptech.glide.d.m lifecycle, @ah Context context) {
        super(glide, requestTracker, lifecycle, context);
    }

    @ah
    @androidx.annotation.j
    public <ResourceType> GlideRequest<ResourceType> as(@ah Class<ResourceType> resourceClass) {
        // The a(Class) override below forwards here, so requests started through the base type are
        // GlideRequest instances too.
        return new GlideRequest<>(a, this, resourceClass, b);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<com.bumptech.glide.load.d.e.c> asGif() {
        // The request is passed through GlideExtensions.applyCircleCrop before it is returned. The
        // cast is needed because that method returns the base builder type.
        return (GlideRequest<com.bumptech.glide.load.d.e.c>) GlideExtensions.applyCircleCrop(as(com.bumptech.glide.load.d.e.c.class));
    }

    /**
     * This method and addDefaultRequestOptions are both synchronized on this manager, so replacing
     * and appending default options cannot interleave.
     */
    @ah
    public synchronized GlideRequests setDefaultRequestOptions(@ah com.bumptech.glide.g.h requestOptions) {
        // This cast succeeds only if super.b returns a GlideRequests; any other type throws
        // ClassCastException when the method is called.
        return (GlideRequests) super.b(requestOptions);
    }

    @ah
    public synchronized GlideRequests addDefaultRequestOptions(@ah com.bumptech.glide.g.h requestOptions) {
        return (GlideRequests) super.c(requestOptions);
    }

    @ah
    public GlideRequests addDefaultRequestListener(com.bumptech.glide.g.g<Object> requestListener) {
        return (GlideRequests) super.a(requestListener);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Bitmap> asBitmap() {
        // Like the other typed methods, this assumes the superclass result is a GlideRequest and
        // fails with ClassCastException otherwise.
        return (GlideRequest<Bitmap>) super.j();
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<com.bumptech.glide.load.d.e.c> asGifDrawable() {
        return (GlideRequest<com.bumptech.glide.load.d.e.c>) super.k();
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> asDrawable() {
        return (GlideRequest<Drawable>) super.l();
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai Bitmap bitmap) {
        return (GlideRequest<Drawable>) super.b(bitmap);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai Drawable drawable) {
        return (GlideRequest<Drawable>) super.b(drawable);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai String string) {
        return (GlideRequest<Drawable>) super.b(string);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai Uri uri) {
        return (GlideRequest<Drawable>) super.b(uri);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai File file) {
        return (GlideRequest<Drawable>) super.b(file);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai @al @q Integer resourceId) {
        return (GlideRequest<Drawable>) super.b(resourceId);
    }

    @Deprecated
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai URL url) {
        return (GlideRequest<Drawable>) super.b(url);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai byte[] model) {
        return (GlideRequest<Drawable>) super.b(model);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<Drawable> load(@ai Object model) {
        // This is the catch-all overload. Java picks the more specific overloads above at compile
        // time, so only arguments of other static types end up here.
        return (GlideRequest<Drawable>) super.b(model);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<File> downloadOnly() {
        return (GlideRequest<File>) super.m();
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<File> download(@ai Object model) {
        return (GlideRequest<File>) super.c(model);
    }

    @ah
    @androidx.annotation.j
    public GlideRequest<File> asFile() {
        return (GlideRequest<File>) super.n();
    }

    @Override
    protected void a(@ah com.bumptech.glide.g.h requestOptions) {
        // Options of any other type are first copied into a fresh GlideOptions, so this override
        // always hands a GlideOptions to the superclass.
        if (requestOptions instanceof GlideOptions) {
            super.a(requestOptions);
        } else {
            super.a(new GlideOptions().a(requestOptions));
        }
    }

    // 以下方法覆盖父类方法，转交给上面返回 GlideRequest 的方法

    @Override
    @ah
    @androidx.annotation.j
    public m a(@ah Class resourceClass) {
        // Each base-class entry point must keep forwarding to its typed counterpart above. If one
        // side of a pair changes, change the other as well.
        return as(resourceClass);
    }

    @Override
    @ah
    public n a(com.bumptech.glide.g.g requestListener) {
        // There is no recursion here: addDefaultRequestListener calls super.a, not this override.
        return addDefaultRequestListener(requestListener);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai Drawable drawable) {
        return load(drawable);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai Uri uri) {
        return load(uri);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai File file) {
        return load(file);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai @al @q Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai Object model) {
        return load(model);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai String string) {
        return load(string);
    }

    @Override
    @Deprecated
    @androidx.annotation.j
    public Object a(@ai URL url) {
        return load(url);
    }

    @Override
    @ah
    @androidx.annotation.j
    public Object a(@ai byte[] model) {
        return load(model);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai Bitmap bitmap) {
        return load(bitmap);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai Drawable drawable) {
        return load(drawable);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai Uri uri) {
        return load(uri);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai File file) {
        return load(file);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai @al @q Integer resourceId) {
        return load(resourceId);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai Object model) {
        return load(model);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai String string) {
        return load(string);
    }

    @Override
    @Deprecated
    @androidx.annotation.j
    public m b(@ai URL url) {
        return load(url);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m b(@ai byte[] model) {
        return load(model);
    }

    @Override
    @ah
    public n b(@ah com.bumptech.glide.g.h requestOptions) {
        // There is no recursion here: setDefaultRequestOptions calls super.b, not this override.
        return setDefaultRequestOptions(requestOptions);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m c(@ai Object model) {
        return download(model);
    }

    @Override
    @ah
    public n c(@ah com.bumptech.glide.g.h requestOptions) {
        // There is no recursion here: addDefaultRequestOptions calls super.c, not this override.
        return addDefaultRequestOptions(requestOptions);
    }

    @Override
    @ah
    @androidx.annotation.j
    public m j() {
        return asBitmap();
    }

    @Override
    @ah
    @androidx.annotation.j
    public m k() {
        return asGifDrawable();
    }

    @Override
    @ah
    @androidx.annotation.j
    public m l() {
        return asDrawable();
    }

    @Override
    @ah
    @androidx.annotation.j
    public m m() {
        return downloadOnly();
    }

    @Override
    @ah
    @androidx.annotation.j
    public m n() {
        return asFile();
    }
}
