/*
 * Builds the intent for the picker's grid screen from three boolean extras and starts it for a
 * result, so only an Activity can call it.
 */
package com.renvovik.hui313.utils.picker;

import android.app.Activity;
import android.content.Intent;

import com.lzy.imagepicker.ui.ImageGridActivity;

/**
 * 拍照或从相册选取一张图片（ImagePicker），结果（1004，extra_result_items）回到activity的onActivityResult(requestCode)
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
        Intent intent = new Intent(activity, ImageGridActivity.class);
        intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, camera);
        intent.putExtra(ImageGridActivity.EXTRAS_CROP, crop);
        intent.putExtra(ImageGridActivity.EXTRAS_CIRCLE, circle);
        // startActivityForResult ties the reply to requestCode, which the caller checks in
        // onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }
}
