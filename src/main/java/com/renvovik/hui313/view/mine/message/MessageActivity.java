package com.renvovik.hui313.view.mine.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.view.adapter.FragmentTabAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 消息
 */
public class MessageActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView noticeTab, systemTab;
    private ImageView noticeTagImage, systemTagImage;
    private ViewPager viewPager;

    private List<TextView> tabTexts;
    private List<ImageView> tabTags;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        backLayout = findViewById(R.id.lLayout_back);
        noticeTagImage = findViewById(R.id.img_tag_notice);
        systemTagImage = findViewById(R.id.img_tag_system);
        noticeTab = findViewById(R.id.txt_notice);
        systemTab = findViewById(R.id.txt_system);
        viewPager = findViewById(R.id.viewpager);
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        noticeTab.setOnClickListener(this);
        systemTab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                highlightTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        tabTexts = new ArrayList<>();
        tabTexts.add(noticeTab);
        tabTexts.add(systemTab);
        tabTags = new ArrayList<>();
        tabTags.add(noticeTagImage);
        tabTags.add(systemTagImage);

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(NoticeMessageFragment.newInstance(0));
        fragments.add(SystemMessageFragment.newInstance(1));
        viewPager.setAdapter(new FragmentTabAdapter(getSupportFragmentManager(), fragments));
    }

    @Override
    protected void loadData() {
        clearUnreadCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
            case R.id.txt_notice:
                viewPager.setCurrentItem(0);
                break;
            case R.id.txt_system:
                viewPager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    /**
     * 清除未读消息数量
     */
    private void clearUnreadCount() {
        HttpUtils.post(MessageActivity.this, "清除未读消息数量", "https://app.merchant.example/merchant/app/personal/msg/read", null,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        LogUtils.debug("清除未读消息数量返回结果：" + response.body());
                    }
                });
    }

    /**
     * 高亮TAB
     *
     * @param selectIndex 选中索引
     */
    private void highlightTab(int selectIndex) {
        for (int i = 0; i < tabTexts.size(); i++) {
            TextView textView = tabTexts.get(i);
            ImageView imageView = tabTags.get(i);
            if (i == selectIndex) {
                textView.setTextSize(18);
                imageView.setVisibility(View.VISIBLE);
            } else {
                textView.setTextSize(14);
                imageView.setVisibility(View.GONE);
            }
        }
    }
}
