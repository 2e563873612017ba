/*
 * Opens the picture selector for a single image, either from the gallery or from the camera, and
 * clears the files it leaves behind. Both openers load thumbnails through the shared
 * GlideImageEngine and pass the same crop settings. The selector delivers its result back to the
 * calling activity under the given request code.
 */
package com.renvovik.hui313.utils.image;

import android.app.Activity;
import android.os.Environment;

import com.renvovik.hui313.utils.FileUtils;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;

/**
 * 类描述 ：Picture加载器帮助类
 */
public class PictureHelper {

    /**
     * 调用相册
     *
     * @param activity   上下文
     * @param cropping   是否裁剪
     * @param self_frame 是否圆形裁剪
     * @param x          裁剪比例
     * @param y          裁剪比例
     * @param requestCode 请求码
     */
    public static void openGallery2(Activity activity,
                                    boolean cropping,
                                    boolean self_frame,
                                    int x,
                                    int y,int requestCode) {
        // Gallery mode turns off preview, the in-gallery camera entry and the zoom animation.
        // Cropping happens only when cropping is true, using an x:y aspect ratio; for example, 1
        // and 1 gives a square crop.
        PictureSelector.create(activity)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideImageEngine.getInstance())
                .selectionMode(1)
                .previewImage(false)
                .isCamera(false)
                .isZoomAnim(false)
                .enableCrop(cropping)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .circleDimmedLayer(self_frame)
                .showCropFrame(!self_frame)
                .showCropGrid(!self_frame)
                .isDragFrame(false)
                .rotateEnabled(false)
                .forResult(requestCode);
    }

    /**
     * 调用相机
     *
     * @param activity   上下文
     * @param cropping   是否裁剪
     * @param self_frame 是否圆形裁剪
     * @param x          裁剪比例
     * @param y          裁剪比例
     * @param requestCode 请求码
     */
    public static void openCamera2(Activity activity,
                                   boolean cropping,
                                   boolean self_frame,
                                   int x,
                                   int y,int requestCode) {
        // self_frame switches between two crop looks. When true, a circular dimmed layer is drawn
        // and the rectangular frame and grid are hidden; when false, the frame and grid show
        // without the circle. Dragging the frame and rotating are disabled in both openers.
        PictureSelector.create(activity)
                .openCamera(PictureMimeType.ofImage())
                .loadImageEngine(GlideImageEngine.getInstance())
                .enableCrop(cropping)
                .withAspectRatio(x, y)
                .hideBottomControls(false)
                .circleDimmedLayer(self_frame)
                .showCropFrame(!self_frame)
                .showCropGrid(!self_frame)
                .isDragFrame(false)
                .rotateEnabled(false)
                .forResult(requestCode);
    }


    /**
     * 清除缓存
     */
    public static void clearCache(Activity activity){
        //清除缓存
        PictureFileUtils.deleteCacheDirFile(activity,PictureMimeType.ofImage());
        //清空框架目录下的文件
        FileUtils.deleteFile(new File(Environment.getExternalStorageDirectory(),"PictureSelector"));
    }
}
