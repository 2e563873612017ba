/*
 * Request builder that adds nothing of its own; it passes its arguments straight to RequestBuilder
 * so that a typed subclass can be handed out.
 */
package com.renvovik.hui313.utils.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * 请求构建器，由 {@link GlideRequests} 创建（同 Glide 注解处理器生成的 GlideRequest）。
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements Cloneable {

    /**
     * Package-private, so only classes in this package can create it.
     */
    GlideRequest(@NonNull Glide glide, @NonNull RequestManager requestManager,
                 @NonNull Class<TranscodeType> transcodeClass, @NonNull Context context) {
        super(glide, requestManager, transcodeClass, context);
    }
}
