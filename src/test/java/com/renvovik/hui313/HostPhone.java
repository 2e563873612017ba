package com.renvovik.hui313;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.Settings;

import com.yanzhenjie.permission.PermissionActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's phone, as the host plays it for the start command (AppLauncher) and the tests alike: a media store
 * holding two plain pictures and a short video, the system's permission prompt answered by a user tapping allow,
 * and the system's picker and camera answering with a picture.
 */
public final class HostPhone {

    /** PackageManager's hidden action and extras of the system's permission prompt (Activity.requestPermissions). */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    private HostPhone() {
    }

    /** The device's media store (Robolectric has none): rows inserted per table, queried back, their files opened. */
    public static class MediaStoreProvider extends ContentProvider {
        private final Map<String, List<ContentValues>> tables = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {
            List<ContentValues> rows = tables.computeIfAbsent(uri.getPath(), k -> new ArrayList<>());
            ContentValues row = new ContentValues(values);
            row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
            if (!row.containsKey(MediaStore.MediaColumns.DATA)) {
                row.put(MediaStore.MediaColumns.DATA, new File(camera(),
                        row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME)).getAbsolutePath());
            }
            rows.add(row);
            return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues row : tables.getOrDefault(uri.getPath(), new ArrayList<>())) {
                Object[] values = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    values[i] = row.get(projection[i]);
                }
                cursor.addRow(values);
            }
            return cursor;
        }

        /** The file of a row (content://media/.../&lt;table&gt;/&lt;id&gt;), as the picker's and camera's callers open it. */
        @Override
        public synchronized ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            String path = uri.getPath();
            List<ContentValues> rows = tables.get(path.substring(0, path.lastIndexOf('/')));
            int id = Integer.parseInt(uri.getLastPathSegment());
            if (rows == null || id < 1 || id > rows.size()) {
                throw new FileNotFoundException(uri.toString());
            }
            File file = new File(rows.get(id - 1).getAsString(MediaStore.MediaColumns.DATA));
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static File camera() {
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        dir.mkdirs();
        return dir;
    }

    /** Sets up the media store as the camera left it: two plain pictures and a short video with its thumbnail. */
    public static void fillMediaStore() throws IOException {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture("IMG_1.jpg", 0xFF4A90D9), 1716600000L);
        put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture("IMG_2.jpg", 0xFF7ED321), 1716700000L);
        File video = new File(camera(), "VID_1.mp4");
        try (OutputStream out = new FileOutputStream(video)) {
            // An MP4's opening box and some frame bytes; the device's decoder (below) reports its length.
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm',
                    'm', 'p', '4', '1'});
            out.write(new byte[2048]);
        }
        put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video, 1716500000L);
        ShadowMediaMetadataRetriever.addMetadata(video.getAbsolutePath(),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ContentValues thumb = new ContentValues();
        thumb.put(MediaStore.Video.Thumbnails.DATA, picture("VID_1_thumb.jpg", 0xFF333333).getAbsolutePath());
        thumb.put(MediaStore.Video.Thumbnails.VIDEO_ID, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI, thumb);
    }

    private static void put(Uri table, File file, long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, date);
        RuntimeEnvironment.getApplication().getContentResolver().insert(table, values);
    }

    /** A plain picture of one colour, as a JPEG in the camera folder. */
    private static File picture(String name, int color) throws IOException {
        File file = new File(camera(), name);
        writePicture(new FileOutputStream(file), color);
        return file;
    }

    private static void writePicture(OutputStream out, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(864, 572, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream o = out) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, o);
        }
    }

    /**
     * The system's answer to an intent the app started for a result outside itself, or null when the system has
     * none: the permission prompt with the user tapping allow (the permissions are granted), the picker with the
     * user choosing the newest picture of the media store, the camera taking a plain picture into the app's uri.
     */
    private static Intent resultOf(Intent intent) throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        if (REQUEST_PERMISSIONS.equals(intent.getAction())) {
            String[] names = intent.getStringArrayExtra(PERMISSION_NAMES);
            shadowOf(app).grantPermissions(names);
            return new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]);
        }
        if (Intent.ACTION_GET_CONTENT.equals(intent.getAction()) || Intent.ACTION_PICK.equals(intent.getAction())) {
            // The newest picture: IMG_2.jpg, the second row.
            return new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "2"));
        }
        if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
            Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            if (output == null) {
                return null;
            }
            writePicture(app.getContentResolver().openOutputStream(output), 0xFFD0021B);
            return new Intent();
        }
        return null;
    }

    /**
     * For a test, as the start command follows the app's activities: the permission screen the app just opened
     * (AndPermission's PermissionActivity) starts, asks the system, and the user taps allow.
     */
    public static void allowPrompt() {
        Application app = RuntimeEnvironment.getApplication();
        Activity prompt;
        do {
            // AndPermission opens its screen twice: first to ask whether to show a rationale, then to request.
            Intent open = shadowOf(app).getNextStartedActivity();
            if (open == null || !PermissionActivity.class.getName().equals(open.getComponent().getClassName())) {
                throw new AssertionError("no permission prompt but " + open);
            }
            prompt = Robolectric.buildActivity(PermissionActivity.class, open).setup().get();
        } while (shadowOf(prompt).getLastRequestedPermission() == null);
        Intent request = shadowOf(prompt).getNextStartedActivityForResult().intent;
        if (request == shadowOf(app).peekNextStartedActivity()) {
            shadowOf(app).getNextStartedActivity();
        }
        answer(prompt, request);
    }

    /** The system's screen to allow installing unknown apps: the user turns it on for the app and comes back. */
    public static boolean allowsInstalls(Intent intent) {
        if (!Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(intent.getAction())) {
            return false;
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        return true;
    }

    /**
     * Hands the system's answer to the activity that asked for it, as RESULT_OK; false when the intent is none the
     * system answers. The request must be the intent as the activity started it (the one found by its result).
     */
    public static boolean answer(Activity requester, Intent request) {
        Intent result;
        try {
            result = resultOf(request);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        if (result == null) {
            return false;
        }
        ShadowActivity shadow = shadowOf(requester);
        shadow.receiveResult(request, Activity.RESULT_OK, result);
        return true;
    }
}
