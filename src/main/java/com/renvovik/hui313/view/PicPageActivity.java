/*
 * Shows a list of image URLs as swipeable pages with a position counter such as 2/5, and can save
 * the page in view to the device. The URL list, start index and whether the save button shows all
 * come from the Intent in initData. A page-change listener keeps the counter current, and the save
 * button downloads the current page's URL.
 */
package com.renvovik.hui313.view;

import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.BitmapUtils;
import com.renvovik.hui313.utils.FileUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.PicPagerAdapter;
import com.renvovik.hui313.view.base.BaseActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览：picList 图片地址列表，index 默认选中的位置，isDownload 是否显示下载（保存到相册）
 */
public class PicPageActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    private TextView numText;
    private TextView saveText;

    /**
     * Never null after initData: a missing extra becomes an empty list, which the counter and
     * savePic both rely on.
     */
    private List<String> picList;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pic_page;
    }

    @Override
    protected void initView() {
        StatusBarUtils.initStatusBar(this);
        viewPager = findViewById(R.id.viewpager);
        numText = findViewById(R.id.txt_num);
        saveText = findViewById(R.id.txt_save);
    }

    @Override
    protected void initListeners() {
        saveText.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                numText.setText((position + 1) + "/" + picList.size());
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData() {
        picList = (List<String>) getIntent().getSerializableExtra("picList");
        if (picList == null) {
            picList = new ArrayList<>();
        }
        int index = getIntent().getIntExtra("index", 0);
        saveText.setVisibility(getIntent().getBooleanExtra("isDownload", false) ? View.VISIBLE : View.GONE);

        viewPager.setAdapter(new PicPagerAdapter(this, picList));
        // With no pictures the adapter is still set but the counter is left untouched.
        if (picList.isEmpty()) {
            return;
        }
        // An out-of-range start falls back to the first page, e.g. index 5 with 3 pictures shows
        // page 1 and the counter 1/3.
        if (index < 0 || index >= picList.size()) {
            index = 0;
        }
        viewPager.setCurrentItem(index);
        // Set directly because moving to the page already selected, such as 0, does not fire
        // onPageSelected.
        numText.setText((index + 1) + "/" + picList.size());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_save:
                savePic();
                break;
            default:
                break;
        }
    }

    /**
     * 下载当前图片到相册目录
     */
    private void savePic() {
        // Guards the get below, which would fail on an empty list.
        if (picList.isEmpty()) {
            return;
        }
        String url = picList.get(viewPager.getCurrentItem());
        HttpUtils.download(this, url, new FileCallback(FileUtils.getImageDir().getAbsolutePath(), BitmapUtils.createImageName()) {
            @Override
            public void onSuccess(Response<File> response) {
                // The gallery is told about the new file so it shows up there, and the toast names
                // the folder it was written to.
                BitmapUtils.notifyGallery(PicPageActivity.this, response.body());
                ToastUtils.show(PicPageActivity.this, "图片已保存到" + response.body().getParent());
            }

            @Override
            public void onError(Response<File> response) {
                ToastUtils.show(PicPageActivity.this, "保存失败");
            }
        });
    }
}
