package com.renvovik.hui313.utils.glide;

import com.bumptech.glide.m;

/**
 * Glide 扩展方法。
 */
@com.bumptech.glide.annotation.GlideExtension
public class GlideExtensions {

    //共享的静态请求选项
    private static final com.bumptech.glide.g.h circleCropOptions = com.bumptech.glide.g.h.b(com.bumptech.glide.load.d.e.c.class).t();

    private GlideExtensions() {
        //禁止实例化
    }

    @com.bumptech.glide.a.e(a = com.bumptech.glide.load.d.e.c.class)
    public static m<com.bumptech.glide.load.d.e.c> applyCircleCrop(m<com.bumptech.glide.load.d.e.c> requestBuilder) {
        // circleCropOptions is built once and reused by every call, while a new transformation
        // instance is created each time.
        return requestBuilder.a(new com.bumptech.glide.load.d.c.c())
                .a(circleCropOptions);
    }
}
