package com.renvovik.hui313.utils.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import androidx.annotation.ah;
import androidx.core.graphics.drawable.b_2;
import androidx.core.graphics.drawable.d;

import com.bumptech.glide.e_2;
import com.bumptech.glide.g.a.c;
import com.bumptech.glide.k;
import com.bumptech.glide.load.b.j;
import com.bumptech.glide.m;
import com.luck.picture.lib.engine.ImageEngine;

/**
 * 类描述 ：Glide加载引擎
 */
public class GlideImageEngine implements ImageEngine {

    /**
     * Private, so the only instance comes from getInstance.
     */
    private GlideImageEngine(){

    }

    private static GlideImageEngine instance;

    /**
     * Lazily creates the single shared engine; the second null check inside the lock stops two
     * threads that both saw null from each creating one.
     */
    public static GlideImageEngine getInstance(){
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
    public void loadImage(@ah Context context, @ah String url, @ah ImageView imageView) {
        e_2.c(context).b(url).a(imageView);
    }

    /**
     * 加载相册目录封面
     */
    @Override
    public void loadFolderAsBitmapImage(@ah Context context, @ah String url, @ah ImageView imageView, int default_bitmap) {
        e_2.c(context)
                .j()
                .e(180, 180)
                .k()
                .b(0.5f)
                .a(j.a)
                .a(default_bitmap)
                .b(url)
                .a(new c(imageView) {
                    // Instead of setting the bitmap directly, wraps it in a drawable built with
                    // the context's resources and sets that drawable on imageView.
                    @Override
                    protected void a(Bitmap object) {
                        b_2 circularBitmapDrawable=
                                d.a(context.getResources(),object);
                        circularBitmapDrawable.a(8);
                        imageView.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * 加载GIF图片
     */
    @Override
    public void loadAsGifImage(@ah Context context, @ah String url, @ah ImageView imageView) {
        e_2.c(context)
                .k()
                .a(j.b)
                .a(k.HIGH)
                .b(url)
                .a(imageView);
    }

    /**
     * 加载图片列表图片
     */
    @Override
    public void loadAsBitmapGridImage(@ah Context context, @ah String url, @ah ImageView imageView, int default_bitmap) {
        e_2.c(context)
                .j()
                .e(200, 200)
                .k()
                .a(j.a)
                .a(default_bitmap)
                .b(url)
                .a(imageView);
    }
}
