/*
 * Wraps OkGo requests for the app. Every get, post or download URL first goes through backendUrl,
 * then execute tags the request with the calling context, adds device, session and location
 * headers from SpUtils and NetworkUtils, encodes params through HttpRequest and sends it. The
 * hui313.backend system property is the one shared switch: it redirects these URLs and also
 * selects the Qiniu upload configuration. Result parsing and error toasts go to HttpRequest.
 */
package com.renvovik.hui313.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.qiniu.android.common.FixedZone;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UploadManager;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.net.HttpRequest;

import java.io.File;
import java.util.Map;

import okhttp3.HttpUrl;

/**
 * 网络请求（OkGo）
 */
public class HttpUtils {

    public static void get(Context context, String tag, String url, Map<String, String> params, StringCallback callback) {
        // The tag argument is not passed on; the request is tagged with context inside execute.
        execute(context, OkGo.<String>get(backendUrl(url)), params, callback);
    }

    public static void post(Context context, String tag, String url, Map<String, String> params, StringCallback callback) {
        execute(context, OkGo.<String>post(backendUrl(url)), params, callback);
    }

    /**
     * POST 表单
     */
    public static void request(Context context, String tag, String url, Map<String, String> params, StringCallback callback) {
        // Simply forwards to post, so it sends the same form request.
        post(context, tag, url, params, callback);
    }

    public static void download(Activity activity, String url, FileCallback callback) {
        // Download uses the same execute path, so it carries the same headers and context tag, and
        // cancelRequests can stop it.
        execute(activity, OkGo.<File>get(backendUrl(url)), null, callback);
    }

    /**
     * 取消该页面发出的请求
     */
    public static void cancelRequests(Activity activity) {
        // Matches because execute tags every request with the context it was given; requests
        // started with a different context, such as the application context, are not cancelled.
        OkGo.getInstance().cancelTag(activity);
    }

    public static ResultInfo parseResult(Context context, String body, boolean showDialog) {
        return HttpRequest.parseResult(context, body, showDialog);
    }

    public static void showErrorMsg(Activity activity, String serverMsg, String defaultMsg) {
        HttpRequest.showToast(activity, serverMsg, defaultMsg);
    }

    /**
     * When the system property hui313.backend (e.g. http://127.0.0.1:8123) is set, it replaces the scheme, host and
     * port of url; unset, url is returned as written.
     */
    public static String backendUrl(String url) {
        String backend = System.getProperty("hui313.backend");
        // If the property is unset or cannot be parsed, base is null and the url comes back
        // unchanged; a url HttpUrl cannot parse, such as a relative path, is also returned
        // unchanged.
        HttpUrl base = backend == null ? null : HttpUrl.parse(backend);
        HttpUrl target = base == null || url == null ? null : HttpUrl.parse(url);
        if (target == null) {
            return url;
        }
        // Only scheme, host and port change, so path and query stay the same; an https url on the
        // default port ends up on the backend's scheme and port. The port is set explicitly
        // because HttpUrl.port reports the scheme default when none is written.
        return target.newBuilder().scheme(base.scheme()).host(base.host()).port(base.port()).build().toString();
    }

    /**
     * A Qiniu UploadManager that uploads where the same setting points (a fixed zone, its URLs through backendUrl);
     * unset, the SDK's default (its zone looked up from the token).
     */
    public static UploadManager qiniuUploadManager() {
        // Checks only whether the property is present, not whether it parses; a value that cannot
        // be parsed still takes the fixed-zone branch, while backendUrl leaves those URLs
        // unchanged.
        if (System.getProperty("hui313.backend") == null) {
            return new UploadManager();
        }
        // The urlConverter makes the SDK pass every upload URL through backendUrl, and the fixed
        // zone avoids the SDK's token-based zone lookup.
        return new UploadManager(new Configuration.Builder().zone(FixedZone.zone0).urlConverter(HttpUtils::backendUrl).build());
    }

    /**
     * Tagged with the context (for cancelRequests), with the headers and encoded params of utils.net.HttpRequest.
     */
    private static <T> void execute(Context context, Request<T, ?> request, Map<String, String> params, AbsCallback<T> callback) {
        // Stored values come from SpUtils with "" as the default, so a user who is not logged in
        // or a missing location sends empty headers rather than leaving them out.
        request.tag(context);
        request.headers("token", (String) SpUtils.get(context, "token", ""));
        request.headers("model", Build.MODEL);
        request.headers("device", NetworkUtils.getDeviceId(context).toString());
        request.headers("os", "android" + Build.VERSION.RELEASE);
        request.headers("version", NetworkUtils.getVersionName(context));
        request.headers("lng", (String) SpUtils.get(context, "longitude", ""));
        request.headers("lat", (String) SpUtils.get(context, "latitude", ""));
        // execute must be the last call; headers or params added after it would not reach the
        // request already sent.
        request.params(HttpRequest.encodeParams(params, true));
        request.execute(callback);
    }
}
