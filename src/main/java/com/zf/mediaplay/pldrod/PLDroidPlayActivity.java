/*
 * Plays the video named by the "url" extra in a full-screen VideoView built in code, with a
 * MediaController for playback controls. onCreate checks the extra and starts playback. onPause
 * records the position and whether the video was playing. onResume seeks back and restarts only if
 * it had been playing. onDestroy stops playback.
 */
package com.zf.mediaplay.pldrod;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import java.io.File;

/**
 * 视频播放页：播放intent中"url"（网络地址或本地路径）指向的视频
 */
public class PLDroidPlayActivity extends Activity {

    private VideoView videoView;

    private int position;

    private boolean wasPlaying;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        setContentView(root);

        String url = getIntent().getStringExtra("url");
        // A missing or empty url closes the screen before any player setup; onPause and onDestroy
        // still run afterwards on a VideoView that has no video.
        if (url == null || url.length() == 0) {
            Toast.makeText(this, "视频地址为空", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Toast.makeText(PLDroidPlayActivity.this, "视频播放失败", Toast.LENGTH_SHORT).show();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own and does not go on to a completion listener.
                return true;
            }
        });
        videoView.setVideoURI(url.contains("://") ? Uri.parse(url) : Uri.fromFile(new File(url)));
        videoView.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Read before pause() is called, because after pausing isPlaying would report false.
            wasPlaying = videoView.isPlaying();
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A position of 0 means there is nothing to restore, as on the first resume after
        // onCreate, where start was already called.
        if (videoView != null && position > 0) {
            videoView.seekTo(position);
            if (wasPlaying) {
                videoView.start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        super.onDestroy();
    }
}
