/*
 * Stand-in for lzy ImagePicker's com.lzy.imagepicker.ui.ImageGridActivity (com.lzy.widget:imagepicker is not
 * served): it takes one picture with the camera (EXTRAS_TAKE_PICKERS) or from the gallery through the
 * PictureSelector stand-in, cut 1:1 with EXTRAS_CROP (under a circle layer with EXTRAS_CIRCLE), and answers as
 * ImagePicker does: result code 1004 with the ImageItem list under "extra_result_items".
 */
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    public static final String EXTRAS_CROP = "CROP";
    public static final String EXTRAS_CIRCLE = "CIRCLE";
    public static final int RESULT_CODE_ITEMS = 1004;
    public static final String EXTRA_RESULT_ITEMS = "extra_result_items";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PictureSelector selector = PictureSelector.create(this);
            (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false) ? selector.openCamera(PictureMimeType.ofImage())
                    : selector.openGallery(PictureMimeType.ofImage()))
                    .enableCrop(getIntent().getBooleanExtra(EXTRAS_CROP, false)).withAspectRatio(1, 1)
                    .circleDimmedLayer(getIntent().getBooleanExtra(EXTRAS_CIRCLE, false)).forResult(1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ArrayList<ImageItem> items = new ArrayList<>();
        List<LocalMedia> picked = resultCode == RESULT_OK ? PictureSelector.obtainMultipleResult(data) : new ArrayList<>();
        for (LocalMedia media : picked) {
            ImageItem item = new ImageItem();
            item.path = media.getAndroidQToPath() != null ? media.getAndroidQToPath()
                    : media.getCutPath() != null ? media.getCutPath() : media.getPath();
            if (item.path != null) {
                items.add(item);
            }
        }
        if (items.isEmpty()) {
            setResult(RESULT_CANCELED);
        } else {
            setResult(RESULT_CODE_ITEMS, new Intent().putExtra(EXTRA_RESULT_ITEMS, items));
        }
        finish();
    }
}
