package com.renvovik.hui313.utils.picker;

import android.app.Activity;

import com.renvovik.hui313.utils.image.PictureHelper;

/**
 * 拍照或从相册选取一张图片（PictureHelper），结果回到activity的onActivityResult(requestCode)
 */
public class CameraPicker {

    /**
     * @param activity    上下文
     * @param camera      true拍照，false从相册选择
     * @param circle      是否圆形裁剪
     * @param crop        是否裁剪（1:1）
     * @param requestCode 请求码
     */
    public static void open(Activity activity, boolean camera, boolean circle, boolean crop, int requestCode) {
        if (camera) {
            PictureHelper.openCamera2(activity, crop, circle, 1, 1, requestCode);
        } else {
            PictureHelper.openGallery2(activity, crop, circle, 1, 1, requestCode);
        }
    }
}
