/*
 * Sends GET, form-POST and JSON-POST requests through one lazily built Retrofit service whose
 * interceptor stamps each request with token, device and location headers. Each public sender
 * first logs the request, then builds the call, invokes the callback's onStart, enqueues the call
 * with the callback and records it so cancelAll can cancel every call sent so far. GET parameters
 * and form fields pass through EncodeHelper and ByteEncoder before sending, while JSON bodies are
 * serialized unencoded. parseResult separately turns a response string into a ResultInfo and
 * raises a one-time re-login dialog for code 1001.
 */
package com.renvovik.hui313.utils.net;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.View;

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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * 类描述 ：请求辅助类
 */
public class HttpRequest {

    /**
     * Built once, so the application Context of the first call is captured by the interceptor and used for
     * every later request.
     */
    private static ApiService api;
    /**
     * Holds every call enqueued by the senders in send order; it is created on first use by
     * addCall and emptied only by cancelAll.
     */
    private static List<Call> calls;

    /**
     * Builds the client only on the first call; later calls return the cached service and ignore
     * their context.
     */
    private static ApiService getApi(final Context context) {
        if (api == null) {
            // Holds the application context instead of the caller's, so the long-lived interceptor
            // does not keep an activity alive.
            final Context appContext = context.getApplicationContext();
            Interceptor interceptor = new Interceptor() {
                @Override
                public Response intercept(Chain chain) throws IOException {
                    Request request = chain.request();
                    // Headers are read when each request is sent, not when the client is built, so
                    // a token or location saved later is picked up. A missing token, longitude or
                    // latitude is sent as an empty string.
                    Request.Builder builder = request.newBuilder();
                    builder.addHeader("token", (String) SpUtils.get(appContext, "token", ""));
                    builder.addHeader("model", Build.MODEL);
                    builder.addHeader("device", NetworkUtils.getDeviceId(appContext).toString());
                    builder.addHeader("os", "android" + Build.VERSION.RELEASE);
                    builder.addHeader("version", NetworkUtils.getVersionName(appContext));
                    builder.addHeader("lng", (String) SpUtils.get(appContext, "longitude", ""));
                    builder.addHeader("lat", (String) SpUtils.get(appContext, "latitude", ""));
                    return chain.proceed(builder.build());
                }
            };
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(interceptor)
                    .build();
            // The scalars converter lets the service return raw String bodies, and each @Url given
            // later is resolved against this base URL.
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl("https://api.example")
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .build();
            api = retrofit.create(ApiService.class);
        }
        return api;
    }

    /**
     * Parameters are encoded into the URL query string. onStart runs before enqueue, so it always
     * precedes onSuccess or onError.
     */
    public static void get(Context context, String tag, String url, Map<String, String> params, HttpCallback<String> callback) {
        logRequest(0, context, tag, url, params);
        Call<String> call = getApi(context).get(buildUrl(url, params, true));
        callback.onStart();
        call.enqueue(callback);
        addCall(call);
    }

    public static void postForm(Context context, String tag, String url, Map<String, String> params, HttpCallback<String> callback) {
        logRequest(1, context, tag, url, params);
        // encodeParams returns null for an empty map, so an empty HashMap is passed instead,
        // because Retrofit rejects a null @FieldMap.
        Call<String> call = getApi(context).postForm(url, params == null || params.isEmpty() ? new HashMap<String, String>() : encodeParams(params, true));
        callback.onStart();
        call.enqueue(callback);
        addCall(call);
    }

    public static void postJson(Context context, String tag, String url, Map<String, String> params, HttpCallback<String> callback) {
        logRequest(2, context, tag, url, params);
        // The JSON body is built from the raw parameters with no encoding and sent as
        // application/json.
        Call<String> call = getApi(context).postJson(url, RequestBody.create(MediaType.parse("application/json"), JsonUtils.toJson(params)));
        callback.onStart();
        call.enqueue(callback);
        addCall(call);
    }

