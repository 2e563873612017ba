/*
 * Request options whose apply override keeps the return type as GlideOptions, so chained calls
 * stay typed.
 */
package com.renvovik.hui313.utils.glide;

import androidx.annotation.CheckResult;
import androidx.annotation.NonNull;

import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * 请求选项（同 Glide 注解处理器生成的 GlideOptions）。
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    @NonNull
    @CheckResult
    public GlideOptions apply(@NonNull BaseRequestOptions<?> options) {
        // The cast holds because super.apply returns this same object.
        return (GlideOptions) super.apply(options);
    }
}
