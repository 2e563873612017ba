// Small stand-in for OkGo 3.x (com.lzy.okgo.model.Progress), which is not served: only the members the app calls.
package com.lzy.okgo.model;

public class Progress {
    public String url;
    public String filePath;
    public String fileName;
    /** Downloaded share, 0 to 1. */
    public float fraction;
    public long totalSize;
    public long currentSize;
}
