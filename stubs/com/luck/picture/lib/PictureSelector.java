// Stand-in for PictureSelector 2.x's com.luck.picture.lib.PictureSelector (LuckSiege/PictureSelector, not served
// in a matching version): instead of its own gallery and crop screens it starts the system picker
// (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE) for the caller's request code; obtainMultipleResult turns
// the returned Intent into LocalMedia, copying the pictures into the app's cache and, with enableCrop, cutting
// a centred piece of the withAspectRatio proportions.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.PictureFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public final class PictureSelector {
    private static Context appContext;
    private static PictureSelectionModel lastModel;
    private static Uri pendingCameraUri;

    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
        appContext = activity.getApplicationContext();
    }

    public static PictureSelector create(Activity activity) {
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int mimeType) {
        return new PictureSelectionModel(this, mimeType, false);
    }

    public PictureSelectionModel openCamera(int mimeType) {
        return new PictureSelectionModel(this, mimeType, true);
    }

    void start(PictureSelectionModel model, int requestCode) {
        lastModel = model;
        pendingCameraUri = null;
        Intent intent;
        if (model.camera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            pendingCameraUri = createCameraUri();
            if (pendingCameraUri != null) {
                intent.putExtra(MediaStore.EXTRA_OUTPUT, pendingCameraUri);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType(model.mimeType == PictureMimeType.ofImage() ? "image/*" : "*/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, model.selectionMode == 2);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    // A MediaStore entry for the camera to write into; null when the store refuses (the camera then returns
    // only a thumbnail in the result's "data" extra).
    private Uri createCameraUri() {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "IMG_" + System.currentTimeMillis() + ".jpg");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        try {
            return activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * The library reads the selection back from an extra of the result Intent, but this builds it
     * from static state left by the last start call in this process. After a process restart
     * appContext is null and the list comes back empty, and the crop settings and camera address
     * are always those of the most recent forResult.
     */
    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<LocalMedia> result = new ArrayList<>();
        if (appContext == null) {
            return result;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clipData = data == null ? null : data.getClipData();
        if (clipData != null) {
            for (int i = 0; i < clipData.getItemCount(); i++) {
                uris.add(clipData.getItemAt(i).getUri());
            }
        } else if (data != null && data.getData() != null) {
            uris.add(data.getData());
        } else if (pendingCameraUri != null) {
            uris.add(pendingCameraUri);
        }
        for (Uri uri : uris) {
            String path = "file".equals(uri.getScheme()) ? uri.getPath() : uri.toString();
            result.add(toMedia(path, "file".equals(uri.getScheme()) ? uri.getPath() : copyToCache(uri)));
        }
        if (uris.isEmpty() && data != null && data.getParcelableExtra("data") instanceof Bitmap) {
            String file = saveBitmap((Bitmap) data.getParcelableExtra("data"), "IMG_");
            result.add(toMedia(file, file));
        }
        pendingCameraUri = null;
        return result;
    }

    private static LocalMedia toMedia(String path, String localFile) {
        LocalMedia media = new LocalMedia();
        media.setPath(path);
        String out = localFile;
        if (localFile != null && lastModel != null && lastModel.enableCrop) {
            media.setCutPath(crop(localFile, lastModel.aspectRatioX, lastModel.aspectRatioY));
            out = media.getCutPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            media.setAndroidQToPath(out);
        }
        return media;
    }

    private static String copyToCache(Uri uri) {
        File file = new File(PictureFileUtils.getCacheDir(appContext), "IMG_" + System.nanoTime() + ".jpg");
        try (InputStream in = appContext.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return file.getAbsolutePath();
        } catch (IOException | SecurityException e) {
            file.delete();
            return null;
        }
    }

    // A centred piece of the picture with the proportions x:y (the whole picture when either is 0), saved as
    // JPEG in the cache; the picture as picked when it can't be decoded.
    private static String crop(String file, int x, int y) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bounds);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > 2048) {
            options.inSampleSize *= 2;
        }
        Bitmap source = BitmapFactory.decodeFile(file, options);
        if (source == null) {
            return file;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        if (x > 0 && y > 0) {
            if ((long) width * y > (long) height * x) {
                width = (int) ((long) height * x / y);
            } else {
                height = (int) ((long) width * y / x);
            }
        }
        Bitmap cut = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2,
                Math.max(width, 1), Math.max(height, 1));
        String saved = saveBitmap(cut, "CROP_");
        return saved != null ? saved : file;
    }

    private static String saveBitmap(Bitmap bitmap, String prefix) {
        File file = new File(PictureFileUtils.getCacheDir(appContext), prefix + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }
}
