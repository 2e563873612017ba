// Stand-in for PictureSelector 2.x's com.luck.picture.lib.entity.LocalMedia (LuckSiege/PictureSelector, not
// served in a matching version): one picked picture and the files made from it.
package com.luck.picture.lib.entity;

public class LocalMedia {
    private String path;
    private String compressPath;
    private String cutPath;
    private String androidQToPath;

    // Where the picture came from: a file path, or the content:// address the system picker returned.
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    // Null: this stand-in does not compress.
    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    // The cropped copy (enableCrop), a file in the app's cache.
    public String getCutPath() {
        return cutPath;
    }

    public void setCutPath(String cutPath) {
        this.cutPath = cutPath;
    }

    // On Android 10+: a file in the app's cache holding the result (the cropped copy when cropping).
    public String getAndroidQToPath() {
        return androidQToPath;
    }

    public void setAndroidQToPath(String androidQToPath) {
        this.androidQToPath = androidQToPath;
    }
}
