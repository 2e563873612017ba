/*
 * Phone-number and password login screen that posts the credentials and, on success, stores the
 * user and opens the main page. Two text watchers keep the login button enabled only while both
 * fields hold text, and the show/hide control switches the password between masked and plain. A
 * successful login saves the user JSON, token, phone and encoded password in SpUtils. After a
 * one-second delay it starts MainTabActivity, broadcasts to close LoginActivity and finishes
 * itself. The saved phone prefills the field on the next visit, and a local broadcast lets other
 * screens close this one.
 */
package com.renvovik.hui313.view.login;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;

/** PhoneLoginActivity 手机号登录页面 */
public class PhoneLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText phoneEdit, pswEdit;
    private LinearLayout backLayout, clearPhoneLayout, clearPswLayout, pswShowLayout;
    private ImageView pswShowImage;
    private TextView loginText, registerText, forgetPswText;

    /**
     * false means the password is masked; each tap on the show/hide control inverts it, and the
     * flag then drives the image and the transformation.
     */
    private boolean pswVisible = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_phone_login;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        phoneEdit = findViewById(R.id.edit_phone);
        pswEdit = findViewById(R.id.edit_psw);

        backLayout = findViewById(R.id.lLayout_back);
        clearPhoneLayout = findViewById(R.id.lLayout_clear_phone);
        clearPswLayout = findViewById(R.id.lLayout_clear_psw);
        pswShowLayout = findViewById(R.id.lLayout_psw_show);
        pswShowImage = findViewById(R.id.img_psw_show);
        loginText = findViewById(R.id.txt_login);
        registerText = findViewById(R.id.txt_register);
        forgetPswText = findViewById(R.id.txt_forget_psw);
        // setFlags replaces all paint flags, so anti-aliasing is passed together with the
        // underline.
        forgetPswText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearPswLayout.setOnClickListener(this);
        pswShowLayout.setOnClickListener(this);
        loginText.setOnClickListener(this);
        forgetPswText.setOnClickListener(this);
        registerText.setOnClickListener(this);

        // Each watcher counts its own field as filled if it has any character, then checks the
        // other field after trimming. For example, typing a phone with an empty password leaves
        // login disabled. Clearing either field disables login and hides that field's clear
        // button.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                    updateLoginButton(pswEdit);
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
                    loginText.setEnabled(false);
                }
            }
        });
        pswEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearPswLayout.setVisibility(View.VISIBLE);
                    updateLoginButton(phoneEdit);
                } else {
                    clearPswLayout.setVisibility(View.GONE);
                    loginText.setEnabled(false);
                }
            }
        });
    }

    /**
     * The receiver registered here is removed in onDestroy; its action name must match what
     * senders broadcast.
     */
    @Override
    protected void initData() {
        // Prefills the phone saved under "user_phone" by an earlier successful login; setText
        // fires the phone watcher, which shows the clear button and refreshes the login button.
        String phone = (String) SpUtils.get(this, "user_phone", "");
        if (!StringUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }
        //手机号登录页面销毁广播接收器
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("phoneLoginActivityFinishReceiver"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_back:
                finish();
                break;
            case R.id.lLayout_clear_phone:
                // Clearing goes through the watcher, which hides this clear button and disables
                // login.
                phoneEdit.setText("");
                break;
            case R.id.lLayout_clear_psw:
                pswEdit.setText("");
                break;
            case R.id.lLayout_psw_show:
                // The flag is inverted first and then picks both the eye image and the
                // transformation, so the three stay in step.
                pswVisible = !pswVisible;
                if (pswVisible) {
                    //设置EditText文本为可见的
                    pswShowImage.setBackgroundResource(R.drawable.l_e_s);
                    pswEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    pswShowImage.setBackgroundResource(R.drawable.l_e_h);
                    //设置EditText文本为隐藏的
                    pswEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // 切换后将EditText光标置于末尾
                pswEdit.setSelection(pswEdit.getText().length());
                break;
            case R.id.txt_login:         //登录
                login();
                break;
            case R.id.txt_register:     //注册
                Intent intent = new Intent(this, RelatePhoneActivity.class);
                // Passes type 1 to RelatePhoneActivity; startActivity without a result keeps this
                // screen open beneath it.
                intent.putExtra("type", 1);
                startActivity(intent);
                break;
            case R.id.txt_forget_psw:       //忘记登录密码
                Intent forgetIntent = new Intent(this, ForgetLoginPswActivity.class);
                // Request codes are per activity, so reusing 301 here does not clash with
                // LoginActivity's use of the same code.
                startActivityForResult(forgetIntent, 301);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // A RESULT_OK from the forgotten-password screen clears the password field, which also
            // disables login through the watcher; the phone number is kept.
            pswEdit.setText("");
        }
    }

    private void updateLoginButton(EditText editText) {
        // The field passed in is the other field, and it is trimmed, so whitespace alone keeps
        // login off; for example, a password of "   " leaves the button disabled.
        if (editText.getText().toString().trim().length() > 0) {
            loginText.setEnabled(true);
        } else {
            loginText.setEnabled(false);
        }
    }

    private void login() {
        // Both values are trimmed before they are sent and saved, so spaces at the start or end of
        // the password are not part of the credential.
        String phone = phoneEdit.getText().toString().trim();
        String psw = pswEdit.getText().toString().trim();
        // A new dialog is made for each attempt and shown in onStart. It is dismissed on every
        // outcome below: by the delayed runnable on success, or at once on a null user, a failed
        // result or a network error.
        Dialog dialog = DialogFactory.createProgressDialogWithMessage(this, "登录中...");
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("phone", phone);
        paramsMap.put("password", psw);
        HttpUtils.post(this, "手机密码登录", "https://app.service.example/merchant/app/public/login", paramsMap, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                dialog.show();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                // 返回内容含登录Token，日志中只输出长度
                LogUtils.debug("登录返回结果：" + (result != null ? result.length() : 0));
                ResultInfo resultInfo = HttpUtils.parseResult(PhoneLoginActivity.this, result, false);
                if (resultInfo.isOK()) {
                    // A result marked OK whose data does not parse into a User falls to the else
                    // branch with a generic message.
                    User user = JsonUtils.fromJson(resultInfo.getData(), User.class);
                    if (user != null) {
                        // The "user_phone" value saved here is what initData prefills on the next
                        // visit; the password is saved only after PasswordEncoder.encode.
                        SpUtils.put(PhoneLoginActivity.this, "user_json", JsonUtils.toJson(user));//保存登录用户数据
                        SpUtils.put(PhoneLoginActivity.this, "token", user.getToken());//保存Token
                        SpUtils.put(PhoneLoginActivity.this, "user_phone", phone);//保存用户手机号码
                        SpUtils.put(PhoneLoginActivity.this, "user_password", PasswordEncoder.encode(psw));//保存编码后的用户密码
                        //延时进入主页面
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                startActivity(new Intent(PhoneLoginActivity.this, MainTabActivity.class));
                                LocalBroadcastManager.getInstance(PhoneLoginActivity.this).sendBroadcast(new Intent("loginActivityFinishReceiver"));//销毁登录页面
                                finish();
                            }
                        }, 1000);
                    } else {
                        dialog.dismiss();
                        ToastUtils.show(PhoneLoginActivity.this, "目前无法登录");
                    }
                } else {
                    dialog.dismiss();
                    HttpUtils.showErrorMsg(PhoneLoginActivity.this, resultInfo.getErrorMsg(), "目前无法登录");
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A connection failure dismisses the dialog and shows a generic message; the typed
                // phone and password stay in place for a retry.
                dialog.dismiss();
                ToastUtils.show(PhoneLoginActivity.this, "暂时无法连接");
            }
        });
    }

    //手机号登录页面销毁广播接收器
    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtils.info("广播接收到手机号登录页面销毁通知");
            // Runs on the "phoneLoginActivityFinishReceiver" broadcast and closes this page
            // whatever the intent holds.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver registered in initData, so the broadcast manager no longer holds
        // the destroyed activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
    }
}
