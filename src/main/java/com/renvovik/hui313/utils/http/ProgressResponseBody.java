/*
 * Wraps an OkHttp response body so that reading it counts bytes and reports progress to an
 * ApiSubscriber on the main thread. source() wraps the real source once, on first use, in a
 * counting ForwardingSource. Each read then asks ProgressThrottle whether to post onProgress.
 */
package com.renvovik.hui313.utils.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

/**
 * ResponseBody包裹类
 */
public class ProgressResponseBody extends ResponseBody {
    private ResponseBody body;
    private ApiSubscriber<File> listener;
    private Handler handler;
    private BufferedSource source;
    private ProgressThrottle throttle;

    public ProgressResponseBody(ResponseBody body, ApiSubscriber<File> listener) {
        this.body = body;
        this.listener = listener;

        this.handler = new Handler(Looper.getMainLooper());
        this.throttle = new ProgressThrottle();
    }

    @Override
    public MediaType contentType() {
        return body.contentType();
    }

    @Override
    public long contentLength() {
        return body.contentLength();
    }

    @Override
    public BufferedSource source() {
        // Caching the buffered source keeps one running byte count; a second wrap would start
        // again from zero.
        if (source == null) {
            source = Okio.buffer(wrapSource(body.source()));
        }
        return source;
    }

    private Source wrapSource(Source source) {
        return new ForwardingSource(source) {
            long bytesRead = 0L;

            @Override
            public long read(Buffer sink, long byteCount) throws IOException {
                long read = super.read(sink, byteCount);
                // The -1 returned at end of stream adds nothing, so the count stays at the total.
                // For example, with total 10000 read as 8192 then 1808, the final -1 read still
                // satisfies read == total and posts once more.
                bytesRead += read != -1 ? read : 0;
                if (listener != null && throttle.shouldNotify(throttle, bytesRead, contentLength())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // bytesRead is read when the Runnable runs, not when it is posted, so
                            // it reports the latest count.
                            listener.onProgress(bytesRead, contentLength());
                        }
                    });
                }
                return read;
            }
        };
    }

    /**
     * 下载进度处理类
     */
    private class ProgressThrottle {
        private long lastUpdate;

        private boolean shouldNotify(ProgressThrottle throttle, long read, long total) {
            long now = SystemClock.elapsedRealtime();
            // lastUpdate starts at 0, so the first read normally notifies. Later reports come at
            // least 300 ms apart, except when the count equals the total; a length of -1 leaves
            // only the time rule.
            boolean delay = now - throttle.lastUpdate >= 300;
            boolean completed = read == total;
            if (delay || completed) {
                throttle.lastUpdate = now;
                return true;
            }

            return false;
        }
    }
}
