/*
 * Downloads a URL into a given file, reporting byte progress and then the finished File to an
 * ApiSubscriber. download stores the subscriber in listener and only then builds a new Retrofit
 * service. That service's network interceptor adds the saved token header and wraps each response
 * body in a ProgressResponseBody tied to that subscriber. writeToFile copies the streamed body to
 * disk on an io thread, and the File, or an error, is delivered on the main thread.
 */
package com.renvovik.hui313.utils.http;

import android.content.Context;

import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

/**
 * 文件下载
 */
public class FileDownloader {
    private Context context;
    /**
     * Set by download and captured when the service for that download is created, so each
     * response reports to the subscriber of its own download.
     */
    private ApiSubscriber<File> listener;

    public FileDownloader(Context context) {
        this.context = context;
    }

    private ApiService createApiService() {
        final ApiSubscriber<File> currentListener = listener;
        Interceptor httpLoggingInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // The token is read from SpUtils on every request; when none is saved, the header
                // is sent with an empty value.
                String token = (String) SpUtils.get(context, "token", "");
                request = request.newBuilder()
                        .addHeader("token", StringUtils.isEmpty(token) ? "" : token)
                        .build();

                Response response = chain.proceed(request);
                // Replacing the body means every byte the download later reads passes through the
                // progress counter.
                Response build = response.newBuilder()
                        .body(new ProgressResponseBody(response.body(), currentListener)).build();
                return build;
            }
        };

        // Registered as a network interceptor, it works on each response the server actually
        // sends; retryOnConnectionFailure lets OkHttp retry when a connection fails.
        OkHttpClient client = new OkHttpClient.Builder()
                .addNetworkInterceptor(httpLoggingInterceptor)
                .retryOnConnectionFailure(true)
                .build();
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl("https://server.example")
                .client(client)
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        return builder.build().create(ApiService.class);
    }

    public ApiSubscriber<File> download(String url, final File file, ApiSubscriber<File> subscriber) {
        listener = subscriber;
        // Both the request and the file write run on Schedulers.io(). Only the final
        // result is handed to AndroidSchedulers.mainThread().
        createApiService()
                .downloadFile(url)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .map(new Function<ResponseBody, File>() {
                    @Override
                    public File apply(ResponseBody responseBody) {
                        File f = null;
                        // A null file makes the function return null, which RxJava 2 does not
                        // allow from map, so the subscriber gets onError and the generic
                        // connection message.
                        if (file != null && responseBody.byteStream() != null) {

                            f = writeToFile(responseBody.byteStream(), file);
                        }
                        return f;
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
        return subscriber;
    }

    /**
     * If the file already exists, it is deleted first, so the file holds only the new bytes.
     */
    private File writeToFile(InputStream responseBody, File dir) {
        if (!dir.getParentFile().exists()) {
            dir.getParentFile().mkdirs();
        }
        if (dir.exists()) {
            dir.delete();
        }

        RandomAccessFile file = null;
        try {
            file = new RandomAccessFile(dir, "rw");
            // Copies in 8192-byte chunks until read returns -1. Each read pulls data through
            // ProgressResponseBody, which posts progress.
            byte[] buf = new byte[8192];
            int len = 0;

            while ((len = responseBody.read(buf)) != -1) {
                file.write(buf, 0, len);
            }
        } catch (IOException e) {
            // On an IOException the error is rethrown so that it reaches the subscriber.
            e.printStackTrace();
            // RxJava passes an exception thrown inside map to onError; wrapped as a
            // RuntimeException, it matches none of ApiSubscriber's specific checks.
            throw new RuntimeException(e);
        } finally {
            // Both streams are closed whether or not the copy succeeded; a failure to close is
            // only printed.
            try {
                if (file != null) {
                    file.close();
                }

                if (responseBody != null) {
                    responseBody.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return dir;
    }
}
