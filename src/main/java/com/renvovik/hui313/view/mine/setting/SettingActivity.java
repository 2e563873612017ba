/*
 * Builds the settings screen: initView binds the rows, the single onClick switch handles every
 * tap, initData fills labels from local sources, and loadData asks the server about the trade
 * password. The cache label also serves as state. initData writes the size that GlideCacheManager
 * reports, clearCache overwrites it with "0M", and the clear-cache tap reads it back to decide
 * whether to show a dialog. The trade-password label works the same way: checkTradePswSet may
 * rewrite it, and its text is then forwarded as the title of the password screen. Logout, cache
 * clearing and calling the contact number each ask for confirmation first.
 */
package com.renvovik.hui313.view.mine.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideCacheManager;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

//设置
public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView logoutText;  //退出登录
    private TextView cacheText;   //缓存大小
    private TextView versionText; //版本号
    private RelativeLayout clearCacheLayout;  //清除缓存
    private RelativeLayout modLoginPhoneLayout;  //修改登录手机号
    private RelativeLayout modLoginPswLayout;  //修改登录密码
    private RelativeLayout modTradePswLayout;  //修改交易密码
    private RelativeLayout versionLayout;  //版本号
    private RelativeLayout contactLayout;  //联系我们
    private TextView contactText;  //联系电话
    private TextView modTradePswText;   //交易密码提示文字 设置/修改
    /**
     * Hidden in initData when the user is signed out or is an employee.
     */
    private LinearLayout setPswLayout;  //设置密码父布局

    private TextView serveTermsText; // 服务条款
    private TextView privacyPolicyText; //隐私政策

    @Override
    protected void initBeforeContent() {
        // Registers this screen in the static list UserSession.activities.
        UserSession.activities.add(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_setting;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this,R.color.common_theme_black),ContextCompat.getColor(this, R.color.white),true);
        setTitleBar("设置",true);

        // Every lookup below must succeed, because initListeners and initData dereference these
        // fields without null checks.
        logoutText= (TextView) findViewById(R.id.txt_logout);
        cacheText= (TextView) findViewById(R.id.txt_cache);
        versionText= (TextView) findViewById(R.id.txt_version);
        clearCacheLayout= (RelativeLayout) findViewById(R.id.rLayout_clear_cache);
        modLoginPhoneLayout= (RelativeLayout) findViewById(R.id.rLayout_mod_login_phone);
        modLoginPswLayout= (RelativeLayout) findViewById(R.id.rLayout_mod_login_psw);
        modTradePswLayout= (RelativeLayout) findViewById(R.id.rLayout_mod_trade_psw);
        versionLayout= (RelativeLayout) findViewById(R.id.rLayout_version);
        contactLayout= (RelativeLayout) findViewById(R.id.rLayout_contact);
        contactText= (TextView) findViewById(R.id.txt_contact);
        modTradePswText= (TextView) findViewById(R.id.txt_mod_trade_psw);
        setPswLayout= (LinearLayout) findViewById(R.id.lLayout_set_psw);

        serveTermsText= (TextView) findViewById(R.id.txt_serve_terms); //服务条款
        privacyPolicyText= (TextView) findViewById(R.id.txt_privacy_policy); //隐私政策
    }

    @Override
    protected void initListeners() {
        // Every registered view shares this activity as its listener, so a new clickable row needs
        // both a registration here and a case in onClick.
        logoutText.setOnClickListener(this);
        clearCacheLayout.setOnClickListener(this);
        modLoginPhoneLayout.setOnClickListener(this);
        modLoginPswLayout.setOnClickListener(this);
        modTradePswLayout.setOnClickListener(this);
        versionLayout.setOnClickListener(this);
        contactLayout.setOnClickListener(this);

        serveTermsText.setOnClickListener(this);
        privacyPolicyText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // Signed-out users and employees get the password section hidden; for a signed-in
        // non-employee it keeps whatever visibility the layout gives it.
        if (!UserSession.isLoggedIn(this) || UserSession.isEmployee(this)) {
            setPswLayout.setVisibility(View.GONE);
        }

        try {
            // Flag 0 asks only for basic package info; a versionName of 2.1.0 is shown as V2.1.0.
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionText.setText("V" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The size string returned here is compared literally against "0M" by the clear-cache tap,
        // so its format decides whether the confirm dialog appears.
        cacheText.setText(GlideCacheManager.getInstance().getCacheSize(this));
    }

    @Override
    protected void loadData() {
        // The only network call on this screen; once the reply arrives it may relabel the
        // trade-password row.
        checkTradePswSet();
    }

    @Override
    public void onClick(View v) {
        // Cases match the view ids registered in initListeners; an id with no case falls through
        // the switch and nothing happens.
        switch (v.getId()) {
            case R.id.txt_serve_terms:
                //服务条款
                UserSession.openUserAgreement(this, getProgressDialog());
                break;
            case R.id.txt_privacy_policy:
                //隐私政策
                UserSession.openPrivacyPolicy(this, getProgressDialog());
                break;
            case R.id.txt_logout:
                //退出登录
                new AlertDialogBuilder(this)
                        .setMessage("确定退出登录吗？", true)
                        .setPositiveButton(
                                "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Runs only after the user confirms; the cancel button is
                                        // given a null listener.
                                        UserSession.logout(SettingActivity.this,getProgressDialog());
                                    }
                                })
                        .setNegativeButtonWithColor("取消", ContextCompat.getColor(this, R.color.common_theme_blue), null)
                        .show();
                break;
            case R.id.rLayout_clear_cache:
                //清除缓存
                if ("0M".equals(cacheText.getText().toString())) {
                    ToastUtils.show(this, "无需清理");
                    return;
                }
                new AlertDialogBuilder(this)
                        .setMessage("确定要清除缓存？", true)
                        .setPositiveButton(
                                "确定",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        clearCache();
                                    }
                                })
                        .setNegativeButtonWithColor("取消", ContextCompat.getColor(this, R.color.common_theme_blue), null)
                        .show();
                break;
            case R.id.rLayout_mod_login_phone:
                //修改登录手机号
                Intent modPhoneIntent=new Intent(this,ModPhone1Activity.class);
                // The phone number is read from UserSession at tap time and passed as the "phone"
                // extra.
                modPhoneIntent.putExtra("phone", UserSession.getPhone(this));
                startActivity(modPhoneIntent);
                break;
            case R.id.rLayout_mod_login_psw:
                //修改登录密码
                Intent modLoginPswIntent=new Intent(this,ModLoginPswActivity.class);
                startActivity(modLoginPswIntent);
                break;
            case R.id.rLayout_mod_trade_psw:
                //修改交易密码
                Intent modTradePswIntent=new Intent(this,ModTradePswActivity.class);
                // The title extra is the row's current text. The next screen is therefore titled
                // with whatever wording the row shows, which checkTradePswSet switches to the
                // modify wording after a "true" reply.
                modTradePswIntent.putExtra("title", modTradePswText.getText().toString());
                modTradePswIntent.putExtra("phone", UserSession.getPhone(this));
                startActivity(modTradePswIntent);
                break;
            case R.id.rLayout_contact:
                // The number is taken from the label at tap time and held in a final local so the
                // anonymous listener can capture it; the dialog shows that same text as its
                // message.
                final String contactNumber=contactText.getText().toString();
                //联系我们
                new AlertDialogBuilder(this)
                        .setMessage(contactNumber, true)
                        .setPositiveButton(
                                "呼叫",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        PhoneUtils2.call(SettingActivity.this, contactNumber);
                                    }
                                })
                        .setNegativeButtonWithColor("取消", ContextCompat.getColor(this, R.color.common_theme_blue), null)
                        .show();
                break;
            case R.id.rLayout_version:
                //版本号
                Intent versionIntent=new Intent(this,VersionActivity.class);
                startActivity(versionIntent);
                break;
        }
    }

    //检查是否设置交易密码
    private void checkTradePswSet() {
        // Signed-out users skip the request entirely, and the row text stays as laid out.
        if (!UserSession.isLoggedIn(this)) {
            return;
        }
        final String baseUrl = "https://app.merchant.example/merchant/app/personal/check/tradepwd";
        final String title = "检查是否设置交易密码";

        HttpUtils.request(this, title, baseUrl, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(title + "返回结果：" + result);
                // A reply that does not parse as OK leaves the label unchanged.
                ResultInfo resultInfo = HttpUtils.parseResult(SettingActivity.this, result, false);
                if (!resultInfo.isOK()) return;

                String userTagStr = resultInfo.getData();
                // Only the exact string "true" relabels the row; any other data, including null,
                // keeps the current text.
                if ("true".equals(userTagStr)) {
                    modTradePswText.setText("修改交易密码");
                }
            }
        });
    }

    //清除缓存
    private void clearCache() {
        // Clears Glide's cache through the shared manager; the label is updated separately
        // afterwards.
        GlideCacheManager.getInstance().clearCache(this);

        // A Handler built with no arguments posts to the looper of the current thread. Because
        // this runs from a click, the toast and label change run on the UI thread, 300 ms after
        // the clear call returns.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ToastUtils.show(SettingActivity.this, "清除成功");
                // Writing "0M" is what makes the next clear-cache tap skip its dialog.
                cacheText.setText("0M");
            }
        }, 300);
    }
}
