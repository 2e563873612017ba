/*
 * Adds a Glide extension that takes a GifDrawable request builder and gives it a
 * DrawableTransitionOptions transition plus a shared, locked set of options that decode as
 * GifDrawable; GlideRequests.asGif passes each new GIF request through it.
 */
package com.renvovik.hui313.utils.glide;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.annotation.GlideType;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;

/**
 * Glide 扩展方法。
 */
@com.bumptech.glide.annotation.GlideExtension
public class GlideExtensions {

    //共享的静态请求选项
    private static final RequestOptions circleCropOptions = RequestOptions.decodeTypeOf(GifDrawable.class).lock();

    private GlideExtensions() {
        //禁止实例化
    }

    /**
     * The shared options are locked, so no request can modify them and every caller gets the same
     * settings.
     */
    @GlideType(GifDrawable.class)
    public static RequestBuilder<GifDrawable> applyCircleCrop(RequestBuilder<GifDrawable> requestBuilder) {
        return requestBuilder.transition(new DrawableTransitionOptions())
                .apply(circleCropOptions);
    }
}
