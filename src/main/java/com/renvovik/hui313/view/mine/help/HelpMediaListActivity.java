/*
 * Lets the user pick photos or a video from device storage and returns them to the caller as a
 * list. Once storage permission is granted, a background LoadMediaTask queries MediaStore for
 * images and videos, fills the shared mediaList, sorts it and posts message 0 to handler, which
 * builds the grid adapter and its listeners. Checked items are capped at 4 minus the count the
 * caller already holds. Opening a video is refused once images are picked here or by the caller.
 * Results leave either through the done button, as every checked item, or through
 * HelpMediaShowActivity under request code 301, as a single item.
 */
package com.renvovik.hui313.view.mine.help;

import android.content.Intent;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.view.adapter.HelpMediaAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *<p>描述：媒体选择页面</p>
 */
public class HelpMediaListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Title-bar action that shows the chosen/limit counter and returns the checked items when
     * tapped.
     */
    private TextView doneText;
    private RecyclerView mediaRecyclerView;

    private HelpMediaAdapter mediaAdapter;

    /**
     * Filled by LoadMediaTask on a worker thread, then read by the adapter and the click handlers;
     * the adapter gets this same instance, so the choose flags set through it are what the done
     * button later collects.
     */
    private List<HelpMedia> mediaList = new ArrayList<>();

    /**
     * Number of items the caller already holds, from the selectedNum extra, or 0 when the extra is
     * absent.
     */
    private int selectedCount;
    /**
     * Items still allowed on this page: 4 minus selectedCount, so selectedNum 1 gives 3.
     */
    private int maxCount;

    /**
     * 加载图片列表结束的通知
     */
    private WeakHandler handler = new WeakHandler(this, new MessageCallback() {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is the only one handled, and it is sent only when loading found at least
            // one item, so with no media at all no adapter is ever set.
            if(msg.what == 0) {
                mediaAdapter = new HelpMediaAdapter(HelpMediaListActivity.this,mediaList);
                mediaRecyclerView.setAdapter(mediaAdapter);
                mediaAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {
                        final HelpMedia item = mediaList.get(position);
                        // A video cannot be opened once any image is picked, counting both the
                        // caller's earlier picks through selectedCount and the items checked in
                        // this grid.
                        if(item.getType() == 1 && (selectedCount > 0 || mediaAdapter.getChoosedCount() > 0)) {
                            ToastUtils.show(HelpMediaListActivity.this,"选择图片时不能选择视频");
                            return;
                        }

                        Intent intent = new Intent(HelpMediaListActivity.this,HelpMediaShowActivity.class);
                        intent.putExtra("media",item);
                        // The viewer's confirm result comes back to onActivityResult under 301.
                        startActivityForResult(intent,301);
                    }
                });

                mediaAdapter.setOnItemChooseListener(new HelpMediaAdapter.ChooseListener() {
                    @Override
                    public void onItemChoose(int position) {
                        HelpMedia item = mediaList.get(position);
                        if (item.isChoosed()) {
                            item.setChoosed(false);
                            mediaAdapter.notifyDataSetChanged();
                        } else {
                            // Compared for equality with maxCount; with maxCount 3, three checked
                            // items make a fourth tap show the toast and leave that item
                            // unchecked.
                            if (mediaAdapter.getChoosedCount() == maxCount) {
                                ToastUtils.show(HelpMediaListActivity.this, "最多只能选择" + maxCount + "张图片");
                            } else {
                                item.setChoosed(true);
                                mediaAdapter.notifyDataSetChanged();
                            }
                        }
                        // Refreshed after every tap, refused ones included, so the counter always
                        // matches the adapter's chosen count.
                        doneText.setText("完成(" + mediaAdapter.getChoosedCount() + "/" + maxCount + ")");
                    }
                });
            }

        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_media_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        setTitleBar("图片和视频",true);

        doneText = (TextView) findViewById(R.id.txt_right);

        mediaRecyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        mediaRecyclerView.setLayoutManager(new GridLayoutManager(this,4));
        mediaRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        doneText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        selectedCount = getIntent().getIntExtra("selectedNum", 0);
        maxCount = 4 - selectedCount;

        // Uses doneText, which initView looks up, so initView must already have run.
        doneText.setText("完成(0/"+maxCount+")");

        // 扫描外部存储
        MediaScannerConnection.scanFile(this, new String[]{ Environment.getExternalStorageDirectory().toString() }, new String[] {"image/jpeg", "image/png", "video/mp4"},null);

        // 动态获取读写权限
        AndPermission.with(this).requestCode(202).permission(Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> grantPermissions) {
                // The request code is checked so that only this request's grant starts loading;
                // the queries and metadata reads then run on a new thread instead of the calling
                // one.
                if(requestCode == 202) {
                    // 执行加载数据任务
                    new Thread(new LoadMediaTask()).start();
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> deniedPermissions) {
                if(requestCode == 202) {
                    // Denial shows the permission dialog and never starts loading, so the grid
                    // stays empty.
                    DialogFactory.showPermissionRequestFailed(HelpMediaListActivity.this,"存储");
                }
            }
        }).start();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.txt_right:

                // Collected in mediaList order, which is the order Collections.sort left after
                // loading.
                List<HelpMedia> chooseList = new ArrayList<>();
                for (HelpMedia item : mediaList) {
                    if (item.isChoosed()) {
                        chooseList.add(item);
                    }
                }

                // With nothing checked, the tap is ignored and the page stays open.
                if(!StringUtils.isEmpty(chooseList)) {
                    Intent intent = new Intent();
                    // The cast works because ArrayList is Serializable; the caller reads the list
                    // back under the mediaList key.
                    intent.putExtra("mediaList", (Serializable) chooseList);
                    setResult(RESULT_OK,intent);
                    this.finish();
                }

                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 301:
                // Only a RESULT_OK reply with data is used; any other result leaves this page
                // open.
                if(RESULT_OK == resultCode && data != null) {
                    HelpMedia media = (HelpMedia) data.getSerializableExtra("media");

                    // Wrapped in a one-item list so the caller gets the same mediaList extra shape
                    // as from the done button; this local list shadows the field of the same name.
                    List<HelpMedia> mediaList = new ArrayList<>();
                    mediaList.add(media);

                    Intent intent = new Intent();
                    intent.putExtra("mediaList", (Serializable) mediaList);
                    setResult(RESULT_OK,intent);
                    HelpMediaListActivity.this.finish();
                }
                break;
        }
    }

    /**
     * 加载媒体数据任务类
     */
    private class LoadMediaTask implements Runnable {
        @Override
        public void run() {
            // 图片列表
            List<HelpMedia> imageList = loadImages();
            // 视频列表
            List<HelpMedia> videoList = loadVideos();
            // 加入列表
            if(!StringUtils.isEmpty(imageList))
                mediaList.addAll(imageList);
            if(!StringUtils.isEmpty(videoList))
                mediaList.addAll(videoList);

            // Collections.sort orders items by HelpMedia's own compareTo, mixing images and videos
            // into one sequence; the logs before and after show its effect.
            if (!StringUtils.isEmpty(mediaList)) {
                LogUtils.debug("排序前：\n" + mediaList.toString());
                // 重新排序
                Collections.sort(mediaList);
                LogUtils.debug("排序后：\n" + mediaList.toString());

                // 发送加载完成通知
                handler.sendEmptyMessage(0);
            }

        }
    }

    /**
     * 加载图片
     */
    private List<HelpMedia> loadImages() {

        // Each image row becomes a HelpMedia of type 0, the type HelpMediaShowActivity treats as a
        // picture, with its file path passed in two argument slots and its modified date.
        List<HelpMedia> imageList = new ArrayList<>();
        // 内容提供者地址
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // 列
        String[] projection = { MediaStore.Images.Media.DATA,MediaStore.Images.Media.DATE_MODIFIED};
        // 过滤器（空也就是查询所有）
        String selection = null;
        String[] selectionArgs = null;
        // 排序规则（空也就是默认值）
        String sortOrder = null;

        // A null selection and sort order query every external image in the provider's default
        // order; a null cursor yields an empty list.
        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                String imagePath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                long imageDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Images.Media.DATE_MODIFIED));

                LogUtils.debug("imagePath:" + imagePath);
                LogUtils.debug("imageDate:" + imageDate);

                HelpMedia item = new HelpMedia(0, imagePath, imagePath, imageDate, false);
                imageList.add(item);
            }
            cursor.close();
        }

        return  imageList;
    }

    /**
     * 加载视频
     */
    private List<HelpMedia> loadVideos() {
        // Videos get type 1, their path and modified date, a thumbnail path when one exists, and a
        // duration read afterwards from each file.
        List<HelpMedia> videoList = new ArrayList<>();
        // 内容提供者地址
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        Uri thumbUri = MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI;
        // 列
        String[] projection = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA,MediaStore.Video.Media.DATE_MODIFIED};

        String[] thumbProjection = { MediaStore.Video.Thumbnails.DATA};

        // 过滤器（空也就是查询所有）
        String selection = null;
        String[] selectionArgs = null;
        // 排序规则（空也就是默认值）
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
        if(cursor != null) {
            while (cursor.moveToNext()) {
                // 视频id
                String videoId = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID));
                // 视频地址
                String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
                // 视频修改日期
                long videoDate = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DATE_MODIFIED));

                LogUtils.debug("videoId:" + videoId);
                LogUtils.debug("videoPath:" + videoPath);
                LogUtils.debug("videoDate:" + videoDate);

                HelpMedia item = new HelpMedia();
                item.setType(1);
                item.setPath(videoPath);
                item.setDate(videoDate);

                // 查询缩略图
                Cursor thumbCursor = getContentResolver().query(thumbUri, thumbProjection,MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);
                // One thumbnail query per video, matched on VIDEO_ID; only the first row is used,
                // and when there is no row the thumb path stays unset.
                if(thumbCursor != null) {
                    if (thumbCursor.moveToFirst()) {
                        String videoThumbPath = thumbCursor.getString(thumbCursor.getColumnIndex(MediaStore.Video.Thumbnails.DATA));
                        LogUtils.debug("videoThumbPath:" + videoThumbPath);
                        item.setThumbPath(videoThumbPath);
                    }
                    thumbCursor.close();
                }

                videoList.add(item);
            }
            cursor.close();
        }

        // Durations are read in a second pass with one shared retriever, which the finally block
        // releases even when a read throws.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // An exception on any file, such as a null duration reaching parseLong, ends the whole
            // loop, so the videos after it get no duration from this pass.
            for (HelpMedia item : videoList) {
                retriever.setDataSource(item.getPath());
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                LogUtils.debug("时长：" + duration);
                item.setDuration(Long.parseLong(duration));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return  videoList;
    }

}
