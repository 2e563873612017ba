/*
 * Collects a six-character trade password and returns it to the caller under the "psw" extra. A
 * text watcher keeps the clear button and the confirm button in step with the input length, and
 * the show button toggles masking. The keyboard opens shortly after start and closes once six
 * characters are typed. Close and back leave without a result, while confirm sets RESULT_OK first.
 */
package com.renvovik.hui313.view;

import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 验证交易密码
 */
public class CheckTradePswActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout closeLayout;

  private EditText pswEdit;
  private LinearLayout clearPswLayout;
  private LinearLayout pswShowLayout;
  private ImageView pswShowImage;
  private TextView okText; // 确定

  /**
   * Starts false, matching the masked state, and each tap on the show button flips it.
   */
  private boolean pswVisible = false;


  @Override
  protected int getLayoutId() {
    return R.layout.activity_check_trade_psw;
  }

  @Override
  protected void initView() {
    StatusBarUtils.initStatusBar(this);

    pswEdit = (EditText) findViewById(R.id.edit_psw);
    clearPswLayout = (LinearLayout) findViewById(R.id.lLayout_clear_psw);
    pswShowLayout = (LinearLayout) findViewById(R.id.lLayout_psw_show);
    pswShowImage = (ImageView) findViewById(R.id.img_psw_show);
    okText = (TextView) findViewById(R.id.txt_ok);
    closeLayout = (LinearLayout) findViewById(R.id.lLayout_close);
  }

  @Override
  protected void initListeners() {
    closeLayout.setOnClickListener(this);
    clearPswLayout.setOnClickListener(this);
    pswShowLayout.setOnClickListener(this);
    okText.setOnClickListener(this);

    pswEdit.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // For example, 5 characters show the clear button with confirm disabled. 6 also hide the
        // keyboard and enable confirm, and deleting everything hides the clear button again.
        if (s.length() > 0) {
          clearPswLayout.setVisibility(View.VISIBLE);
          if (s.length() == 6) {
            // 自动隐藏软键盘
            NetworkUtils.hideKeyboard(CheckTradePswActivity.this, pswEdit);

            okText.setEnabled(true);
          } else {
            okText.setEnabled(false);
          }
        } else {
          clearPswLayout.setVisibility(View.GONE);
          okText.setEnabled(false);
        }
      }
    });
  }

  @Override
  protected void initData() {
    // 弹出软键盘
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        NetworkUtils.showKeyboard(CheckTradePswActivity.this, getCurrentFocus());
      }
    }, 300);
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lLayout_close: // 返回
        // The keyboard is hidden before leaving so it does not stay open over the previous screen.
        NetworkUtils.hideKeyboard(CheckTradePswActivity.this, v);
        closeWithAnim();
        break;

      case R.id.lLayout_clear_psw: // 清除密码
        // Emptying the text triggers the watcher, which hides this button and disables confirm.
        pswEdit.setText("");
        break;

      case R.id.lLayout_psw_show: // 密码显示
        pswVisible = !pswVisible;

        // Swapping the transformation method can move the cursor, so it is set back to the end
        // afterwards, using the trimmed length.
        if (pswVisible) {
          pswShowImage.setBackgroundResource(R.drawable.l_e_s);
          pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
          pswShowImage.setBackgroundResource(R.drawable.l_e_h);
          pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        // 光标处于最后
        pswEdit.setSelection(pswEdit.getText().toString().trim().length());
        break;

      case R.id.txt_ok: // 确定
        Intent intent = new Intent();
        // Returns the trimmed text under the "psw" extra. setResult has to come before finish() in
        // closeWithAnim, or the result is not delivered.
        intent.putExtra("psw", pswEdit.getText().toString().trim());
        setResult(RESULT_OK, intent);
        closeWithAnim();
        break;
    }
  }

  private void closeWithAnim() {
    finish();
    // Slides out downwards, and passing 0 gives the incoming screen no animation.
    overridePendingTransition(0, R.anim.activity_out_to_bottom);
  }

  /**
   * Back goes through the same exit as close and sets no result. Other keys go to the default handling.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) { // 拦截返回键
      closeWithAnim();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

}
