/*
 * Provides one edit screen for a single profile field, chosen by the modType extra: 0 for WeChat
 * number, 1 for real name, 2 for ID-card number. initData reads modType and the prefilled msg, and
 * sets the tip and title to match. Tapping save posts the trimmed value to the update endpoint
 * under the field name for that type. Only an OK server reply shows a toast, sets RESULT_OK and
 * finishes, which is the signal the two calling screens use to reload user info.
 */
package com.renvovik.hui313.view.mine;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

/**
 * 个人中心-个人信息修改
 */
public class PersonalInfoModActivity extends BaseActivity implements View.OnClickListener {

    private TextView tipText;					// 修改提示文本框
    private EditText inputEdit;					// 输入框
    private LinearLayout clearLayout;			// 清除输入布局
    private TextView saveText;					// 保存按钮文本框

    /**
     * Defaults to -1 when the extra is absent, and both switches in this class have no case for
     * -1.
     */
    private int modType;					// 修改信息类型：0-微信号，1-姓名，2-身份证号

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info_mod;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        tipText = (TextView) findViewById(R.id.txt_mod_tip);
        inputEdit = (EditText) findViewById(R.id.edit_mod);
        clearLayout = (LinearLayout) findViewById(R.id.lLayout_clear);
        saveText = (TextView) findViewById(R.id.txt_right);
        saveText.setText("保存");
    }

    @Override
    protected void initListeners() {
        clearLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
        inputEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This runs on any change, including the programmatic setText calls in initData
                // and the clear button, so the clear button appears only while there is text.
                if (s.length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Both callers in this package pass a modType and a msg, and the cursor placement below
        // relies on msg being present.
        modType = getIntent().getIntExtra("modType", -1);
        String msg = getIntent().getStringExtra("msg");
        inputEdit.setText(msg);
        // Places the cursor after the prefilled text, so typing appends to it instead of starting
        // from the front.
        inputEdit.setSelection(msg.length());

        switch (modType) {
            case 0:
                tipText.setText("微信号");

                break;

            case 1:
                tipText.setText("姓名");

                break;

            case 2:
                tipText.setText("身份证号");

                break;

            default:
                break;
        }

        // The title is built from the tip text just chosen, for example 修改 plus 姓名 for modType 1.
        setTitleBar("修改" + tipText.getText().toString(), true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_clear:
                inputEdit.setText("");
                break;

            case R.id.txt_right:
                saveValue();

                break;

            default:
                break;
        }
    }

    // 处理提交修改申请任务
    private void saveValue() {
        // 获取修改的相关字段值
        String value = inputEdit.getText().toString().trim();
        // A value that is blank after trimming is not sent, and the screen stays open with no
        // message.
        if (StringUtils.isEmpty(value)) {
            return;
        }

        // 获取修改的具体字段名称
        String fieldName = "";
        // This maps modType to the server field name the same way initData maps it to the tip
        // text: 0 to weixinNo, 1 to realName, 2 to idcardNo.
        switch (modType) {
            case 0:
                fieldName = "weixinNo";

                break;

            case 1:
                fieldName = "realName";

                break;

            case 2:
                fieldName = "idcardNo";

                break;

            default:
                break;
        }
        Map<String, String> params = new HashMap<String, String>();
        params.put(fieldName, value);

        HttpUtils.post(this, "修改用户扩展信息", "https://app.service.example/merchant/app/personal/pinfo/update", params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The progress dialog is dismissed in both onSuccess and onError, so every
                        // completed request closes it.
                        showProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissProgressDialog();

                        String result_user_mod = response.body();
                        LogUtils.info("修改用户扩展信息返回结果：" + result_user_mod);

                        ResultInfo resultInfo = HttpUtils.parseResult(PersonalInfoModActivity.this, result_user_mod, false);
                        // A failed reply keeps the screen open without setting a result, so the
                        // caller does not reload.
                        if (!resultInfo.isOK()) {
                            return;
                        }

                        ToastUtils.show(PersonalInfoModActivity.this, "修改成功");

                        // RESULT_OK is what PersonalInfoActivity's 301 branch and
                        // PersonalIdcardActivity's 301 branch check before reloading user info.
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    public void onError(Response<String> response) {
                        dismissProgressDialog();
                    }
                });
    }
}
