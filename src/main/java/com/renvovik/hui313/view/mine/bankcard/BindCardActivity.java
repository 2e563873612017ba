/*
 * Collects name, ID card number, bank card number, reserved phone and account province/city for a
 * new card, then hands them to BindCardSendMsgActivity. Name and ID number can be prefilled from
 * the launching intent and locked there. As the card number is typed, BankCardNoWatcher reports
 * when entry is finished, and a bin lookup POST fills in the bank name and icon. The province and
 * city come from AddressDialog, which stores their ids in fields that are sent along later. The
 * SMS page is started under code 301, and when it returns this page closes, forwarding RESULT_OK
 * on success.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.BankCardMatch;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.BankCardNoWatcher;
import com.renvovik.hui313.widget.dialog.AddressDialog;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import com.lzy.okgo.callback.StringCallback;

/**
 * <pre>
 *     desc   : 添加银行卡页
 * </pre>
 */

public class BindCardActivity extends BaseActivity implements View.OnClickListener {

    private EditText idCardEdit;
    private EditText nameEdit;
    private EditText cardNoEdit;
    private EditText phoneEdit;
    private EditText areaEdit;
    private TextView areaCoverText;
    private TextView nextText;
    private TextView rightText;          //支持银行

    private ImageView bankIcon;          //银行图标
    private TextView bankNameText;       //银行名称

    /**
     * These ids stay empty until a city is picked in the dialog. They are sent exactly as they
     * are, while validateInput checks only the visible area text.
     */
    private String provinceId = "";        //省份id
    private String cityId = "";            //地级市id

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bind_card;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("添加银行卡", true);
        idCardEdit = findViewById(R.id.edit_id_card);
        nameEdit = findViewById(R.id.edit_name);
        phoneEdit = findViewById(R.id.edit_phone);
        areaEdit = findViewById(R.id.edit_area);
        areaCoverText = findViewById(R.id.txt_area_cover);

        nextText = findViewById(R.id.txt_next);

        bankIcon = findViewById(R.id.img_bank_ic);
        bankNameText = findViewById(R.id.txt_bank_name);

        rightText = findViewById(R.id.txt_right);
        rightText.setText("支持银行");