    /**
     * Appends each pair as &key=value, then turns the first & into ?. For example, base /list with
     * {page=1} unencoded gives "&page=1" and then /list?page=1. Pair order follows the map's
     * iteration order, and null or empty params return the base URL untouched.
     */
    private static String buildUrl(String baseUrl, Map<String, String> params, boolean encode) {
        if (params == null || params.size() <= 0) {
            return baseUrl;
        }
        String url = "";
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String key;
            String value;
            if (encode) {
                // Both key and value are encoded, EncodeHelper first and then ByteEncoder on its
                // result.
                key = ByteEncoder.encode(EncodeHelper.encode(entry.getKey()));
                value = ByteEncoder.encode(EncodeHelper.encode(entry.getValue()));
                LogUtils.debug("{" + entry.getKey() + " , " + entry.getValue() + "}-->{" + key + " , " + value + "}");
            } else {
                key = entry.getKey();
                value = entry.getValue();
            }
            url += "&" + key + "=" + value;
        }
        url = baseUrl + url.replaceFirst("&", "?");
        LogUtils.debug("请求地址：" + url);
        return url;
    }

    /**
     * Returns null for null or empty input and the same map when encode is false. Otherwise it
     * builds a new map whose keys and values each pass through EncodeHelper and then ByteEncoder,
     * leaving the input map unchanged.
     */
    public static Map<String, String> encodeParams(Map<String, String> params, boolean encode) {
        if (params == null || params.size() <= 0) {
            return null;
        }
        if (!encode) {
            return params;
        }
        Map<String, String> map = new HashMap<>();
        String key, value;
        for (Map.Entry<String, String> entry : params.entrySet()) {
            key = ByteEncoder.encode(EncodeHelper.encode(entry.getKey()));
            value = ByteEncoder.encode(EncodeHelper.encode(entry.getValue()));
            map.put(key, value);
            LogUtils.debug("{" + entry.getKey() + " , " + entry.getValue() + "}-->{" + key + " , " + value + "}");
        }
        return map;
    }

    /**
     * mode selects the label: 0 is Get, 1 is PostForm and 2 is PostJson, matching the three
     * senders; any other value logs an empty label. Parameters are logged before encoding.
     */
    private static void logRequest(int mode, Context context, String tag, String url, Map<String, String> params) {
        String method = "";
        switch (mode) {
            case 0:
                method = "Get";
                break;
            case 1:
                method = "PostForm";
                break;
            case 2:
                method = "PostJson";
                break;
        }
        // Prints the request details between separator lines, so one request's log lines read as a
        // block.
        LogUtils.debug("\u2554\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
        LogUtils.debug("║" + tag + "请求详情 " + method);
        LogUtils.debug("\u255f\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500\u2500");
        LogUtils.debug("║地址：" + url);
        // 不输出token明文
        Object token = SpUtils.get(context, "token", "");
        // Only whether a token is stored shows in the log: an empty or missing token prints blank,
        // and anything else prints a mask.
        LogUtils.debug("║token：" + (token == null || "".equals(token) ? "" : "******"));
        if (params != null) {
            LogUtils.debug("║参数：" + params.toString());
        }
        LogUtils.debug("\u255a\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550");
    }

    /**
     * 转化通用返回字符串对象
     */
    public static ResultInfo parseResult(Context context, String json, boolean showDialog) {
        // Fields start as not OK, with empty data and message and code -1, so a string that fails
        // to parse as JSON returns these values.
        ResultInfo info = new ResultInfo();
        // 默认值
        info.setOK(false);
        info.setData("");
        info.setErrorMsg("");
        info.setCode(-1);
        try {
            JSONObject obj = new JSONObject(json);
            int code = obj.optInt("code");
            info.setCode(code);
            // Only code 0 counts as success, and its payload is taken from the "obj" field as a
            // string. Any other code keeps data empty and carries the "msg" text.
            if (code == 0) {
                info.setOK(true);
                String data = obj.optString("obj");
                data = StringUtils.isEmpty(data) ? "" : data;
                info.setData(data);
            } else {
                String msg = obj.optString("msg");
                msg = StringUtils.isEmpty(msg) ? "" : msg;
                info.setErrorMsg(msg);
                boolean isShowLoginOverdueDialog = (boolean) SpUtils.get(context, "is_show_login_overdue_dialog", false);
                // The stored flag limits the re-login dialog to one at a time. It is set true
                // right after the dialog shows and reset only when the user confirms, so further
                // 1001 responses in between show nothing.
                if (code == 1001 && !isShowLoginOverdueDialog) {
                    // 登录过期，提示重新登录
                    new AlertDialogBuilder(context)
                            .setMessage("登录信息已过期，请重新登录", true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Cleared before logout so a later expiry can show the dialog
                                    // again.
                                    SpUtils.put(context, "is_show_login_overdue_dialog", false);
                                    UserSession.logout(context, (Dialog) null);
                                }
                            })
                            .setCancelable(false)
                            .show();
                    SpUtils.put(context, "is_show_login_overdue_dialog", true);

                }
            }
        } catch (Exception e) {
            // Any exception is logged and swallowed, and the caller still gets the info object
            // with whatever fields were set before the failure.
            LogUtils.error(e.getMessage());
        }
        return info;
    }

    /**
     * Prefers the server's message and falls back to defaultMsg when StringUtils reports it empty.
     */
    public static void showToast(Context context, String serverMsg, String defaultMsg) {
        ToastUtils.show(context, StringUtils.isEmpty(serverMsg) ? defaultMsg : serverMsg);
    }

    private static void addCall(Call call) {
        if (calls == null) {
            calls = new ArrayList<>();
        }
        calls.add(call);
    }

    /**
     * Cancels every recorded call, finished or not, then empties the list. A call cancelled while
     * still in flight fails, which HttpCallback reports through onError.
     */
    public static void cancelAll() {
        if (calls != null && calls.size() > 0) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

}
