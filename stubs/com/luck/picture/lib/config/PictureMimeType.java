// Stand-in for PictureSelector 2.x's com.luck.picture.lib.config.PictureMimeType (LuckSiege/PictureSelector,
// not served in a matching version): the media-type codes.
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
