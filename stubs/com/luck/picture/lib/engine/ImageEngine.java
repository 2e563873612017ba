// Stand-in for PictureSelector 2.x's com.luck.picture.lib.engine.ImageEngine (LuckSiege/PictureSelector 2.5,
// not served in a matching version): how the picker's own screens load thumbnails.
package com.luck.picture.lib.engine;

import android.content.Context;
import android.widget.ImageView;

public interface ImageEngine {
    void loadImage(Context context, String url, ImageView imageView);

    void loadFolderAsBitmapImage(Context context, String url, ImageView imageView, int placeholderId);

    void loadAsGifImage(Context context, String url, ImageView imageView);

    void loadAsBitmapGridImage(Context context, String url, ImageView imageView, int placeholderId);
}
