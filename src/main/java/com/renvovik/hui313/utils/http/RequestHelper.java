/*
 * Sends GET, form POST and JSON POST requests through one lazily built Retrofit service and
 * delivers the String reply to an ApiSubscriber on the main thread. Each public request method
 * first logs the call and then encodes the parameters: into the query string for GET, into new
 * field names and values for form posts, while JSON posts send them as given. An application
 * interceptor adds the saved token, device details and saved coordinates as headers on every
 * request. parseResult turns a reply into a ResultInfo and, for code 1001, shows a login-expired
 * dialog.
 */
package com.renvovik.hui313.utils.http;

import android.content.Context;
import android.os.Build;
import android.view.View;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.codec.ByteEncoder;
import com.renvovik.hui313.utils.codec.EncodeHelper;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * http请求帮助类
 */

public class RequestHelper {
    /**
     * Built once on first use and shared by every later call. The application Context of the
     * Context passed on that first call is the one the header interceptor keeps reading from afterwards.
     */
    private static ApiService service;

    private static ApiService getService(final Context context) {
        if (service == null) {
            final Context appContext = context.getApplicationContext();
            Interceptor httpLoggingInterceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Token and coordinates are read on every request, so saving new values
                    // changes later headers without rebuilding the service. Empty or missing
                    // values are sent as empty headers.
                    String token = (String) SpUtils.get(appContext, "token", "");
                    String longtitude = (String) SpUtils.get(appContext, "longitude", "");
                    String latitude = (String) SpUtils.get(appContext, "latitude", "");
                    request = request.newBuilder()
                            .addHeader("token", StringUtils.isEmpty(token) ? "" : token)
                            .addHeader("model", Build.MODEL)
                            .addHeader("device", NetworkUtils.getDeviceId(appContext).toString())
                            .addHeader("os", "android" + Build.VERSION.RELEASE)
                            .addHeader("version", NetworkUtils.getVersionName(appContext))
                            .addHeader("lng", StringUtils.isEmpty(longtitude) ? "" : longtitude)
                            .addHeader("lat", StringUtils.isEmpty(latitude) ? "" : latitude)
                            .build();
                    return chain.proceed(request);
                }
            };

            // addInterceptor makes this an application interceptor, so it runs once per call
            // before OkHttp's own handling.
            OkHttpClient client = new OkHttpClient.Builder().addInterceptor(httpLoggingInterceptor).build();

            // ScalarsConverterFactory lets the ApiService String methods receive the raw reply
            // text, and RxJava2CallAdapterFactory lets them return Observables.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://server.example")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build();

