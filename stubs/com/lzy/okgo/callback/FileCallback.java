// Small stand-in for OkGo 3.x (com.lzy.okgo.callback.FileCallback), which is not served: only the members the app calls.
package com.lzy.okgo.callback;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.model.Progress;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.ResponseBody;

/** Saves the reply body as destFileDir/destFileName (replacing that file); progress goes to downloadProgress on the main thread. */
public abstract class FileCallback extends AbsCallback<File> {
    private final String destFileDir;
    private final String destFileName;

    public FileCallback(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    @Override
    public File convertResponse(okhttp3.Response response) throws Throwable {
        ResponseBody body = response.body();
        if (body == null) {
            return null;
        }
        // A null destFileDir or destFileName fails here; OkGo instead falls back to its default
        // download folder and to a file name taken from the reply.
        File dir = new File(destFileDir);
        dir.mkdirs();
        File file = new File(dir, destFileName);
        file.delete();
        long totalSize = body.contentLength();
        long currentSize = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
                currentSize += len;
                // One report per whole percent.
                int percent = totalSize > 0 ? (int) (currentSize * 100 / totalSize) : -1;
                // The stub reports progress once per whole percent; OkGo throttles its progress
                // reports by elapsed time instead.
                if (percent != lastPercent && percent < 100) {
                    lastPercent = percent;
                    postProgress(response, file, currentSize, totalSize);
                }
            }
        }
        postProgress(response, file, currentSize, currentSize);
        return file;
    }

    private void postProgress(okhttp3.Response response, File file, long currentSize, long totalSize) {
        final Progress progress = new Progress();
        progress.url = response.request().url().toString();
        progress.filePath = file.getAbsolutePath();
        progress.fileName = file.getName();
        progress.currentSize = currentSize;
        progress.totalSize = totalSize;
        progress.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
        OkGo.getInstance().getDelivery().post(new Runnable() {
            @Override
            public void run() {
                downloadProgress(progress);
            }
        });
    }
}
