/*
 * Collects a phone number and hands it back to the calling screen as the "phone" extra with
 * RESULT_OK. The right-hand button's label also sets what it does. The text watcher shows 搜索 while
 * the box has text and 取消 when it is empty, and the click handler reads the label to choose
 * between submitting and closing. The keyboard's search action or Enter submits the same way.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 按手机号搜索商户，并将输入的手机号返回给上一界面
 */
public class TerminalMerchantSearchActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backLayout;
    private TextView searchText;
    private EditText searchEdit;
    private LinearLayout clearLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_merchant_search;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        backLayout = findViewById(R.id.rLayout_back);
        searchText = findViewById(R.id.txt_search);
        clearLayout = findViewById(R.id.lLayout_del);
        // The clear button starts hidden because the box starts empty; the watcher shows it once
        // text is typed.
        clearLayout.setVisibility(View.GONE);

        searchEdit = findViewById(R.id.edit_search);
    }

    @Override
    protected void initListeners() {
        clearLayout.setOnClickListener(this);
        backLayout.setOnClickListener(this);
        searchText.setOnClickListener(this);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                    searchText.setText("搜索");
                } else {
                    clearLayout.setVisibility(View.GONE);
                    searchText.setText("取消");
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    submitSearch();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void initData() {
        // 初始化时获取焦点
        searchEdit.requestFocus();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rLayout_back:
                finish();
                break;
            case R.id.lLayout_del:
                searchEdit.setText("");
                // Focus returns to the box after clearing so typing can resume straight away.
                searchEdit.requestFocus();
                break;
            case R.id.txt_search:
                // The label decides the action, so it must stay in step with what the text watcher
                // sets.
                String text = searchText.getText().toString();
                if ("搜索".equals(text)) {
                    submitSearch();
                } else {
                    finish();
                }
                break;
        }
    }

    //提交搜索
    private void submitSearch() {
        String key = searchEdit.getText().toString().trim();
        // Blank input only shows a toast; the screen stays open and no result is set.
        if (StringUtils.isEmpty(key)) {
            ToastUtils.show(this, "请输入手机号");
            return;
        }

        // The trimmed text is returned to the caller as the "phone" extra with RESULT_OK, and then
        // the screen closes.
        Intent intent = new Intent();
        intent.putExtra("phone", key);
        setResult(RESULT_OK, intent);
        finish();
    }
}