            service = retrofit.create(ApiService.class);
        }

        return service;
    }

    /**
     * Each public method returns the subscriber it was given, so the caller can later dispose it
     * to drop the result.
     */
    public static ApiSubscriber<String> get(final Context context, String tag, String url, Map<String, String> params, ApiSubscriber<String> subscriber) {
        logRequest(0, context, tag, url, params);

        // Parameters go into the URL itself, so params may be null or empty.
        subscribe2(getService(context).getText(buildUrl(url, params)), subscriber);
        return subscriber;
    }

    public static ApiSubscriber<String> postForm(Context context, String tag, String url, Map<String, String> params, ApiSubscriber<String> subscriber) {
        logRequest(1, context, tag, url, params);

        // encodeParams never returns null, so the form body always gets a map, which is empty when
        // params is null.
        subscribe2(getService(context).postForm(url, encodeParams(params)), subscriber);
        return subscriber;
    }

    public static ApiSubscriber<String> postJson(Context context, String tag, String url, Map<String, String> params, ApiSubscriber<String> subscriber) {
        logRequest(2, context, tag, url, params);

        MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json");
        // JsonUtils serialises the params map as is, without the key and value encoding the other
        // two methods apply.
        RequestBody body = RequestBody.create(MEDIA_TYPE_JSON, JsonUtils.toJson(params));
        subscribe2(getService(context).postJson(url, body), subscriber);
        return subscriber;
    }

    /**
     * Every request is subscribed on Schedulers.io(), and results reach the subscriber
     * on AndroidSchedulers.mainThread().
     */
    private static <T> void subscribe2(Observable<T> single, ApiSubscriber<T> subscriber) {
        single
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }

    /**
     * 把请求参数拼接到url上
     */
    private static String buildUrl(String url, Map<String, String> params) {
        // Null or empty params return url unchanged.
        if (params != null && params.size() > 0) {
            String strParams = "";

            for (Map.Entry<String, String> p : params.entrySet()) {
                // Each key and value passes through EncodeHelper.encode and then
                // ByteEncoder.encode; the debug line pairs each original entry with its encoded
                // form.
                String jsp = ByteEncoder.encode(EncodeHelper.encode(p.getKey()));
                String jsv = ByteEncoder.encode(EncodeHelper.encode(p.getValue()));
                LogUtils.debug("{" + p.getKey() + " , " + p.getValue() + "}-->{" + jsp + " , " + jsv + "}");
                strParams += "&" + jsp + "=" + jsv;
            }
            // If the encoded entries are k1=v1 and k2=v2, the loop builds "&k1=v1&k2=v2", and
            // replaceFirst turns the leading & into ?, giving url + "?k1=v1&k2=v2". Entry order
            // follows the map's iteration order.
            strParams = strParams.replaceFirst("&", "?");
            url += strParams;
            LogUtils.debug("请求地址：" + url);
        }
        return url;
    }

    /**
     * 处理请求参数
     */
    private static Map<String, String> encodeParams(Map<String, String> params) {
        // A null map becomes a new empty map, and an empty map is returned as the same instance.
        // Otherwise a new HashMap holds the encoded key and value of each entry, using the same
        // encoding as buildUrl.
        Map<String, String> map = null;
        if (params == null) {
            map = new HashMap<>();
        } else if (params.size() <= 0) {
            map = params;
        } else {
            map = new HashMap<>();
            for (Map.Entry<String, String> p : params.entrySet()) {
                String jsp = ByteEncoder.encode(EncodeHelper.encode(p.getKey()));
                String jsv = ByteEncoder.encode(EncodeHelper.encode(p.getValue()));
                map.put(jsp, jsv);
                LogUtils.debug("{" + p.getKey() + " , " + p.getValue() + "}-->{" + jsp + " , " + jsv + "}");
            }
        }
        return map;
    }

    private static void logRequest(int typeIndex, Context context, String tag, String url, Map<String, String> params) {
        String type = "";
        // The index matches the caller: 0 for get, 1 for postForm, 2 for postJson. Any other value
        // logs an empty type.
        switch (typeIndex) {
            case 0:
                type = "Get";
                break;
            case 1:
                type = "PostForm";
                break;
            case 2:
                type = "PostJson";
                break;
        }
        LogUtils.debug("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        LogUtils.debug("║" + tag + "请求详情 " + type);
        LogUtils.debug("\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        LogUtils.debug("║地址：" + url);
        // 不在日志中输出token明文
        String token = (String) SpUtils.get(context, "token", "");
        // Only whether a token exists is logged: a saved token shows as a fixed mask, and none
        // shows as empty.
        LogUtils.debug("║token：" + (StringUtils.isEmpty(token) ? "" : "******"));
        // Parameters are logged before encoding, so this shows the plain values.
        if (params != null) LogUtils.debug("║参数：" + params.toString());
        LogUtils.debug("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    /**
     * 解析请求结果
     */
    public static ResultInfo parseResult(final Context context, String result) {
        // These defaults are what a caller gets when the reply cannot be parsed: not OK, empty
        // data and message, code -1.
        ResultInfo ri = new ResultInfo();
        ri.setOK(false);
        ri.setData("");
        ri.setErrorMsg("");
        ri.setCode(-1);

        try {
            JSONObject obj = new JSONObject(result);
            // optInt gives 0 when code is missing or not a number, so such a reply is handled as a
            // success.
            Integer code = obj.optInt("code");
            ri.setCode(code);

            if (code == 0) {
                ri.setOK(true);
                // On success, the data is the obj field as a string; optString yields an empty
                // string when it is missing.
                String data = obj.optString("obj");
                ri.setData(StringUtils.isEmpty(data) ? "" : data);
            } else {
                String msg = obj.optString("msg");
                ri.setErrorMsg(StringUtils.isEmpty(msg) ? "" : msg);
                // The stored flag marks that a login-expired dialog is already up, so repeated
                // 1001 replies show it only once until the user confirms.
                boolean showLoginOverdueDialog = (boolean) SpUtils.get(context, "is_show_login_overdue_dialog", false);
                if (code == 1001 && !showLoginOverdueDialog) {
                    // 显示登录提示对话框
                    new AlertDialogBuilder(context)
                            .setMessage("登录信息已过期，请重新登录", true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Confirming clears the flag before logging out, so a later
                                    // 1001 can show the dialog again.
                                    SpUtils.put(context, "is_show_login_overdue_dialog", false);
                                    UserSession.logout(context, null);
                                }
                            })
                            .setCancelable(false)
                            .show();

                    // The flag is set right after show, so a second reply arriving before the user
                    // confirms skips the dialog.
                    SpUtils.put(context, "is_show_login_overdue_dialog", true);
                }
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON, is only logged. The defaults set above are
            // returned, apart from any fields already filled.
            LogUtils.error(e.getMessage());
        }
        return ri;
    }

    /**
     * 显示网络请求返回的错误信息
     */
    public static void showToast(Context context, String errorMsg, String defaultErrorMsg) {
        // An empty server message falls back to the caller's default text.
        ToastUtils.show(context, StringUtils.isEmpty(errorMsg) ? defaultErrorMsg : errorMsg);
    }
}
