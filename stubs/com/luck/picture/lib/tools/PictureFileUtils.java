// Stand-in for PictureSelector 2.x's com.luck.picture.lib.tools.PictureFileUtils (LuckSiege/PictureSelector,
// not served in a matching version): clearing the picker's cache folder.
package com.luck.picture.lib.tools;

import android.content.Context;

import java.io.File;

public final class PictureFileUtils {

    // The folder in the app's cache where the picker keeps copies, crops and camera shots.
    public static File getCacheDir(Context context) {
        File dir = new File(context.getCacheDir(), "PictureSelector");
        dir.mkdirs();
        return dir;
    }

    public static void deleteCacheDirFile(Context context, int mimeType) {
        File[] files = getCacheDir(context).listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                file.delete();
            }
        }
    }
}
