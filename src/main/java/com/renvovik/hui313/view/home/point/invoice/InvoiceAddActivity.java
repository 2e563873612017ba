/*
 * Collects invoice details for one or more orders, checks them, asks the user to confirm in a
 * dialog and posts them to the server. The order IDs and the amount come from the starting Intent.
 * Two flags, isElectronic and isCompany, hold the chosen invoice form and buyer kind, and
 * refreshInvoiceType, showConfirmDialog and createInvoice all branch on them, so the fields shown,
 * checked and sent follow the same choices. Every click goes through the single onClick, including
 * the two buttons inside the reused confirmation dialog. A config request decides whether the
 * description button appears and, when it is tapped, opens the description page; a successful
 * submit opens the success screen, returns RESULT_OK and closes this page.
 */
package com.renvovik.hui313.view.home.point.invoice;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：开发票页面
 */
public class InvoiceAddActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 订单ID
     */
    private String orderIds;

    // 控件定义
    private TextView invoiceDescText, saveText, cityText,
            electronicDesc1Text, electronicDesc2Text, paperDesc1Text, paperDesc2Text, paperTipText;
    private EditText moneyEdit, addrEdit, titleEdit, identifyNoEdit, nameEdit, emailEdit, phoneEdit;
    private ImageView companyCheckImg, personalCheckImg;
    private LinearLayout electronicTypeLayout, paperTypeLayout, companyTypeLayout,
            personalTypeLayout, identifyNoLayout, nameLayout, emailLayout, addrLayout;
    /**
     * Views inside the confirmation dialog. They stay null until showConfirmDialog first inflates
     * the dialog, and the same instances are reused for every later show.
     */
    private LinearLayout tipIdentifyNoLayout, tipNameLayout, tipEmailLayout, tipAddrLayout;
    private TextView tipTitleText, tipTypeText, tipIdentifyNoText, tipNameText,
            tipEmailText, tipPhoneText, tipAddrText;

    /**
     * 省份ID
     */
    private String provinceId = "";

    /**
     * 城市ID
     */
    private String cityId = "";

    /**
     * 县ID
     */
    private String countyId = "";

    /**
     * 是否选择了电子发票
     */
    private boolean isElectronic = true;

    /**
     * 是否选择了单位
     */
    private boolean isCompany = true;

    /**
     * 提示框
     */
    private Dialog tipDialog;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_invoice_add;
    }

    @Override
    protected void initView() {
        setTitleBar("填写发票信息", true);

        saveText = findViewById(R.id.txt_save);
        moneyEdit = findViewById(R.id.edit_money);
        cityText = findViewById(R.id.txt_city);
        addrEdit = findViewById(R.id.edit_addr);

        // 开票说明
        invoiceDescText = findViewById(R.id.txt_right);
        invoiceDescText.setText("开票说明");
        // The button starts hidden. loadInvoiceDescription makes it visible only once the server
        // returns a non-empty description, and its text, 开票说明, later also serves as the web page
        // title.
        invoiceDescText.setVisibility(View.GONE);

        electronicTypeLayout = findViewById(R.id.lLayout_type_electronic);
        paperTypeLayout = findViewById(R.id.lLayout_type_paper);
        companyTypeLayout = findViewById(R.id.lLayout_type_company);
        personalTypeLayout = findViewById(R.id.lLayout_type_personal);
        companyCheckImg = findViewById(R.id.img_type_company);
        personalCheckImg = findViewById(R.id.img_type_personal);
        identifyNoLayout = findViewById(R.id.lLayout_identify_no);
        nameLayout = findViewById(R.id.lLayout_name);
        emailLayout = findViewById(R.id.lLayout_email);
        addrLayout = findViewById(R.id.lLayout_addr);
        paperTipText = findViewById(R.id.txt_type_paper_tip);

        // 发票类型相关的控件
        electronicDesc1Text = findViewById(R.id.txt_type_electronic_desc_1);
        electronicDesc2Text = findViewById(R.id.txt_type_electronic_desc_2);
        paperDesc1Text = findViewById(R.id.txt_type_paper_desc_1);
        paperDesc2Text = findViewById(R.id.txt_type_paper_desc_2);

        // 发票及回寄地址
        titleEdit = findViewById(R.id.edit_title);
        identifyNoEdit = findViewById(R.id.edit_identify_no);
        nameEdit = findViewById(R.id.edit_name);
        emailEdit = findViewById(R.id.edit_email);
        phoneEdit = findViewById(R.id.edit_phone);
    }

    @Override
    protected void initListeners() {
        // The dialog's two buttons are not registered here because the dialog view does not exist
        // yet; showConfirmDialog wires them to this same listener when it inflates the view.
        saveText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        invoiceDescText.setOnClickListener(this);
        electronicTypeLayout.setOnClickListener(this);
        paperTypeLayout.setOnClickListener(this);
        companyTypeLayout.setOnClickListener(this);
        personalTypeLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // 获取订单ID和金额
        orderIds = getIntent().getStringExtra("orderIds");
        // A missing extra yields 0. The amount is only displayed; createInvoice does not send it,
        // only the order IDs.
        double money = getIntent().getDoubleExtra("money", 0);

        // The following refreshInvoiceType call applies the default flags (electronic, company) to
        // the views, so it relies on initView having bound them first.
        moneyEdit.setText("¥" + NumberUtils.format(money, 2));

        // 处理发票的状态（电子、纸质、企业、个人等）
        refreshInvoiceType();
    }

    /**
     * Loads the description silently, with no progress dialog and no navigation, only to decide
     * whether the description button should appear.
     */
    @Override
    protected void loadData() {
        // 加载发票说明
        loadInvoiceDescription(false);
    }

    @Override
    public void onClick(View v) {
        // Clicks are matched by view id, including the ids of the dialog's cancel and OK buttons;
        // a view with any other id is ignored.
        switch (v.getId()) {
            // 打开发票说明
            case R.id.txt_right:
                loadInvoiceDescription(true);
                break;
            // 选择省市区
            case R.id.txt_city:
                NetworkUtils.hideKeyboard(this, v);
                new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult addr) {
                        // The three IDs are stored next to the joined names. The region check and
                        // the sent address use only the displayed text; for example, names A, B
                        // and C show as ABC with no separators.
                        provinceId = addr.getProvinceId();
                        cityId = addr.getCityId();
                        countyId = addr.getCountyId();

                        cityText.setText(addr.getProvinceName() + addr.getCityName() + addr.getCountyName());
                    }
                }).show();
                break;
            // 选择电子发票
            case R.id.lLayout_type_electronic:
                // Each choice only flips a flag and redraws. Text typed into fields that get
                // hidden is kept, so switching back shows it again, while validation and the
                // request ignore the fields of the kind not chosen.
                isElectronic = true;
                refreshInvoiceType();
                break;
            // 选择纸质发票
            case R.id.lLayout_type_paper:
                isElectronic = false;
                refreshInvoiceType();
                break;
            // 选择单位
            case R.id.lLayout_type_company:
                isCompany = true;
                refreshInvoiceType();
                break;
            // 选择个人
            case R.id.lLayout_type_personal:
                isCompany = false;
                refreshInvoiceType();
                break;
            // 保存并显示提示框
            case R.id.txt_save:
                // Validates the form first; the dialog appears only when every required field
                // passes.
                showConfirmDialog();
                break;
            // 关闭提示框
            case R.id.txt_tip_dialog_cancel:
                tipDialog.dismiss();
                break;
            // 保存并关闭提示框
            case R.id.txt_tip_dialog_ok:
                // The dialog is only dismissed, not discarded, so the next save reuses it.
                // createInvoice then reads the form fields, not the dialog's texts.
                tipDialog.dismiss();
                createInvoice();
                break;
        }
    }

    /**
     * 处理发票的状态（电子、纸质、企业、个人等）
     */
    private void refreshInvoiceType() {
        // The two flags are handled separately. The form choice sets the colors and decides
        // whether the email row or the name row, address row and paper tip are shown; the buyer
        // kind sets the check images and the taxpayer number row. Each branch sets every view it
        // touches, so the result never depends on the previous state.
        if (isElectronic) {
            electronicTypeLayout.setBackgroundResource(R.drawable.shape_rect_stroke_invoice_add_type_bg_checked);
            paperTypeLayout.setBackgroundResource(R.drawable.shape_rect_stroke_invoice_add_type_bg_unchecked);

            // 设置各个控件的颜色
            electronicDesc1Text.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));
            electronicDesc2Text.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));
            paperDesc1Text.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
            paperDesc2Text.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));

            // 设置其他控件可见性
            nameLayout.setVisibility(View.GONE);
            emailLayout.setVisibility(View.VISIBLE);
            addrLayout.setVisibility(View.GONE);
            paperTipText.setVisibility(View.GONE);
        } else {
            electronicTypeLayout.setBackgroundResource(R.drawable.shape_rect_stroke_invoice_add_type_bg_unchecked);
            paperTypeLayout.setBackgroundResource(R.drawable.shape_rect_stroke_invoice_add_type_bg_checked);

            // 设置各个控件的颜色
            electronicDesc1Text.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
            electronicDesc2Text.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
            paperDesc1Text.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));
            paperDesc2Text.setTextColor(ContextCompat.getColor(this, R.color.common_theme_red));

            // 设置其他控件可见性
            nameLayout.setVisibility(View.VISIBLE);
            emailLayout.setVisibility(View.GONE);
            addrLayout.setVisibility(View.VISIBLE);
            paperTipText.setVisibility(View.VISIBLE);
        }

        if (isCompany) {
            companyCheckImg.setBackgroundResource(R.drawable.check_on);
            personalCheckImg.setBackgroundResource(R.drawable.check_off);
            identifyNoLayout.setVisibility(View.VISIBLE);
        } else {
            companyCheckImg.setBackgroundResource(R.drawable.check_off);
            personalCheckImg.setBackgroundResource(R.drawable.check_on);
            identifyNoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 加载发票说明
     *
     * @param openDescription true表示显示加载框，并在加载完成后打开发票说明页面
     */
    private void loadInvoiceDescription(final boolean openDescription) {
        // 发送网络请求
        Map<String, String> params = new HashMap<>();
        // The server returns a list of config entries for this key; only the entry whose English
        // name is billDesc is used.
        params.put("key", "app.H5.setting");
        HttpUtils.get(this, "H5配置-开发票说明",
                "https://api.merchant.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only a load started by the user shows progress; the silent startup load does
                // not.
                if (openDescription) {
                    showProgressDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();

                // 返回结果的处理
                String retString = response.body();
                LogUtils.debug("H5配置-开发票说明返回结果：" + retString);
                ResultInfo result = HttpUtils.parseResult(InvoiceAddActivity.this, retString, false);
                // On a failed result this callback returns without touching the button, so the
                // button keeps whatever visibility it already had.
                if (!result.isOK()) {
                    return;
                }

                List<ConfigInfo> configInfos = JsonUtils.toList(result.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfos)) {
                    return;
                }

                String description = "";
                // The first matching entry wins. With no match, description stays empty and the
                // button is hidden.
                for (ConfigInfo configInfo : configInfos) {
                    if ("billDesc".equals(configInfo.getEnglishName())) {
                        description = configInfo.getContent();
                        break;
                    }
                }

                if (StringUtils.isEmpty(description)) {
                    invoiceDescText.setVisibility(View.GONE);
                } else {
                    invoiceDescText.setVisibility(View.VISIBLE);

                    // 打开发票说明
                    if (openDescription) {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", invoiceDescText.getText().toString());
                        // The description content is used as a page address.
                        // UserSession.buildUrlWithToken turns it into the URL handed to the web
                        // screen, and the button's text becomes the page title.
                        bundle.putString("url", UserSession.buildUrlWithToken(InvoiceAddActivity.this, description));
                        PhoneUtils2.startWebActivity(InvoiceAddActivity.this, bundle);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 显示提示框，由用户确认
     */
    private void showConfirmDialog() {
        // 判断输入
        String title = titleEdit.getText().toString().trim();
        // Checks run in a fixed order and stop at the first failure with a toast. For example, an
        // empty title together with a bad phone number reports only the title.
        if (StringUtils.isEmpty(title)) {
            ToastUtils.show(this, "请输入发票抬头");
            return;
        }

        // The taxpayer number is required only for a company. For a person it is not checked, not
        // shown in the dialog and not sent.
        if (isCompany) {
            String identifyNo = identifyNoEdit.getText().toString().trim();
            if (StringUtils.isEmpty(identifyNo)) {
                ToastUtils.show(this, "请输入纳税人识别号");
                return;
            }
        }

        String phone = phoneEdit.getText().toString().trim();
        if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
            ToastUtils.show(this, "请输入正确的手机号");
            return;
        }

        if (isElectronic) {
            String email = emailEdit.getText().toString().trim();
            if (StringUtils.isEmpty(email) || !StringUtils.isEmail(email)) {
                ToastUtils.show(this, "请输入正确的邮箱");
                return;
            }
        } else {
            String name = nameEdit.getText().toString().trim();
            if (StringUtils.isEmpty(name)) {
                ToastUtils.show(this, "请输入收件人");
                return;
            }

            // The region is checked through the picker's displayed text, so it counts as chosen
            // once the picker callback has filled that text.
            String city = cityText.getText().toString().trim();
            if (StringUtils.isEmpty(city)) {
                ToastUtils.show(this, "请选择所在区域");
                return;
            }

            String addr = addrEdit.getText().toString().trim();
            if (StringUtils.isEmpty(addr)) {
                ToastUtils.show(this, "请输入详细地址");
                return;
            }
        }

        // 创建提示对话框
        if (tipDialog == null) {
            // 提示框的布局文件
            View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_invoice_add_tip, null);
            // The dialog view is built once and kept in tipDialog. Later saves skip this block and
            // only refresh the texts below.
            LinearLayout addrBgLayout = view.findViewById(R.id.lLayout_addr_bg);

            // 提示框的监听
            view.findViewById(R.id.txt_tip_dialog_cancel).setOnClickListener(this);
            // Both buttons are routed to this activity's onClick. Cancel only dismisses; OK
            // dismisses and submits.
            view.findViewById(R.id.txt_tip_dialog_ok).setOnClickListener(this);

            // 发票及回寄地址的控件对象
            tipIdentifyNoLayout = view.findViewById(R.id.lLayout_tip_dialog_identify_no);
            tipNameLayout = view.findViewById(R.id.lLayout_tip_dialog_name);
            tipEmailLayout = view.findViewById(R.id.lLayout_tip_dialog_email);
            tipAddrLayout = view.findViewById(R.id.lLayout_tip_dialog_addr);
            tipTypeText = view.findViewById(R.id.txt_tip_dialog_type);
            tipTitleText = view.findViewById(R.id.txt_tip_dialog_title);
            tipIdentifyNoText = view.findViewById(R.id.txt_tip_dialog_identify_no);
            tipNameText = view.findViewById(R.id.txt_tip_dialog_name);
            tipEmailText = view.findViewById(R.id.txt_tip_dialog_email);
            tipPhoneText = view.findViewById(R.id.txt_tip_dialog_phone);
            tipAddrText = view.findViewById(R.id.txt_tip_dialog_addr);

            // 设置布局宽度为屏幕宽度的80%
            ViewGroup.LayoutParams params = addrBgLayout.getLayoutParams();
            // The cast truncates. For example, a 1081-pixel-wide screen gives 864.8, which becomes
            // 864 pixels.
            params.width = (int) (NetworkUtils.getDisplayMetrics(this).widthPixels * 0.8);
            addrBgLayout.setLayoutParams(params);

            // 创建对话框
            tipDialog = DialogFactory.createViewDialog(this, view, 0, 0);
            // Not cancelable, so the dialog closes only through its cancel or OK button, not by
            // the back key or an outside touch.
            tipDialog.setCancelable(false);
        }

        // Texts and row visibility are set again on every show, because the same dialog may have
        // been shown earlier for other choices.
        tipDialog.show();
        tipTitleText.setText(titleEdit.getText().toString().trim());
        tipPhoneText.setText(phoneEdit.getText().toString().trim());

        if (isCompany) {
            tipIdentifyNoLayout.setVisibility(View.VISIBLE);
            tipIdentifyNoText.setText(identifyNoEdit.getText().toString().trim());
        } else {
            tipIdentifyNoLayout.setVisibility(View.GONE);
        }

        if (isElectronic) {
            tipTypeText.setText("电子发票");
            tipNameLayout.setVisibility(View.GONE);
            tipEmailLayout.setVisibility(View.VISIBLE);
            tipEmailText.setText(emailEdit.getText().toString().trim());
            tipAddrLayout.setVisibility(View.GONE);
        } else {
            tipTypeText.setText("纸质发票");
            tipNameLayout.setVisibility(View.VISIBLE);
            tipNameText.setText(nameEdit.getText().toString().trim());
            tipEmailLayout.setVisibility(View.GONE);
            tipAddrLayout.setVisibility(View.VISIBLE);
            // Joined the same way as the sent consigneeAddress: the region text first, then the
            // detailed address, with no separator.
            tipAddrText.setText(cityText.getText().toString().trim()
                    + addrEdit.getText().toString().trim());
        }
    }

    /**
     * 创建发票
     */
    private void createInvoice() {
        // 发送创建发票请求
        Map<String, String> params = new HashMap<>();
        // Codes sent: invoiceType is 1 for a company, with tallageNo, and 0 for a person;
        // invoiceStyle is 0 for electronic, with consigneeEmail, and 1 for paper, with
        // consigneeName and consigneeAddress. For example, a personal paper invoice sends ids,
        // invoiceTitle, consigneePhone, invoiceType 0, invoiceStyle 1, consigneeName and
        // consigneeAddress.
        params.put("ids", orderIds);
        params.put("invoiceTitle", titleEdit.getText().toString().trim());
        params.put("consigneePhone", phoneEdit.getText().toString().trim());

        if (isCompany) {
            params.put("invoiceType", "1");
            params.put("tallageNo", identifyNoEdit.getText().toString().trim());
        } else {
            params.put("invoiceType", "0");
        }

        if (isElectronic) {
            params.put("invoiceStyle", "0");
            params.put("consigneeEmail", emailEdit.getText().toString().trim());
        } else {
            params.put("invoiceStyle", "1");
            params.put("consigneeName", nameEdit.getText().toString().trim());

            // Holds the full region text shown by cityText, from province to county. For example,
            // region ABC and address Road 5 are sent as ABCRoad 5.
            String province = cityText.getText().toString().trim();
            String addr = addrEdit.getText().toString().trim();
            params.put("consigneeAddress", province + addr);
        }
        HttpUtils.post(this, "开发票",
                "https://api.merchant.example/merchant/app/integral/invoice/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();

                // 返回结果的处理
                String retString = response.body();
                LogUtils.debug("开发票返回结果：" + retString);
                ResultInfo result = HttpUtils.parseResult(InvoiceAddActivity.this, retString, false);
                if (!result.isOK()) {
                    // Passes the server's error message and 开票失败 to HttpUtils.showErrorMsg. The
                    // page stays open with its input, so the user can try again.
                    HttpUtils.showErrorMsg(InvoiceAddActivity.this, result.getErrorMsg(), "开票失败");
                    return;
                }

                // 开票成功
                startActivity(new Intent(InvoiceAddActivity.this, InvoiceAddSuccessActivity.class));

                // 返回开票成功的结果
                setResult(RESULT_OK);
                // RESULT_OK tells the calling screen that invoicing succeeded, and the success
                // screen started above is left showing.
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                // A network failure only shows a toast; the form keeps its input for another try.
                dismissProgressDialog();

                // 提示用户开票失败
                ToastUtils.show(InvoiceAddActivity.this, "开票失败");
            }
        });
    }

}
