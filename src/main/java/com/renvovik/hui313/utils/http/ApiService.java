/*
 * Retrofit endpoints that take their full address from each call's @Url. downloadFile gives
 * FileDownloader the raw body, and the other three return the body as a String.
 */
package com.renvovik.hui313.utils.http;

import io.reactivex.Observable;

import java.util.Map;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * 请求接口
 */
public interface ApiService {
    @Streaming
    @GET
    Observable<ResponseBody> downloadFile(@Url String url);

    @GET
    Observable<String> getText(@Url String url);

    @FormUrlEncoded
    @POST
    Observable<String> postForm(@Url String url, @FieldMap Map<String, String> params);

    @POST
    Observable<String> postJson(@Url String url, @Body RequestBody requestBody);
}