        cardNoEdit = findViewById(R.id.edit_card_no);
    }

    @Override
    protected void initListeners() {
        areaCoverText.setOnClickListener(this);
        nextText.setOnClickListener(this);
        rightText.setOnClickListener(this);
        BankCardNoWatcher.bind(cardNoEdit, new BankCardNoWatcher.OnCardNoChangeListener() {

            @Override
            public void onCardNoChanged(String newStr) {

            }

            @Override
            public void onBankMatched(boolean isFinishedEdit, String newStr) {
                // A finished number triggers a bin lookup. Any other change clears the earlier
                // match, so an edited number never keeps a bank name or icon that belonged to the
                // previous one.
                if (isFinishedEdit) {
                    matchBankCard(newStr);
                } else {
                    bankNameText.setText("");
                    bankIcon.setImageDrawable(null);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The launching intent must carry an extras bundle. Missing keys default to empty strings,
        // and canEditIdCard defaults to true.
        Bundle extras = getIntent().getExtras();
        String userName = extras.getString("userName", "");
        String idCardNo = extras.getString("idCardNo", "");
        boolean canEditIdCard = extras.getBoolean("canEditIdCard", true);
        if (!StringUtils.isEmpty(userName)) {
            nameEdit.setText(userName);
            // A field is locked only when a value was actually prefilled; an empty field stays
            // editable whatever the flag says.
            nameEdit.setEnabled(canEditIdCard);
        }
        if (!StringUtils.isEmpty(idCardNo)) {
            idCardEdit.setText(idCardNo);
            idCardEdit.setEnabled(canEditIdCard);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_next:
                if (validateInput())
                    startSendMsg();
                break;
            case R.id.txt_right:
                // 跳转支持银行列表页
                startActivity(new Intent(this, SupportBankCardListActivity.class));
                break;
            case R.id.txt_area_cover:
                // The keyboard is hidden first so it doesn't cover the address dialog.
                NetworkUtils.hideKeyboard(BindCardActivity.this, v);
                AddressDialog areaDialog = new AddressDialog(this, new AddressDialog.OnAddressSelectListener() {


                    @Override
                    public void onAddrSelected(AddrResult value) {
                        provinceId = value.getProvinceId();
                        cityId = value.getCityId();
                        // Shows the province and city names separated by two spaces, e.g.
                        // "ProvinceA  CityB".
                        areaEdit.setText(String.format("%s  %s", value.getProvinceName(), value.getCityName()));
                    }
                }, true);
                areaDialog.show();
            default:
                break;
        }
    }

    /**
     * 银行卡号匹配银行
     */
    private void matchBankCard(String cardNoStr) {
        // The number is sent exactly as the watcher passed it in newStr.
        Map<String, String> body = new HashMap<>();
        body.put("cardNo", cardNoStr);
        HttpUtils.post(BindCardActivity.this, "银行卡匹配", "https://api.example/merchant/app/personal/card/bin",
                body, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("银行卡匹配返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(BindCardActivity.this, result, false);
                        // If the lookup fails or returns no data, the bank name and icon stay as
                        // they were; after an edit they are already cleared.
                        if (!resultInfo.isOK()) return;
                        BankCardMatch bankResult = JsonUtils.fromJson(resultInfo.getData(), BankCardMatch.class);
                        if (bankResult == null) return;
                        // 填写对应的银行和银行图标
                        bankNameText.setText(bankResult.getBankName());
                        GlideImageLoader.with(BindCardActivity.this).load(bankResult.getUrl()).into(bankIcon);
                    }
                });
    }

    /**
     * 跳转到发送验证码页
     */
    private void startSendMsg() {
        Intent intent = new Intent(this, BindCardSendMsgActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("name", nameEdit.getText().toString().trim());
        bundle.putString("idCardNo", idCardEdit.getText().toString().trim());
        // Spaces are stripped here just as in validateInput, so the number that was checked is the
        // same one that gets sent.
        bundle.putString("cardNo", cardNoEdit.getText().toString().trim().replace(" ", ""));
        bundle.putString("phone", phoneEdit.getText().toString().trim());
        // The key is spelled "provenceId", and the receiving page must read this exact key.
        bundle.putString("provenceId", provinceId);
        bundle.putString("cityId", cityId);
        intent.putExtras(bundle);
        // Request code 301 ties this launch to the result handling in onActivityResult below.
        startActivityForResult(intent, 301);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The page finishes on any 301 result, success or not. If the user backs out of the SMS
        // page, this page closes too without setting a result; on RESULT_OK the success is passed
        // on to whoever started the bind flow.
        if (requestCode == 301) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }

    /**
     * Fields are checked in screen order, and the first failure shows its toast and returns false,
     * so only one message appears at a time. The card number is tested first for emptiness and
     * then with isBankCardNo, after its spaces are removed. The phone number goes through the same
     * two steps with isPhoneNumber.
     */
    private boolean validateInput() {
        String nameStr = nameEdit.getText().toString().trim();
        String idCardNoStr = idCardEdit.getText().toString().trim();
        String cardNoStr = cardNoEdit.getText().toString().trim().replace(" ", "");
        String phoneStr = phoneEdit.getText().toString().trim();
        String areaStr = areaEdit.getText().toString().trim();
        if (StringUtils.isEmpty(nameStr)) {
            ToastUtils.show(this, "请输入姓名");
            return false;
        }
        if (StringUtils.isEmpty(idCardNoStr)) {
            ToastUtils.show(this, "请输入身份证号");
            return false;
        }
        if (StringUtils.isEmpty(areaStr)) {
            ToastUtils.show(this, "请选择开户省市");
            return false;
        }
        if (StringUtils.isEmpty(cardNoStr)) {
            ToastUtils.show(this, "请输入银行卡号");
            return false;
        }
        if (!StringUtils.isBankCardNo(cardNoStr)) {
            ToastUtils.show(this, "银行卡号错误");
            return false;
        }
        if (StringUtils.isEmpty(phoneStr)) {
            ToastUtils.show(this, "请输入银行预留手机号码");
            return false;
        }
        if (!StringUtils.isPhoneNumber(phoneStr)) {
            ToastUtils.show(this, "手机号错误");
            return false;
        }
        return true;
    }
}
