package com.bumptech.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.RequestManagerRetriever;
import com.renvovik.hui313.utils.glide.GlideRequests;

import java.util.Collections;
import java.util.Set;

/**
 * The class Glide's annotation processor (com.github.bumptech.glide:compiler) generates for an app
 * with a generated API; Glide loads it by this name. Its factory makes every request manager a
 * GlideRequests, which GlideImageLoader.with returns.
 */
@SuppressWarnings("unused")
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {

    public GeneratedAppGlideModuleImpl(Context context) {
    }

    @NonNull
    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        return Collections.emptySet();
    }

    @NonNull
    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        return new RequestManagerRetriever.RequestManagerFactory() {
            @NonNull
            @Override
            public RequestManager build(@NonNull Glide glide, @NonNull com.bumptech.glide.manager.Lifecycle lifecycle,
                                        @NonNull com.bumptech.glide.manager.RequestManagerTreeNode treeNode,
                                        @NonNull Context context) {
                return new GlideRequests(glide, lifecycle, treeNode, context);
            }
        };
    }
}
