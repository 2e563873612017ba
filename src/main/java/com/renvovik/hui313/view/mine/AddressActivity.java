/*
 * Lets the user view and edit a shipping address made of a province, city and county choice plus a
 * free-text detail line. On load it fetches the user's extended info and copies any complete
 * name/ID pairs into the six fields and both views. The area picker overwrites the same six
 * fields, so whichever ran last supplies the IDs sent on save. The save button starts hidden and
 * appears once the detail field gains focus or an area is picked. Saving checks both views, posts
 * the three IDs with the trimmed text, and hides the button again on success.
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
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.Map;
import com.lzy.okgo.request.base.Request;

/**
 * 收货地址
 */
public class AddressActivity extends BaseActivity implements View.OnClickListener {

    private TextView areaText, saveText; // areaText 省市区，saveText 保存按钮
    private EditText addressEdit; // 详细地址
    private LinearLayout clearLayout; // 删除详细地址输入框的文本内容

    /**
     * 省市区选择器选择或用户扩展信息加载得到的省市区名称和ID
     */
    private String provinceName = "";
    private String cityName = "";
    private String countyName = "";
    /**
     * IDs start as empty strings; saveAddress checks the area label rather than these fields, so
     * they are sent exactly as the last load or pick left them.
     */
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("收货地址", true);
        areaText = (TextView) findViewById(R.id.txt_area);
        addressEdit = (EditText) findViewById(R.id.edit_addr);
        // The title bar's right-hand text view doubles as the save button; it stays hidden until
        // there is an edit to save.
        saveText = (TextView) findViewById(R.id.txt_right);
        saveText.setText("保存");
        saveText.setVisibility(View.GONE);
        clearLayout = (LinearLayout) findViewById(R.id.lLayout_clear_addr);
    }

    @Override
    protected void initListeners() {
        areaText.setOnClickListener(this);
        clearLayout.setOnClickListener(this);
        saveText.setOnClickListener(this);
        // Focus only ever shows the button; losing focus does not hide it, only a successful save
        // does.
        addressEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    saveText.setVisibility(View.VISIBLE);
                }
            }
        });
        addressEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher also fires for programmatic setText calls, so the loaded address and
                // the clear button both update the clear control's visibility.
                if (s.length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    clearLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void loadData() {
        loadUserExt();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right: // 保存
                saveAddress();
                break;
            case R.id.txt_area: // 省市区选择器
                // The keyboard is hidden first so it does not cover the picker dialog.
                NetworkUtils.hideKeyboard(this, v);
                // The callback replaces all six fields at once and joins the names with single
                // spaces, e.g. "P C A".
                new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult entity) {
                        provinceName = entity.getProvinceName();
                        cityName = entity.getCityName();
                        countyName = entity.getCountyName();
                        provinceId = entity.getProvinceId();
                        cityId = entity.getCityId();
                        countyId = entity.getCountyId();
                        areaText.setText(provinceName + " " + cityName + " " + countyName);
                        saveText.setVisibility(View.VISIBLE);
                    }
                }).show();
                break;
            case R.id.lLayout_clear_addr: // 删除地址输入框内容
                // Emptying the field hides the clear control through the watcher, but leaves the
                // save button as it was.
                addressEdit.setText("");
                break;
        }
    }

    /**
     * 加载用户扩展信息
     */
    private void loadUserExt() {
        // Only success is handled; on failure the fields keep their empty defaults and the views
        // keep their layout text.
        HttpUtils.get(this, "用户扩展信息", "https://api.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String body = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (userExt == null) {
                    return;
                }
                // Each level is copied only when both its ID and name are non-empty; a half-filled
                // level keeps its previous values.
                if (!StringUtils.isEmpty(userExt.getProvenceId()) && !StringUtils.isEmpty(userExt.getProvenceName())) {
                    provinceId = userExt.getProvenceId();
                    provinceName = userExt.getProvenceName();
                }
                if (!StringUtils.isEmpty(userExt.getCityId()) && !StringUtils.isEmpty(userExt.getCityName())) {
                    cityId = userExt.getCityId();
                    cityName = userExt.getCityName();
                }
                if (!StringUtils.isEmpty(userExt.getAreaId()) && !StringUtils.isEmpty(userExt.getAreaName())) {
                    countyId = userExt.getAreaId();
                    countyName = userExt.getAreaName();
                }
                // The label is set when any name exists, so missing levels leave extra spaces,
                // e.g. province only gives "P  ".
                if (!StringUtils.isEmpty(provinceName) || !StringUtils.isEmpty(cityName) || !StringUtils.isEmpty(countyName)) {
                    areaText.setText(provinceName + " " + cityName + " " + countyName);
                }
                // This fills the field without focusing it, so the save button stays hidden until
                // the user edits something.
                if (!StringUtils.isEmpty(userExt.getAddress())) {
                    addressEdit.setText(userExt.getAddress());
                }
            }
        });
    }

    /**
     * 提交用户扩展信息
     */
    private void saveAddress() {
        // Both values are trimmed, so input made only of whitespace counts as empty.
        String address = addressEdit.getText().toString().trim();
        String area = areaText.getText().toString().trim();
        // The area is checked before the address, so a tap shows at most one toast.
        if (StringUtils.isEmpty(area)) {
            ToastUtils.show(this, "请选择省市区");
            return;
        }
        if (StringUtils.isEmpty(address)) {
            ToastUtils.show(this, "请输入详细地址");
            return;
        }
        // IDs come from the fields, not the shown label; the province key is spelled "provenceId",
        // matching the UserExt getter.
        Map<String, String> params = new HashMap<>();
        params.put("provenceId", provinceId); // 保存地址需要传省ID
        params.put("cityId", cityId); // 保存地址需要传市ID
        params.put("areaId", countyId); // 保存地址需要传区或县ID
        params.put("address", address); // 保存地址需要传详细地址
        HttpUtils.post(this, "修改用户扩展信息", "https://api.example/merchant/app/personal/pinfo/update", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog opened here is dismissed in both onSuccess and onError.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.debug("修改用户扩展信息返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressActivity.this, body, false);
                // On a non-OK result the button stays visible, so the user can tap save again.
                if (!resultInfo.isOK()) {
                    return;
                }
                new AlertDialogBuilder(AddressActivity.this).setMessage("保存成功", true).setPositiveButton("确定", null).show();
                // Clearing focus lets a later tap on the field fire onFocusChange again and show
                // the button once more.
                addressEdit.clearFocus();
                saveText.setVisibility(View.GONE);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

}
