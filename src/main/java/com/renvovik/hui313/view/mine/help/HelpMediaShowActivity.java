/*
 * Shows one HelpMedia passed in the media extra, displaying its thumbnail path with Glide. Type 0
 * is shown as a picture with no confirm or play button. Any other type is treated as a video: play
 * opens the file at its path, and confirm returns the same media under media with RESULT_OK and
 * closes the page.
 */
package com.renvovik.hui313.view.mine.help;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.view.base.BaseActivity;

import java.io.File;

/**
 *<p>描述：媒体查看页面</p>
 */
public class HelpMediaShowActivity extends BaseActivity implements View.OnClickListener {

    private TextView confirmText;

    private ImageView photoView;
    private ImageView playButton;

    private HelpMedia media;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_help_media_show;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        setTitleBar("图片和视频",true);

        confirmText = (TextView) findViewById(R.id.txt_right);
        confirmText.setText("完成");

        photoView = (ImageView) findViewById(R.id.img_photo);
        playButton = (ImageView) findViewById(R.id.img_play);
    }

    @Override
    protected void initListeners() {
        playButton.setOnClickListener(this);
        confirmText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The code below uses the extra without a null check, so every caller must send media.
        media = (HelpMedia) getIntent().getSerializableExtra("media");
        if (media.getType() == 0) {
            setTitleBar("图片",true);
            confirmText.setVisibility(View.GONE);
            playButton.setVisibility(View.GONE);
        } else {
            setTitleBar("视频",true);
            confirmText.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.VISIBLE);
        }

        // Both pictures and videos display thumbPath rather than path.
        Glide.with(this).load(media.getThumbPath()).into(photoView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right:
                Intent intent = new Intent();
                intent.putExtra("media", media);
                // HelpMediaListActivity receives this under request code 301 and passes it on to
                // its own caller as a one-item list.
                setResult(RESULT_OK,intent);
                this.finish();
                break;
            case R.id.img_play:
                // Playback is handed to PhoneUtils2.openFile with the file at the media path; this
                // page itself plays nothing.
                PhoneUtils2.openFile(this,new File(media.getPath()));
                break;
        }
    }

}
