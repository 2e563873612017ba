/*
 * Supplies the picture selector with Glide-based image loading. Each of the four loader methods
 * builds a fresh Glide request for the given context, URL and view, and they differ in decode
 * type, size, caching and placeholder. One shared instance is created lazily through getInstance,
 * and the private constructor keeps callers from making others.
 */
package com.renvovik.hui313.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * 类描述 ：Glide加载引擎
 */
public class GlideImageEngine implements ImageEngine {

    private GlideImageEngine(){

    }

    private static GlideImageEngine instance;

    public static GlideImageEngine getInstance(){
        // The unlocked check skips synchronization once the instance exists. The second check
        // inside the lock stops two threads that both saw null from each building an instance.
        if(instance==null){
            synchronized (GlideImageEngine.class){
                if(instance==null){
                    instance=new GlideImageEngine();
                }
            }
        }
        return instance;
    }

    /**
     * 加载图片
     */
    @Override
    public void loadImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadFolderAsBitmapImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, int default_bitmap) {
        // Folder covers are requested at 180 by 180, cropped to fill, then scaled by the 0.5
        // multiplier, so the decode targets about 90 by 90. All cache variants are kept on disk,
        // and the placeholder resource shows until the bitmap arrives.
        Glide.with(context)
                .asBitmap()
                .override(180, 180)
                .centerCrop()
                .sizeMultiplier(0.5f)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(default_bitmap)
                .load(url)
                .into(new BitmapImageViewTarget(imageView) {
                    // Overrides the target's plain bitmap setting so the loaded cover is wrapped
                    // in a rounded drawable with an 8 pixel corner radius.
                    @Override
                    protected void setResource(Bitmap object) {
                        RoundedBitmapDrawable circularBitmapDrawable=
                                RoundedBitmapDrawableFactory.create(context.getResources(),object);
                        circularBitmapDrawable.setCornerRadius(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * 加载GIF图片
     */
    @Override
    public void loadAsGifImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView) {
        // GIFs skip the disk cache and are scheduled ahead of normal-priority loads.
        Glide.with(context)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .priority(Priority.HIGH)
                .load(url)
                .into(imageView);
    }

    /**
     * 加载图片列表图片
     */
    @Override
    public void loadAsBitmapGridImage(@NonNull Context context, @NonNull String url, @NonNull ImageView imageView, int default_bitmap) {
        // Grid thumbnails are decoded at 200 by 200 with center crop and are set on the view as
        // plain bitmaps, without the rounded corners that folder covers get.
        Glide.with(context)
                .asBitmap()
                .override(200, 200)
                .centerCrop()
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .placeholder(default_bitmap)
                .load(url)
                .into(imageView);
    }
}
