/*
 * Runs a delivery-address form that sends the finished address back to its caller as an activity
 * result. `initData` first reads prefilled values from the intent extras. If no name was passed
 * in, it loads the user's profile from the server instead, and both paths end in
 * `fillAddressFields`. The province/city/area fields are written only by the intent, the profile
 * reply or the address-picker dialog, never by direct typing. `submitAddress` checks the inputs
 * and returns the values under the same bundle keys `initData` reads, so the result can be passed
 * back in to reopen the form already filled.
 */
package com.renvovik.hui313.view.home.point;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

/**
 * 填写收货地址
 */
public class PointExchangeAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Progress overlay shown while the profile request is in flight.
     */
    private LinearLayout loadingLayout;

    private EditText nameEdit;
    private LinearLayout clearPhoneLayout;
    private EditText phoneEdit;
    private LinearLayout clearNameLayout;
    private EditText addrEdit;
    private LinearLayout clearAddrLayout;
    private TextView areaText;
    private TextView saveText;

    /**
     * Working copy of the address. The text fields are read back from the edit boxes on submit,
     * while the region names and ids are taken from these fields as they stand.
     */
    private String addressName = "", addressPhone = "",
            provinceName = "", cityName = "", areaName = "",
            provinceId = "", cityId = "", areaId = "", detailAddress = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_exchange_address;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("添加收货地址", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);

        nameEdit = (EditText) findViewById(R.id.edit_name);
        clearNameLayout = (LinearLayout) findViewById(R.id.lLayout_clear_name);
        // Each clear button starts hidden; its text watcher shows it only while the matching box
        // holds text.
        clearNameLayout.setVisibility(View.GONE);

        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        clearPhoneLayout = (LinearLayout) findViewById(R.id.lLayout_clear_phone);
        clearPhoneLayout.setVisibility(View.GONE);

        addrEdit = (EditText) findViewById(R.id.edit_addr);
        clearAddrLayout = (LinearLayout) findViewById(R.id.lLayout_clear_addr);
        clearAddrLayout.setVisibility(View.GONE);

        areaText = (TextView) findViewById(R.id.txt_area);
        saveText = (TextView) findViewById(R.id.txt_save);
    }

    @Override
    protected void initListeners() {
        saveText.setOnClickListener(this);
        areaText.setOnClickListener(this);

        clearNameLayout.setOnClickListener(this);
        clearPhoneLayout.setOnClickListener(this);
        clearAddrLayout.setOnClickListener(this);

        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Shows the clear button whenever the name box is non-empty and hides it when it
                // becomes empty, including after a clear click.
                if (editable.length() > 0) {
                    clearNameLayout.setVisibility(View.VISIBLE);
                } else {
                    clearNameLayout.setVisibility(View.GONE);
                }
            }
        });

        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearPhoneLayout.setVisibility(View.VISIBLE);
                } else {
                    clearPhoneLayout.setVisibility(View.GONE);
                }
            }
        });

        addrEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence,
                                          int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i,
                                      int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                if (editable.length() > 0) {
                    clearAddrLayout.setVisibility(View.VISIBLE);
                } else {
                    clearAddrLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // Without extras the form stays blank and the profile is not fetched.
        Bundle bundle = getIntent().getExtras();
        if(bundle == null) {
            return;
        }
        addressName = bundle.getString("addressName");
        addressPhone = bundle.getString("addressPhone");

        // The province name is read under the key `provenceName`, the same spelling
        // `submitAddress` writes, so the two must be changed together.
        provinceName = bundle.getString("provenceName");
        cityName = bundle.getString("cityName");
        areaName = bundle.getString("areaName");

        provinceId = bundle.getString("provinceId");
        cityId = bundle.getString("cityId");
        areaId = bundle.getString("areaId");

        detailAddress = bundle.getString("detailAddress");

        // A non-empty name is taken to mean the caller supplied an address, so the server copy is
        // skipped.
        if (!StringUtils.isEmpty(addressName)) {
            fillAddressFields();
        } else {
            loadUserExt();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_clear_name:
                nameEdit.setText("");
                break;
            case R.id.lLayout_clear_phone:
                phoneEdit.setText("");
                break;
            case R.id.lLayout_clear_addr:
                addrEdit.setText("");
                break;
            case R.id.txt_area:// 所在地区
                // Hides the keyboard before the picker dialog opens over the form.
                NetworkUtils.hideKeyboard(this, v);
                AddressPickerDialog addressPickerDialog = new AddressPickerDialog(
                        PointExchangeAddressActivity.this,
                        new AddressPickerDialog.AddressSelectedListener() {

                            @Override
                            public void onAddressSelected(
                                    AddrResult addressBean) {

                                // The picker's county becomes the area here, replacing any region
                                // loaded earlier, and the label is rebuilt from the new names.
                                provinceName = addressBean.getProvinceName();
                                cityName = addressBean.getCityName();
                                areaName = addressBean.getCountyName();

                                provinceId = addressBean.getProvinceId();
                                cityId = addressBean.getCityId();
                                areaId = addressBean.getCountyId();

                                areaText.setText(provinceName + " " + cityName
                                        + " " + areaName);
                            }
                        });
                addressPickerDialog.show();
                break;
            case R.id.txt_save:// 保存
                submitAddress();
                break;
        }
    }

    /**
     * Requests the user's profile with no parameters and copies its name, phone, region and street
     * address into the fields. A failed parse or a null `UserExt` leaves the form empty.
     */
    private void loadUserExt() {
        HttpUtils.request(this, "用户扩展信息",
                "https://api.example/merchant/app/personal/pinfo/get", null, new StringCallback() {

                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The overlay is shown on start and hidden both in `onFinish` and on
                        // success, so it goes away whether or not the request succeeds.
                        loadingLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFinish() {
                        loadingLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.info("用户扩展信息返回结果：" + result);
                        loadingLayout.setVisibility(View.GONE);

                        ResultInfo resultInfo = HttpUtils.parseResult(PointExchangeAddressActivity.this, result, false);
                        if (resultInfo.isOK()) {
                            UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                            if (userExt == null) {
                                return;
                            }
                            addressName = userExt.getRealName();
                            addressPhone = userExt.getPhone();

                            provinceName = userExt.getProvenceName();
                            cityName = userExt.getCityName();
                            areaName = userExt.getAreaName();

                            provinceId = userExt.getProvenceId();
                            cityId = userExt.getCityId();
                            areaId = userExt.getAreaId();

                            detailAddress = userExt.getAddress();

                            fillAddressFields();
                        }
                    }
                });
    }

    /**
     * Writes the stored values into the views, skipping any that are empty so the existing text or
     * hints stay in place.
     */
    private void fillAddressFields() {
        if (!StringUtils.isEmpty(addressName)) {
            nameEdit.setText(addressName);
            // Puts the cursor after the last character of the prefilled name.
            nameEdit.setSelection(addressName.length());
        }

        if (!StringUtils.isEmpty(addressPhone)) {
            phoneEdit.setText(addressPhone);
        }

        // The region label needs province and city names and ids, but not the area. With an empty
        // area it still shows, as "P C " with a trailing space for province P and city C.
        if (!StringUtils.isEmpty(provinceName)
                && !StringUtils.isEmpty(cityName)
                && !StringUtils.isEmpty(provinceId)
                && !StringUtils.isEmpty(cityId)) {
            areaText.setText(provinceName + " " + cityName + " " + areaName);
        }

        if (!StringUtils.isEmpty(detailAddress)) {
            addrEdit.setText(detailAddress);
        }
    }

    /**
     * 提交
     */
    private void submitAddress() {
        // Checks run in order (name, phone, region, street) and stop at the first failure with a
        // toast. Each reads the trimmed view text, so input made only of spaces counts as empty.
        if (StringUtils.isEmpty(nameEdit.getText().toString().trim())) {
            ToastUtils.show(this, "请输入你的名字");
            return;
        }

        // The phone must be non-empty and also pass `StringUtils.isPhoneNumber`.
        if (StringUtils.isEmpty(phoneEdit.getText().toString().trim()) ||
                !StringUtils.isPhoneNumber(phoneEdit.getText().toString().trim())) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }

        // The region is checked through the label text, not the ids, so it passes once the picker
        // or prefill has set the label.
        if (StringUtils.isEmpty(areaText.getText().toString().trim())) {
            ToastUtils.show(this, "请选择省市区");
            return;
        }

        if (StringUtils.isEmpty(addrEdit.getText().toString().trim())) {
            ToastUtils.show(this, "请输入详细地址");
            return;
        }

        Bundle bundle = new Bundle();
        // Name, phone and street address come from the edit boxes, trimmed, so edits made after
        // prefill are what get returned.
        bundle.putString("addressName", nameEdit.getText().toString().trim());
        bundle.putString("addressPhone", phoneEdit.getText().toString().trim());
        bundle.putString("detailAddress", addrEdit.getText().toString().trim());

        bundle.putString("provenceName", provinceName);
        bundle.putString("cityName", cityName);
        bundle.putString("areaName", areaName);

        bundle.putString("provinceId", provinceId);
        bundle.putString("cityId", cityId);
        bundle.putString("areaId", areaId);

        Intent intent = new Intent();
        intent.putExtras(bundle);
        // `RESULT_OK` with the bundle is the only result set, and it is set only after every check
        // has passed.
        setResult(RESULT_OK, intent);
        finish();
    }
}
