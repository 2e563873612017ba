/*
 * Turns Retrofit's outcome into two hooks: onSuccess receives the body of a 2xx response, and
 * every other result reaches onError as a short user-facing message.
 */
package com.renvovik.hui313.utils.net;

import android.net.ParseException;

import com.google.gson.JsonParseException;

import java.net.SocketTimeoutException;

import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 类描述 ：回调
 */
public abstract class HttpCallback<T> implements Callback<T> {

    /**
     * A non-2xx status reaches onError without the status code or error body, and a success body
     * can be null if the server sent none.
     */
    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        if (response.isSuccessful()) {
            onSuccess(response.body());
        } else {
            onError("服务器异常");
        }
    }

    /**
     * Picks the message from the failure type: timeouts and parse errors get their own text, and
     * everything else falls back to the connection message.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        if (t instanceof HttpException) {
            //对http请求错误码处理
            onError("网络连接异常");
        } else if (t instanceof SocketTimeoutException) {
            //对请求超时处理
            onError("网络连接超时");
        } else if (t instanceof JSONException
                || t instanceof JsonParseException
                || t instanceof ParseException) {
            //对解析错误进行处理
            onError("数据解析错误");
        } else {
            //其他异常处理
            onError("网络连接异常");
        }
    }

    /**
     * Called by HttpRequest just before the call is enqueued; it does nothing unless overridden.
     */
    public void onStart() { }

    public void onError(String msg) { }

    public abstract void onSuccess(T t);

}
