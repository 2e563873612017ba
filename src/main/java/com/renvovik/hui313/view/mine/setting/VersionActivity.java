/*
 * Shows the installed version name and, below it, a description section filled from the server's
 * config entry for the version description key. The section starts hidden in initView, and only
 * loadVersionDesc can reveal it, so a failed or empty reply leaves just the version line.
 */
package com.renvovik.hui313.view.mine.setting;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

//版本号
public class VersionActivity extends BaseActivity{

    private TextView versionText;
    private TextView descText;
    private LinearLayout descLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_version;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this,R.color.common_theme_black),ContextCompat.getColor(this, R.color.white),true);
        setTitleBar("版本号",true);

        versionText= (TextView) findViewById(R.id.txt_version);
        descText= (TextView) findViewById(R.id.txt_desc);
        descLayout= (LinearLayout) findViewById(R.id.lLayout_desc);
        // Starts hidden so no empty section shows while the description loads or if none arrives.
        descLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            // Example: versionName 2.1.0 shows as "版本号 2.1.0"; if the lookup fails, the label
            // keeps its layout text.
            versionText.setText("版本号 " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void loadData() {
        loadVersionDesc();
    }

    //版本说明
    private void loadVersionDesc() {
        final String baseUrl = "https://app.merchant.example/merchant/app/public/config/get";
        final String title = "版本说明";

        Map<String, String> params = new HashMap<>();
        // The same config URL serves other keys elsewhere; this key selects the version
        // description.
        params.put("key", "merchant.version.desc");
        HttpUtils.request(this, title, baseUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(title + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VersionActivity.this, result, false);
                if (!resultInfo.isOK()) return;

                String descStr = resultInfo.getData();
                // Only a non-empty value reveals the section, and the text is prefixed with the
                // R.string.indentation resource before display.
                if (!StringUtils.isEmpty(descStr)) {
                    descLayout.setVisibility(View.VISIBLE);
                    String descTxt = VersionActivity.this.getResources().getString(R.string.indentation) + descStr;
                    descText.setText(descTxt);
                }

            }
        });

    }

}
