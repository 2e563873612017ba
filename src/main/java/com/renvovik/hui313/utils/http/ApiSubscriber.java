/*
 * Base observer for RequestHelper and FileDownloader calls. Each emitted value goes to onSuccess,
 * and any error is turned into a short user-facing message passed to onFailure. The default
 * onFailure, like the default onProgress, does nothing.
 */
package com.renvovik.hui313.utils.http;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import io.reactivex.observers.DisposableObserver;

import java.net.SocketTimeoutException;

import org.json.JSONException;

import retrofit2.HttpException;

/**
 * 封装接口请求，并统一处理异常
 */

public abstract class ApiSubscriber<T> extends DisposableObserver<T> {

    protected abstract void onSuccess(T t);

    protected void onFailure(String errorMsg) {
    }

    protected void onProgress(long progress, long total) {
    }

    public final void onNext(T t) {
        onSuccess(t);
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onError(Throwable e) {
        // HttpException covers replies outside the 2xx range. Errors of any other unlisted type,
        // such as a null result or a wrapped IOException, fall to the last branch and share its
        // connection message.
        if (e instanceof HttpException) {

            onFailure("网络连接异常");
        } else if (e instanceof SocketTimeoutException) {
            onFailure("网络连接超时");
        } else if (e instanceof JSONException || e instanceof JsonParseException || e instanceof ParseException) {
            onFailure("数据解析错误");
        } else {
            onFailure("网络连接异常");
        }
    }
}
