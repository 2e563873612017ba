/*
 * Collects a promoter applicant's details and pays the application fee through Alipay or WeChat
 * Pay. loadData starts a chain of requests: loadPromoterConfig, then loadGiveTerminals when free
 * terminals are offered, then loadBankCards, then loadUserInfo, which fills in the form. Tapping
 * pay runs submitApply, then requestPayModes, showPayModeDialog, requestPayOrder, and finally
 * startAlipay or startWechatPay. Alipay results come back through messageHandler and WeChat
 * results through the local broadcast receiver; a success from either opens the success page. The
 * area fields, selectedTerminal, addOrderResult and nameEditable are shared across these steps,
 * and each step relies on the earlier one having set them.
 */
package com.renvovik.hui313.view.home.promoter;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.entity.TerminalApplyAddOrderResult;
import com.renvovik.hui313.entity.PromoterGiveTerminal;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.alipay.AlipayResult;
import com.renvovik.hui313.utils.handler.MessageCallback;
import com.renvovik.hui313.utils.handler.WeakHandler;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.view.adapter.PayModeAdapter;
import com.renvovik.hui313.view.adapter.PromoterGiveTerminalAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AddressPickerDialog;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 申请推广员支付
 */
public class PromoterApplyPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shown when the config request starts. Hidden when that request fails, or once loadUserInfo
     * has parsed the user record.
     */
    private LinearLayout loadingLayout; //页面加载进度条
    private LinearLayout rootLayout; //整个界面的根view，主要用来处理键盘的显示和隐藏
    private TextView payButton; //申请按钮
    private TextView payMoneyText; //需要支付的金额
    private EditText nameEdit; //用户姓名
    private EditText phoneEdit; //手机号码
    private EditText weixinEdit; //微信号
    private TextView areaText; //所在地区
    private EditText addressEdit; //详细地址
    private LinearLayout clearNameLayout; //清除按钮
    private LinearLayout clearWeixinLayout; //清除按钮
    private LinearLayout clearAddressLayout; //清除按钮

    private LinearLayout giveTerminalLayout; //申请赠送终端选择布局
    private TextView giveTerminalText; //申请赠送终端
    private ImageView giveTerminalArrow; //选择赠送终端的箭头

    private Dialog giveTerminalDialog; //选择赠送终端Dialog
    private Dialog payModeDialog; //选择支付方式的Dialog
    private RecyclerView payModeRecycler; //支付方式列表

    private List<PromoterGiveTerminal> giveTerminals; //可赠送的终端列表
    /**
     * Stays null when the config offers no terminals with a count other than "0", and submitApply
     * then leaves out the terminal parameters.
     */
    private PromoterGiveTerminal selectedTerminal; //当前选择的赠送终端
    /**
     * Set by each successful submitApply and read by requestPayOrder, so a payment always uses the
     * order from the latest submit.
     */
    private TerminalApplyAddOrderResult addOrderResult; //提交申请下单返回的结果
    /**
     * loadBankCards sets this before it calls loadUserInfo, so the value is settled when
     * loadUserInfo applies it to the name field.
     */
    private boolean nameEditable = true; //用户名是否可编辑，如果用户已绑定银行卡则不允许编辑用户名，否则允许编辑

    /**
     * These start as empty strings, so the area label and the submit parameters never contain
     * null. Either the address picker or loadUserInfo fills them.
     */
    private String provinceName = "";
    private String cityName = "";
    private String countyName = "";
    private String provinceId = "";
    private String cityId = "";
    private String countyId = "";

    private final int defaultPayType = 1; //默认使用支付宝支付
    /**
     * Assigned in the instance initializer near the end of the class, which runs when the activity
     * is constructed, before any Alipay thread can post to it.
     */
    private WeakHandler messageHandler; //支付宝SDK消息回调Handler函数

    @Override
    protected int getLayoutId() {
        return R.layout.activity_promoter_apply_pay;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("申请推广员费用", true);
        payButton = findViewById(R.id.txt_pay);
        payMoneyText = findViewById(R.id.txt_pay_money);
        nameEdit = findViewById(R.id.edit_name);
        phoneEdit = findViewById(R.id.edit_phone);
        weixinEdit = findViewById(R.id.edit_weixin_no);
        addressEdit = findViewById(R.id.edit_addr);
        areaText = findViewById(R.id.txt_area);
        clearNameLayout = findViewById(R.id.lLayout_clear_name);
        clearWeixinLayout = findViewById(R.id.lLayout_clear_weixin_no);
        clearAddressLayout = findViewById(R.id.lLayout_clear_addr);
        loadingLayout = findViewById(R.id.lLayout_loading);
        rootLayout = findViewById(R.id.lLayout_root);
        giveTerminalText = findViewById(R.id.txt_give_terminal);
        giveTerminalLayout = findViewById(R.id.lLayout_give_terminal);
        giveTerminalArrow = findViewById(R.id.img_give_terminal_arro);
    }

    @Override
    protected void initListeners() {
        payButton.setOnClickListener(this);
        areaText.setOnClickListener(this);
        clearNameLayout.setOnClickListener(this);
        clearWeixinLayout.setOnClickListener(this);
        clearAddressLayout.setOnClickListener(this);
        rootLayout.setOnClickListener(this);
        giveTerminalText.setOnClickListener(this);
        // Each of these three watchers shows its clear button while the field has text. They also
        // fire on the setText calls in loadUserInfo, so pre-filled fields show their clear
        // buttons.
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearNameLayout.setVisibility(View.VISIBLE);
                } else {
                    clearNameLayout.setVisibility(View.GONE);
                }
            }
        });

        weixinEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    clearWeixinLayout.setVisibility(View.VISIBLE);
                } else {
                    clearWeixinLayout.setVisibility(View.GONE);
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
                if (s.length() > 0) {
                    clearAddressLayout.setVisibility(View.VISIBLE);
                } else {
                    clearAddressLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    protected void initData() {
        // The action string has to match the one used by whatever sends WeChat payment results.
        // onDestroy unregisters the receiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, new IntentFilter("wxPayResultReceiver"));
    }

    @Override
    protected void loadData() {
        loadPromoterConfig();
    }

    @Override
    public void onClick(View v) {
        // The cancel button inside the terminal dialog also uses this activity as its listener,
        // which is why its id appears in this switch.
        switch (v.getId()) {
            case R.id.lLayout_root:
                NetworkUtils.hideKeyboard(this, v);
                break;
            case R.id.lLayout_clear_addr:
                addressEdit.setText("");
                addressEdit.clearFocus();
                NetworkUtils.hideKeyboard(this, v);
                break;
            case R.id.lLayout_clear_name:
                nameEdit.setText("");
                nameEdit.clearFocus();
                NetworkUtils.hideKeyboard(this, v);
                break;
            case R.id.lLayout_clear_weixin_no:
                weixinEdit.setText("");
                weixinEdit.clearFocus();
                NetworkUtils.hideKeyboard(this, v);
                break;
            case R.id.txt_area: //所在地区
                NetworkUtils.hideKeyboard(this, v);
                // A picked address overwrites all six area fields, including any values
                // loadUserInfo filled in, and relabels the area as "province city county".
                AddressPickerDialog addressPickerDialog = new AddressPickerDialog(this, new AddressPickerDialog.AddressSelectedListener() {
                    @Override
                    public void onAddressSelected(AddrResult addrInfo) {
                        provinceName = addrInfo.getProvinceName();
                        cityName = addrInfo.getCityName();
                        countyName = addrInfo.getCountyName();
                        provinceId = addrInfo.getProvinceId();
                        cityId = addrInfo.getCityId();
                        countyId = addrInfo.getCountyId();
                        areaText.setText(provinceName + " " + cityName + " " + countyName);
                    }
                });
                addressPickerDialog.show();
                break;
            case R.id.txt_pay: //支付
                NetworkUtils.hideKeyboard(this, v);
                submitApply();
                break;
            case R.id.txt_give_terminal: //选择要申请的终端
                showGiveTerminalDialog();
                break;
            case R.id.txt_give_terminal_dialog_cancel:
                giveTerminalDialog.dismiss();
                break;
        }
    }

    /**
     * 请求推广员升级配置信息
     */
    private void loadPromoterConfig() {
        Map<String, String> params = new HashMap<>();
        // Asks the shared config endpoint for the promoter settings record. requestPayModes uses
        // the same endpoint with a different key.
        params.put("key", "spreader.base.setting");
        HttpUtils.get(this, "推广员配置", "https://app.merchant.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.debug("推广员配置返回结果：" + json);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, json, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject objJson = JsonUtils.toJsonObject(resultInfo.getData());
                if (null == objJson) {
                    return;
                }
                // The fee defaults to 0 when the field is missing.
                double spreaderFee = objJson.optDouble("spreaderFee", 0);
                payMoneyText.setText("¥" + NumberUtils.format(spreaderFee, 2));
                // A fee of zero or less ends the chain here, so no terminals, bank cards or user
                // info are requested and the form is not pre-filled.
                if (spreaderFee <= 0) {
                    return;
                }

                List<PromoterGiveTerminal> terminals = JsonUtils.toList(objJson.optString("list", ""), PromoterGiveTerminal[].class);
                if (!StringUtils.isEmpty(terminals)) {
                    giveTerminals = new ArrayList<>();
                    for (PromoterGiveTerminal giveTerminal : terminals) {
                        // Terminals whose count string is exactly "0" are skipped. For example, [A
                        // with "2", B with "0"] leaves only A in giveTerminals.
                        if ("0".equals(giveTerminal.getNum())) {
                            continue;
                        }
                        giveTerminals.add(giveTerminal);
                    }
                }

                // When no usable terminal remains, the terminal row is hidden and the chain jumps
                // to bank cards. Otherwise the product names are fetched first, and
                // loadGiveTerminals continues the chain.
                if (StringUtils.isEmpty(giveTerminals)) {
                    giveTerminalLayout.setVisibility(View.GONE);
                    loadBankCards();
                } else {
                    giveTerminalLayout.setVisibility(View.VISIBLE);
                    loadGiveTerminals();
                    // A lone terminal is preselected by loadGiveTerminals, so the picker is
                    // disabled and its arrow hidden because there is nothing to choose.
                    if (giveTerminals.size() > 1) {
                        giveTerminalText.setEnabled(true);
                        giveTerminalArrow.setVisibility(View.VISIBLE);
                    } else {
                        giveTerminalText.setEnabled(false);
                        giveTerminalArrow.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * 请求赠送的终端信息列表
     */
    private void loadGiveTerminals() {
        // Only the success path is handled. If this request fails, the chain stops and no default
        // terminal is selected.
        HttpUtils.post(this, "终端产品列表", "https://app.merchant.example/merchant/app/product/list", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.debug("终端产品列表返回结果：" + json);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, json, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                List<TerminalProduct> products = JsonUtils.toList(resultInfo.getData(), TerminalProduct[].class);
                if (StringUtils.isEmpty(products)) {
                    return;
                }
                // Each offered terminal gets the bizName of the product whose id equals its
                // bussineId. The inner loop stops at the first match, and terminals without a
                // match keep their existing name.
                for (PromoterGiveTerminal giveTerminal : giveTerminals) {
                    for (TerminalProduct product : products) {
                        if (giveTerminal.getBussineId().equals(product.getId())) {
                            giveTerminal.setBizName(product.getBizName());
                            break;
                        }
                    }
                }

                // The first terminal becomes the default. For bizName "X" with count "2", the
                // label reads "X 2台".
                selectedTerminal = giveTerminals.get(0);
                giveTerminalText.setText(String.valueOf(selectedTerminal.getBizName() + " " + selectedTerminal.getNum() + "台"));
                loadBankCards();
            }
        });
    }

    /**
     * 请求申请人的银行卡列表
     */
    private void loadBankCards() {
        Map<String, String> params = new HashMap<>();
        // Only the first page of up to 10 cards is requested. Any card at all is enough to make
        // the name read-only.
        params.put("pageNum", "1");
        params.put("pageSize", "10");
        HttpUtils.get(this, "银行卡列表", "https://app.merchant.example/merchant/app/personal/card/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.debug("银行卡列表返回结果：" + json);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, json, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject objJson = JsonUtils.toJsonObject(resultInfo.getData());
                if (null == objJson) {
                    return;
                }
                List<BankCard> bankCards = JsonUtils.toList(objJson.optString("list"), BankCard[].class);
                if (!StringUtils.isEmpty(bankCards)) {
                    // This is set only to false; with no cards it keeps its initial true.
                    nameEditable = false;
                }
                loadUserInfo();
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void loadUserInfo() {
        HttpUtils.get(this, "用户扩展信息", "https://app.merchant.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + json);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, json, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (null == userExt) {
                    return;
                }
                // Reaching this point is what hides the loading layout on the normal path.
                loadingLayout.setVisibility(View.GONE);
                // The phone is always overwritten. The other fields change only when the server
                // sends a non-empty value.
                phoneEdit.setText(userExt.getPhone());
                if (!StringUtils.isEmpty(userExt.getWeixinNo())) {
                    weixinEdit.setText(userExt.getWeixinNo());
                }
                if (!StringUtils.isEmpty(userExt.getRealName())) {
                    nameEdit.setText(userExt.getRealName());
                    // The lock applies only when the server returns a real name. Without one, the
                    // field stays editable even if the user has bank cards.
                    nameEdit.setEnabled(nameEditable);
                    if (!nameEditable) {
                        // The setText above fired the watcher, which showed the clear button. It
                        // has to be hidden again here, or the user could clear a locked name.
                        clearNameLayout.setVisibility(View.GONE);
                    }
                }

                // Each level needs both an id and a name. Otherwise the previous values for that
                // level stay as they are.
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

                // The label is set when any name is present. With only province "P", it becomes
                // "P" followed by two spaces, and submitApply trims that back to "P".
                if (!StringUtils.isEmpty(provinceName) || !StringUtils.isEmpty(cityName) || !StringUtils.isEmpty(countyName)) {
                    areaText.setText(provinceName + " " + cityName + " " + countyName);
                }

                if (!StringUtils.isEmpty(userExt.getAddress())) {
                    addressEdit.setText(userExt.getAddress());
                }
            }
        });
    }

    /**
     * 提交推广员申请
     */
    private void submitApply() {
        // The checks run in order: name, then area, then address. The first empty one shows a
        // toast and stops. The phone field is neither checked nor sent.
        String name = nameEdit.getText().toString().trim();
        if (StringUtils.isEmpty(name)) {
            ToastUtils.show(this, "请输入姓名");
            return;
        }

        // This check reads only the label text, not the ids sent below.
        String area = areaText.getText().toString().trim();
        if (StringUtils.isEmpty(area)) {
            ToastUtils.show(this, "请选择所在地区");
            return;
        }

        String address = addressEdit.getText().toString().trim();
        if (StringUtils.isEmpty(address)) {
            ToastUtils.show(this, "请输入详细地址");
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("realName", name);
        params.put("provenceId", provinceId);
        params.put("cityId", cityId);
        params.put("areaId", countyId);
        params.put("address", address);
        // Terminal id and count are sent only when a terminal was selected during loading or in
        // the dialog.
        if (null != selectedTerminal) {
            params.put("bussineId", selectedTerminal.getBussineId());
            params.put("bussineNum", selectedTerminal.getNum());
        }

        String weixinNo = weixinEdit.getText().toString().trim();
        if (!StringUtils.isEmpty(weixinNo)) {
            params.put("weixinNo", weixinNo);
        }
        HttpUtils.post(this, "推广员申请下单", "https://app.merchant.example/merchant/app/spreader/apply/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // On the success path with a valid order, this progress dialog stays open and
                // requestPayModes dismisses it.
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                String json = response.body();
                LogUtils.debug("推广员申请下单返回结果：" + json);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, json, false);
                if (!resultInfo.isOK()) {
                    dismissProgressDialog();
                    HttpUtils.showErrorMsg(PromoterApplyPayActivity.this, resultInfo.getErrorMsg(), "暂时无法申请");
                    return;
                }
                addOrderResult = JsonUtils.fromJson(resultInfo.getData(), TerminalApplyAddOrderResult.class);
                if (null == addOrderResult) {
                    dismissProgressDialog();
                    ToastUtils.show(PromoterApplyPayActivity.this, "暂时无法申请");
                    return;
                }

                // Both a positive amount and a non-empty order number are required before payment
                // modes are requested.
                if (addOrderResult.getMoney() > 0 && !StringUtils.isEmpty(addOrderResult.getOrderNo())) {
                    requestPayModes();
                } else {
                    dismissProgressDialog();
                    ToastUtils.show(PromoterApplyPayActivity.this, "暂时无法申请");
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(PromoterApplyPayActivity.this, "暂时无法申请");
            }
        });
    }

    /**
     * 请求支付方式信息
     */
    private void requestPayModes() {
        Map<String, String> params = new HashMap<>();
        // Same config endpoint as loadPromoterConfig, but this key selects the list of payment
        // methods.
        params.put("key", "com.hmt.pay.method");
        HttpUtils.get(this, "支付方式列表", "https://app.merchant.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The dialog is dismissed first so it closes on every outcome. An empty mode list
                // shows nothing further.
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("支付方式列表返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, data, false);
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(PromoterApplyPayActivity.this, resultInfo.getErrorMsg(), "抱歉，目前无法支付");
                    return;
                }
                List<PayMode> payModes = JsonUtils.toList(resultInfo.getData(), PayMode[].class);
                if (!StringUtils.isEmpty(payModes)) {
                    showPayModeDialog(payModes);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * 显示选择要申请的终端Dialog
     */
    private void showGiveTerminalDialog() {
        // The dialog is built once and its adapter is bound to giveTerminals at that point. Later
        // calls only show it again.
        if (null == giveTerminalDialog) {
            View terminalDialog = getLayoutInflater().inflate(R.layout.view_dialog_promoter_apply_give_terminal, null);
            giveTerminalDialog = DialogFactory.createBottomDialog(this, terminalDialog, 0, 0);
            TextView cancelBtn = terminalDialog.findViewById(R.id.txt_give_terminal_dialog_cancel);
            cancelBtn.setOnClickListener(this);

            RecyclerView recyclerView = terminalDialog.findViewById(R.id.recyclerview_give_terminal);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            PromoterGiveTerminalAdapter adapter = new PromoterGiveTerminalAdapter(this, giveTerminals);
            recyclerView.setAdapter(adapter);
            adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    giveTerminalDialog.dismiss();
                    // The position indexes the same giveTerminals list the adapter was built from,
                    // so the chosen row and the selection always match.
                    selectedTerminal = giveTerminals.get(position);
                    giveTerminalText.setText(String.valueOf(selectedTerminal.getBizName() + " " + selectedTerminal.getNum() + "台"));
                }
            });
        }
        giveTerminalDialog.show();
    }

    /**
     * 显示支付方式Dialog
     */
    private void showPayModeDialog(final List<PayMode> payModes) {
        // The dialog and its list are created once, but the adapter is rebuilt on every call. The
        // click listener therefore reads the latest payModes list.
        if (null == payModeDialog) {
            View paymentDialog = getLayoutInflater().inflate(R.layout.view_dialog_sdb_apply_pay_mode, null);
            payModeRecycler = paymentDialog.findViewById(R.id.recyclerview_pay_mode);
            payModeRecycler.setLayoutManager(new LinearLayoutManager(this));
            payModeDialog = DialogFactory.createBottomDialog(this, paymentDialog, 0, 0);
        }
        PayModeAdapter adapter = new PayModeAdapter(this, payModes);
        payModeRecycler.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                payModeDialog.dismiss();
                PayMode payMode = payModes.get(position);
                // An empty payment password is passed here.
                requestPayOrder(payMode.getPayType(), "");
            }
        });
        payModeDialog.show();
    }

    /**
     * 获取支付信息以便进行支付
     */
    private void requestPayOrder(final int payType, String payPwd) {
        Map<String, String> params = new HashMap<>();
        // Reads addOrderResult, so this must run only after a submitApply whose order passed the
        // money and order-number checks.
        params.put("orderNo", addOrderResult.getOrderNo());
        params.put("money", String.valueOf(addOrderResult.getMoney()));
        params.put("payType", String.valueOf(payType));
        HttpUtils.post(this, "支付信息", "https://app.merchant.example/merchant/app/public/order/pay", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("支付信息返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(PromoterApplyPayActivity.this, data, false);
                if (!resultInfo.isOK()) {
                    HttpUtils.showErrorMsg(PromoterApplyPayActivity.this, resultInfo.getErrorMsg(), "支付失败");
                    return;
                }
                JSONObject objJson = JsonUtils.toJsonObject(resultInfo.getData());
                if (null == objJson) {
                    ToastUtils.show(PromoterApplyPayActivity.this, "支付失败");
                    return;
                }
                // The "obj" field is handed unchanged to the payment SDK. Types 5 or 1 go to
                // Alipay and 6 or 2 go to WeChat; any other type does nothing after the dialog
                // closes.
                String payData = objJson.optString("obj", "");
                if (payType == 5 || payType == 1) { //请求支付宝支付
                    startAlipay(payData);
                } else if (payType == 6 || payType == 2) { //微信支付
                    startWechatPay(payData);
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(PromoterApplyPayActivity.this, "支付失败");
            }
        });
    }

    /**
     * 请求支付宝支付
     */
    private void startAlipay(final String orderInfo) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread. Its result map is
        // posted as message what=1, which the handler in the initializer reads.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(PromoterApplyPayActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                LogUtils.info(result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                messageHandler.sendMessage(msg);
            }
        };

        // 在子线程中调起支付宝支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 调起微信支付
     */
    private void startWechatPay(String orderInfo) {
        try {
            // Builds the WeChat request from the server JSON. Note the key mappings: "package"
            // goes to packageValue and "paySign" goes to sign.
            IWXAPI iwxapi = WXAPIFactory.createWXAPI(this, WxConfig.appId, false);
            iwxapi.registerApp(WxConfig.appId);

            JSONObject object = new JSONObject(orderInfo);
            PayReq wxPayReq = new PayReq();
            wxPayReq.appId = object.optString("appId");
            wxPayReq.partnerId = object.optString("partnerId");
            wxPayReq.prepayId = object.optString("prepayId");
            wxPayReq.packageValue = object.optString("package");
            wxPayReq.nonceStr = object.optString("nonceStr");
            wxPayReq.timeStamp = object.optString("timeStamp");
            wxPayReq.sign = object.optString("paySign");

            // sendReq only launches WeChat. The outcome arrives later through payResultReceiver.
            iwxapi.sendReq(wxPayReq);
        } catch (Exception e) {
            // Bad JSON or an SDK error is only printed; no toast is shown.
            e.printStackTrace();
        }
    }

    //接收微信支付结果广播消息
    private BroadcastReceiver payResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing errCode falls back to -1 and is handled as a failure. Codes other than 0,
            // -1 and -2 are ignored.
            int errCode = intent.getIntExtra("errCode", -1);
            LogUtils.info("广播接收到微信支付结果errCode:" + errCode);
            switch (errCode) {
                case 0: //微信支付成功
                    gotoSuccessPage();
                    break;
                case -1:
                    ToastUtils.show(PromoterApplyPayActivity.this, "支付失败");
                    break;
                case -2:
                    ToastUtils.show(PromoterApplyPayActivity.this, "支付取消");
                    break;
            }
        }
    };

    //用来处理支付宝支付结果
    {
        // Handles only what=1, the code startAlipay uses. A resultStatus of "9000" opens the
        // success page, and any other status shows a failure toast.
        messageHandler = new WeakHandler(this, new MessageCallback() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    AlipayResult payResult = new AlipayResult((Map<String, String>) msg.obj);
                    String resultStatus = payResult.getResultStatus();
                    if (TextUtils.equals("9000", resultStatus)) { //支付成功
                        gotoSuccessPage();
                    } else { //支付失败
                        ToastUtils.show(PromoterApplyPayActivity.this, "支付失败");
                    }
                }
            }
        });
    }

    /**
     * 跳转申请成功页面
     */
    private void gotoSuccessPage() {
        // Opens the success page, reports RESULT_OK to the caller, then closes this activity. Both
        // payment paths end here.
        startActivity(new Intent(this, PromoterApplySuccessActivity.class));
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in initData, so the receiver does not outlive the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
    }
}
