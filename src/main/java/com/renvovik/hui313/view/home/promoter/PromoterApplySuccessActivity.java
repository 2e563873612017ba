/*
 * Shows the outcome of the promoter application payment. It turns the OK text, the back area and
 * the hardware back key into a fresh password login, using the account and password kept in local
 * storage.
 */
package com.renvovik.hui313.view.home.promoter;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;

/**
 * 推广员申请支付结果Activity
 */
public class PromoterApplySuccessActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 各组件
     */
    private LinearLayout backLayout;
    private TextView okText;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promoter_apply_success;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        // 标题
        setTitleBar("支付结果", true);

        // 初始化各组件
        okText = findViewById(R.id.txt_ok);
        backLayout = findViewById(R.id.lLayout_back);
    }

    @Override
    protected void initListeners() {
        okText.setOnClickListener(this);
        backLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both the OK text and the back area lead to the same re-login.
        switch (view.getId()) {
            case R.id.txt_ok:
            case R.id.lLayout_back:
                reLogin();
                break;

            default:
                break;
        }
    }

    /**
     * 重新登录
     */
    private void reLogin() {
        // 读取本地存储的登录帐号和登录密码
        String account = (String) SpUtils.get(this, "user_phone", "");
        // Missing values come back as the "" defaults. The stored password is encoded with
        // PasswordEncoder before it is handed to the login call together with a new progress
        // dialog.
        String password = (String) SpUtils.get(this, "user_password", "");

        // 用户重新登录
        UserSession.loginByPassword(PromoterApplySuccessActivity.this, DialogFactory.createProgressDialogWithMessage(PromoterApplySuccessActivity.this, "加载中..."), account, PasswordEncoder.encode(password), 2);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // 监听返回键
            case KeyEvent.KEYCODE_BACK:
                reLogin();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }

        // Returning true marks the back key as handled, so the default back action is skipped;
        // every other key is passed to the superclass.
        return true;
    }

}
