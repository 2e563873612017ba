/*
 * Shows the promoter recruitment page. loadData posts the "app.H5.setting" key to the public
 * config endpoint and loads the image of the "recruitSpreader" entry into the top ImageView. The
 * apply button opens PromoterApplyPayActivity for a result. When that activity returns RESULT_OK
 * under request code 301, this screen passes RESULT_OK on to its own caller and closes.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 招募推广员介绍Activity
 */
public class PromoterApplyDescActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 各组件
     */
    private ImageView topImage;
    private TextView applyButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promoter_apply_desc;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        // 标题
        setTitleBar("招募推广员", true);

        // 初始化各组件
        applyButton = findViewById(R.id.txt_apply);
        topImage = findViewById(R.id.img_top);
    }

    @Override
    protected void initListeners() {
        applyButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // H5配置-招募推广员
        getRecruitConfig();
    }

    @Override
    public void onClick(View view) {
        // Request code 301 is the value onActivityResult matches; changing one without the other
        // stops the success result from closing this screen.
        if (view.getId() == R.id.txt_apply) {
            // 去推广员申请支付Activity
            startActivityForResult(new Intent(this, PromoterApplyPayActivity.class), 301);
        }
    }

    /**
     * H5配置-招募推广员
     */
    private void getRecruitConfig() {
        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("key", "app.H5.setting");

        HttpUtils.post(this, "H5配置-招募推广员", "https://app.service.example/merchant/app/public/config/get", map, new StringCallback() {

            @Override
            public void onSuccess(Response<String> res) {
                LogUtils.debug("H5配置-招募推广员返回结果：" + res.body());

                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyDescActivity.this, res.body(), false);
                if (!resultInfo.isOK()) {
                    return;
                }

                // The data is parsed as an array of ConfigInfo entries. A failed result or an
                // empty list ends the callback with the top image as laid out.
                List<ConfigInfo> configInfoList = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfoList)) {
                    return;
                }

                // The first entry whose English name is "recruitSpreader" supplies the image
                // through its content field, and the loop stops there. If no entry matches, no
                // image is loaded.
                for (ConfigInfo configInfo : configInfoList) {
                    if ("recruitSpreader".equals(configInfo.getEnglishName())) {
                        // 图片
                        GlideImageLoader.with(PromoterApplyDescActivity.this).load(configInfo.getContent()).into(topImage);
                        break;
                    }
                }
            }

        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 301 closes the screen. A cancelled or other result leaves the
        // recruitment page open so the user can apply again.
        super.onActivityResult(requestCode, resultCode, data);

        // 申请成为推广员成功
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // 结果码ok返回
            setResult(RESULT_OK);
            finish();
        }
    }

}
