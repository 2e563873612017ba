/*
 * Declares the three raw Retrofit calls that HttpRequest makes; every method takes the full
 * request URL via @Url and returns the body as a plain String.
 */
package com.renvovik.hui313.utils.net;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 类描述 ：网络请求接口
 */
public interface ApiService {

    @GET
    Call<String> get(@Url String url);

    @FormUrlEncoded
    @POST
    Call<String> postForm(@Url String url, @FieldMap Map<String, String> params);

    /**
     * The body is sent as given, so the caller chooses its media type.
     */
    @POST
    Call<String> postJson(@Url String url, @Body RequestBody body);

}
