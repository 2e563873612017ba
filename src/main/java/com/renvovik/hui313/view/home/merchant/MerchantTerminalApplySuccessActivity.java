/*
 * Shows the result screen after a terminal application and fetches the assigned promoter's details
 * to display on it. The promoter panel starts hidden in initView and is revealed only when
 * loadPromoterInfo's request returns an OK result that parses into a PromoterInfo; otherwise it
 * stays hidden. The OK button closes the screen, and the copy button copies whatever phone text
 * the panel currently holds.
 */
package com.renvovik.hui313.view.home.merchant;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PromoterInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

public class MerchantTerminalApplySuccessActivity extends BaseActivity implements View.OnClickListener {

    private TextView okText, promoterNameText, promoterPhoneText, copyText;
    private ImageView headImage;
    private LinearLayout promoterInfoLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_terminal_apply_success;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("申领结果", true);

        okText = (TextView) findViewById(R.id.txt_ok);
        promoterNameText = (TextView) findViewById(R.id.txt_promoter_name);
        promoterPhoneText = (TextView) findViewById(R.id.txt_promoter_phone);
        headImage = (ImageView) findViewById(R.id.img_head);
        copyText = (TextView) findViewById(R.id.txt_copy);
        promoterInfoLayout = (LinearLayout) findViewById(R.id.lLayout_promoter_info);

        // Kept hidden until the promoter request succeeds, so a failed or empty response leaves no
        // blank name and phone rows on screen.
        promoterInfoLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        okText.setOnClickListener(this);
        copyText.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        loadPromoterInfo();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_ok:
                finish();
                break;
            case R.id.txt_copy:
                // Reads the phone from the label rather than from a stored PromoterInfo, so before
                // a successful load the text is empty and the copy is skipped without a toast.
                String phone = promoterPhoneText.getText().toString();
                if (!StringUtils.isEmpty((CharSequence) phone)) {
                    NetworkUtils.copyToClipboard(this, phone);
                    ToastUtils.show(this, "已复制");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取推广员信息
     */
    private void loadPromoterInfo() {
        // Sends no parameters; the callback body runs on a successful HTTP response, and a non-OK
        // result or unparsable data returns early, leaving the panel hidden.
        HttpUtils.request(this, "推广员信息",
                "https://api.example/merchant/app/personal/spreader/get",
                null,
                new StringCallback() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        String data = response.body();
                        LogUtils.info("推广员信息返回结果：" + data);

                        // Only isOK is checked on the parsed result; the false flag is passed
                        // straight through to HttpUtils.parseResult.
                        ResultInfo infoResult = HttpUtils.parseResult(MerchantTerminalApplySuccessActivity.this, data, false);
                        if (!infoResult.isOK()) {
                            return;
                        }

                        PromoterInfo promoterInfo = JsonUtils.fromJson(infoResult.getData(), PromoterInfo.class);
                        if (promoterInfo == null) {
                            return;
                        }

                        // The panel is shown and its name, phone and photo are filled in the same
                        // callback, so they appear together.
                        promoterInfoLayout.setVisibility(View.VISIBLE);
                        promoterNameText.setText(promoterInfo.getRealName());
                        promoterPhoneText.setText(promoterInfo.getPhone());

                        // CircleCrop crops the loaded photo into a circle before Glide places it
                        // into headImage.
                        GlideImageLoader.with(MerchantTerminalApplySuccessActivity.this).load(promoterInfo.getPhoto())
                                .transform(new com.bumptech.glide.load.resource.bitmap.CircleCrop())
                                .into(headImage);
                    }
                });
    }
}
