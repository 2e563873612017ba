/*
 * Lets the user create a delivery address or edit an existing one, then posts it and hands
 * RESULT_OK back to the caller. intentType from the launching Intent picks the mode. Modes 0 and 2
 * start with an empty form and fetch the address list only to decide the default switch. Mode 1
 * fills the form from a Serializable "address" extra. The picker dialog, the default toggle and
 * the form fields all feed shared fields (provinceId, cityId, countyId, isDefault) that
 * saveAddress reads after validating the input. Whether the save creates or updates depends on
 * whether the address field is set, which only mode 1 does.
 */
package com.renvovik.hui313.view.mine.address;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.Address;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * 新增或编辑收货地址
 */
public class AddressAddActivity extends BaseActivity implements View.OnClickListener {

    private TextView saveText;
    private LinearLayout setDefaultLayout;
    private ImageView setDefaultSwitch;
    private ImageView setDefaultCover;
    private EditText nameEdit;
    private EditText phoneEdit;
    private TextView cityText;
    private EditText addressEdit;
    private LinearLayout loadingLayout;

    /**
     * Launch mode from the Intent. It sets the title, chooses between loading the list and filling
     * the form, and decides the toast and result extras after a save.
     */
    private int intentType;
    /**
     * Non-null only in edit mode. Its presence switches saveAddress to the update call and adds
     * the id parameter.
     */
    private Address address;
    /**
     * Region ids start empty and are filled from the picker or from the edited address.
     * saveAddress sends them as stored, with no check of its own.
     */
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";
    /**
     * Sent as "1" or "0" by saveAddress. It is forced true and locked when there are no saved
     * addresses or when the edited address is already the default.
     */
    private boolean isDefault = false;// 0-非默认地址，1-默认地址

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_add;
    }

    @Override
    protected void initView() {
        saveText = (TextView) findViewById(R.id.txt_save);
        setDefaultLayout = (LinearLayout) findViewById(R.id.lLayout_set_default);
        setDefaultSwitch = (ImageView) findViewById(R.id.img_set_default);
        setDefaultCover = (ImageView) findViewById(R.id.img_set_default_cover);
        nameEdit = (EditText) findViewById(R.id.edit_name);
        phoneEdit = (EditText) findViewById(R.id.edit_phone);
        cityText = (TextView) findViewById(R.id.txt_city);
        addressEdit = (EditText) findViewById(R.id.edit_whole_addr);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
    }

    @Override
    protected void initListeners() {
        saveText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        setDefaultLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // A missing extra reads as 0, the plain add mode.
        intentType = getIntent().getIntExtra("intentType", 0);
        switch (intentType) {
            case 0:// 新增收货地址
                setTitleBar("新增收货地址", true);
                // The list is fetched only to find out whether this will be the first address.
                loadAddressList();
                break;
            case 1:// 编辑收货地址
                setTitleBar("编辑收货地址", true);
                // The extra goes straight into fillAddress, which reads its fields at once, so
                // mode 1 depends on this extra being present.
                address = (Address) getIntent().getSerializableExtra("address");
                fillAddress(address);
                break;
            case 2:
                setTitleBar("新增收货地址", true);
                loadAddressList();
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_save://保存
                saveAddress();
                break;
            case R.id.txt_city://选择城市
                // 隐藏软键盘
                NetworkUtils.hideKeyboard(this, v);

                new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult result) {
                        // The picked ids are kept for the save request. The visible text joins the
                        // province, city and county names with single spaces, so names A, B and C
                        // show "A B C".
                        provinceId = result.getProvinceId();
                        cityId = result.getCityId();
                        countyId = result.getCountyId();

                        cityText.setText(result.getProvinceName()
                                + " " + result.getCityName() + " " + result.getCountyName());
                    }
                }).show();
                break;
            case R.id.lLayout_set_default://设为默认
                // Flips the flag and swaps the switch image to match. In the locked cases the row
                // is disabled and receives no clicks, so this runs only when the user is allowed
                // to change it.
                isDefault = !isDefault;
                if (isDefault) {
                    setDefaultSwitch.setBackgroundResource(R.drawable.switch_on);
                } else {
                    setDefaultSwitch.setBackgroundResource(R.drawable.switch_off);
                }
                break;
        }
    }

    /**
     * 收货地址列表
     */
    private void loadAddressList() {
        String url = "https://app.example/merchant/app/personal/address/list";
        HttpUtils.get(this, "收货地址列表", url, null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info("收货地址列表返回结果：" + result);
                // The loading panel is hidden before the result is checked, so every success reply
                // clears it.
                loadingLayout.setVisibility(View.GONE);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressAddActivity.this, result, false);
                // On a failed result or unparseable data isDefault keeps its false start value
                // with the switch left enabled.
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                String listJson = jsonObject.optString("list", "");
                List<Address> items = JsonUtils.toList(listJson, Address[].class);
                // An empty list, as judged by StringUtils.isEmpty, means the new address must
                // become the default. The flag is set, the switch shows on, the row is disabled
                // and the cover image is placed over it.
                if (StringUtils.isEmpty(items)) {
                    isDefault = true;
                    setDefaultSwitch.setBackgroundResource(R.drawable.switch_on);
                    setDefaultLayout.setEnabled(false);
                    setDefaultCover.setVisibility(View.VISIBLE);
                } else {
                    // With existing addresses the user may choose, so the row is enabled and the
                    // cover hidden.
                    setDefaultLayout.setEnabled(true);
                    setDefaultCover.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network error only hides the loading panel; the switch keeps its starting off
                // state and stays usable.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 向界面填充地址信息
     */
    private void fillAddress(Address address) {
        String consigneeName = address.getConsigneeName();
        nameEdit.setText(consigneeName);
        // Puts the cursor after the last character of the name.
        nameEdit.setSelection(consigneeName.length());
        phoneEdit.setText(address.getConsigneePhone());
        addressEdit.setText(address.getConsigneeAddress());
        // An address that is already the default stays the default: the switch is locked on, the
        // same way as for a first address. Any value other than 1 counts as not default and leaves
        // the switch free.
        if (address.getIsDefault() == 1) {
            isDefault = true;
            setDefaultSwitch.setBackgroundResource(R.drawable.switch_on);
            setDefaultLayout.setEnabled(false);
            setDefaultCover.setVisibility(View.VISIBLE);
        } else {
            isDefault = false;
            setDefaultSwitch.setBackgroundResource(R.drawable.switch_off);
            setDefaultLayout.setEnabled(true);
            setDefaultCover.setVisibility(View.GONE);
        }

        // The region ids come from the stored address, so saving without reopening the picker
        // keeps the original region.
        provinceId = address.getConsigneeProvinceId();
        cityId = address.getConsigneeCityId();
        countyId = address.getConsigneeAreaId();
        cityText.setText(address.getConsigneeProvinceName() + " " + address.getConsigneeCityName()
                + " " + address.getConsigneeAreaName());
    }

    /**
     * 新增或编辑收货地址
     */
    private void saveAddress() {
        // All four texts are trimmed, so input made only of whitespace counts as empty.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        String city = cityText.getText().toString().trim();
        String addr = addressEdit.getText().toString().trim();
        // The checks run in screen order and stop at the first failure, each with its own toast.
        // The phone must be present and must also pass isPhoneNumber.
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(this, "请填写收货人姓名");
            return;
        }
        if (StringUtils.isEmpty(phone)) {
            ToastUtils.show(this, "请填写联系人电话");
            return;
        }
        if (!StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "手机号错误");
            return;
        }
        if (StringUtils.isEmpty(city)) {
            ToastUtils.show(this, "请选择城市");
            return;
        }
        if (StringUtils.isEmpty(addr)) {
            ToastUtils.show(this, "请填写详细地址");
            return;
        }

        // The county id goes out under the consigneeAreaId key.
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("consigneeProvinceId", provinceId);
        paramMap.put("consigneeCityId", cityId);
        paramMap.put("consigneeAreaId", countyId);
        paramMap.put("consigneeAddress", addr);
        paramMap.put("consigneeName", name);
        paramMap.put("consigneePhone", phone);
        paramMap.put("isDefault", isDefault ? "1" : "0");

        // 新增地址
        String url = "https://app.example/merchant/app/personal/address/create";
        // Only edit mode sets address, so this switches to the update call and adds the id.
        // Without it the create call is used.
        if (this.address != null) {
            // 编辑地址
            paramMap.put("id", this.address.getId());
            url = "https://app.example/merchant/app/personal/address/update";
        }

        HttpUtils.post(this, "添加或编辑收货地址", url, paramMap, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The progress dialog is dismissed first in both onSuccess and onError, so a reply
                // of either kind closes it.
                dismissProgressDialog();
                String result = response.body();
                LogUtils.info("添加或编辑收货地址返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressAddActivity.this, result, false);
                // A non-OK result passes the server's error message and a fallback text to
                // showErrorMsg, and the screen stays open for another try.
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(AddressAddActivity.this, resultInfo.getErrorMsg(), "操作失败");
                    return;
                }

                if (intentType == 0) {// 新增收货地址
                    ToastUtils.show(AddressAddActivity.this, "添加成功");
                    setResult(RESULT_OK);
                    finish();
                } else if (intentType == 1) {// 编辑收货地址
                    ToastUtils.show(AddressAddActivity.this, "编辑成功");
                    Intent intent = new Intent();
                    intent.putExtra("editAddressId", AddressAddActivity.this.address.getId());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (intentType == 2) {
                    // Mode 2 finishes with RESULT_OK and shows no toast.
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network error keeps the form open with its input intact.
                dismissProgressDialog();
                ToastUtils.show(AddressAddActivity.this, "操作失败");
            }
        });
    }
}
