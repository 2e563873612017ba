/*
 * Withdrawal confirmation screen: it reads the account type and balance from the launching intent,
 * fetches the withdrawal config for that type, then fetches bank cards, and shows the amount that
 * will arrive as the user types. The text watcher, the T0/T1 toggles and applyConfig all go
 * through refreshAmount, which calls calculateFee and reads the shared fields minLimit, maxLimit,
 * balance and isT0Selected. Submitting is a chain: confirmWithdraw validates and shows a dialog,
 * the dialog opens the trade password screen with request 302, and onActivityResult passes the
 * returned password to submitWithdraw. Card selection comes back through request 301.
 */
package com.renvovik.hui313.view.profit.withdraw;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.WithdrawConfig;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.CheckTradePswActivity;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.mine.bankcard.ChooseBankCardListActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 提现确认界面
 */
public class WithdrawConfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView rightText, commitButton, balanceText, getAllText, inMoneyText, bankNameText, cardEndNumText,
            moneyHintText, withdrawChargeText, feeDescText, timeT0Text, timeT1Text;
    private EditText moneyEdit;
    private ImageView bankIcon, t0Icon, t1Icon;
    private LinearLayout deleteLayout, loadingLayout, chooseCardLayout, inMoneyLayout, withdrawChargeLayout, t0Layout, t1Layout,
            withdrawOperaLayout;

    private int withdrawType;                       // 提现账户类型：0、1、2 分别对应配置中的 other、account、spreader
    private double balance;                         // 账户余额
    /**
     * Both stay 0 until applyConfig sets them from the fetched config, so until then any positive
     * amount counts as above maxLimit and the arrival amount shows 0.00.
     */
    private double minLimit, maxLimit;              // 提现金额限制

    /**
     * Null until fetchWithdrawConfig finds the section for withdrawType; while null, calculateFee
     * returns 0 and leaves the check icons and charge text untouched.
     */
    private WithdrawConfig withdrawConfig;          // 提现配置信息
    /**
     * Set to the first card from loadBankCards or to the card returned by
     * ChooseBankCardListActivity; submitWithdraw refuses to post while it is null.
     */
    private BankCard selectedCard;                  // 选择的银行卡

    /**
     * True sends cashType "0" and false sends "1" in submitWithdraw; applyConfig resets it to
     * match whichever option the config leaves open.
     */
    private boolean isT0Selected = true;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_withdraw_confirm;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("提现", true);

        rightText = findViewById(R.id.txt_right);
        rightText.setText("提现记录");

        commitButton = findViewById(R.id.txt_commit);
        balanceText = findViewById(R.id.txt_balance);
        getAllText = findViewById(R.id.txt_get_all);

        inMoneyText = findViewById(R.id.txt_in_money);
        moneyEdit = findViewById(R.id.edit_money);
        bankIcon = findViewById(R.id.img_bank_ic);
        bankNameText = findViewById(R.id.txt_bank_name);
        cardEndNumText = findViewById(R.id.txt_end_num);
        moneyHintText = findViewById(R.id.txt_money_hint);
        deleteLayout = findViewById(R.id.lLayout_del);
        loadingLayout = findViewById(R.id.lLayout_loading);
        chooseCardLayout = findViewById(R.id.lLayout_choose_card);
        inMoneyLayout = findViewById(R.id.lLayout_in_money);
        withdrawChargeLayout = findViewById(R.id.lLayout_withdraw_charge);
        withdrawChargeText = findViewById(R.id.txt_withdraw_charge);

        feeDescText = findViewById(R.id.txt_fee_desc);
        // The fee description link starts hidden, and only fetchFeeDesc shows it, once the config
        // holds a non-empty URL.
        feeDescText.setVisibility(View.GONE);
        // setFlags replaces every paint flag, so anti-aliasing is set along with the underline to
        // keep the text smooth.
        feeDescText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        t0Layout = findViewById(R.id.lLayout_t0);
        t1Layout = findViewById(R.id.lLayout_t1);
        timeT0Text = findViewById(R.id.txt_time_t0);
        timeT1Text = findViewById(R.id.txt_time_t1);
        t0Icon = findViewById(R.id.img_t0);
        t1Icon = findViewById(R.id.img_t1);
        withdrawOperaLayout = findViewById(R.id.lLayout_withdraw_opera);
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        commitButton.setOnClickListener(this);
        getAllText.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        chooseCardLayout.setOnClickListener(this);
        t0Layout.setOnClickListener(this);
        t1Layout.setOnClickListener(this);
        feeDescText.setOnClickListener(this);
        moneyEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each branch ends in refreshAmount, so the arrival amount and the charge line
                // follow every edit, including edits made by setText from the get-all and delete
                // buttons.
                if (s.length() <= 0) {
                    deleteLayout.setVisibility(View.GONE);
                    moneyHintText.setVisibility(View.VISIBLE);
                    commitButton.setEnabled(false);

                    refreshAmount();
                } else {
                    deleteLayout.setVisibility(View.VISIBLE);
                    moneyHintText.setVisibility(View.GONE);
                    // Text that does not parse, such as a lone ".", leaves money at 0, so commit
                    // stays disabled; "0" also disables it, while "12.5" enables it.
                    double money = 0;
                    try {
                        money = Double.parseDouble(s.toString().trim());
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    if (money > 0) {
                        commitButton.setEnabled(true);

                        refreshAmount();
                    } else {
                        commitButton.setEnabled(false);

                        refreshAmount();
                    }
                }
            }
        });
    }

    @Override
    protected void initData() {
        Bundle extras = getIntent().getExtras();
        // The same value picks the config section in fetchWithdrawConfig and is sent as
        // balanceType in submitWithdraw.
        withdrawType = extras.getInt("withdrawType");
        balance = extras.getDouble("balance");

        // The header shows the balance passed in by the caller; the screen never fetches it again.
        balanceText.setText("¥" + NumberUtils.format(balance, 2));
    }

    @Override
    protected void loadData() {
        // 手续费说明
        fetchFeeDesc(false);
        // 提现配置，成功后加载银行卡列表
        fetchWithdrawConfig();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right:
                Intent intent = new Intent(this, WithdrawRecordListActivity.class);
                startActivity(intent);
                break;
            case R.id.lLayout_del:
                moneyEdit.setText("");
                break;
            case R.id.lLayout_choose_card:
                intent = new Intent(this, ChooseBankCardListActivity.class);
                // The chosen card comes back in onActivityResult under request code 301.
                intent.putExtra("intentType", 0);
                startActivityForResult(intent, 301);
                break;
            case R.id.txt_get_all:         // 全部提现
                // The balance must be positive and no more than maxLimit; the minimum is not
                // checked here, so confirmWithdraw catches a balance below minLimit later.
                if (balance <= 0) {
                    ToastUtils.show(this, "余额不足");
                    return;
                } else if (balance > maxLimit) {
                    ToastUtils.show(this, "每笔提现不超过" + NumberUtils.format(maxLimit, 2) + "元");
                    return;
                }

                // The text change fires the watcher, which enables commit and refreshes the
                // arrival amount.
                moneyEdit.setText(NumberUtils.format(balance, 2));
                // Moves the cursor to the end of the filled-in amount.
                moneyEdit.setSelection(moneyEdit.getText().toString().trim().length());
                break;
            case R.id.txt_fee_desc:     // 手续费说明
                // Fetches the config again with showDetail true, so the page opens once the URL
                // arrives.
                fetchFeeDesc(true);
                break;
            case R.id.lLayout_t0:
                // Only the flag changes here; refreshAmount calls calculateFee, which swaps the
                // check icons and recomputes the fee for the chosen option.
                isT0Selected = true;
                refreshAmount();
                break;
            case R.id.lLayout_t1:
                isT0Selected = false;
                refreshAmount();
                break;
            case R.id.txt_commit:       // 确认提现
                confirmWithdraw();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                // The selection changes only when the result is OK and carries a non-null card; a
                // cancelled chooser keeps the current card.
                if (resultCode == RESULT_OK) {
                    BankCard bankCard = (BankCard) data.getSerializableExtra("bankCard");
                    if (bankCard != null) {
                        selectedCard = bankCard;
                        LogUtils.info("选择的银行卡：" + selectedCard.getBankName() + selectedCard.getCardNo());

                        showBankCard();
                    }
                }
                break;
            case 302:
                if (resultCode == RESULT_OK) {
                    // The password is not checked here; it goes straight into the withdraw request
                    // as tradePwd.
                    String psw = data.getStringExtra("psw");
                    // 提交提现
                    submitWithdraw(psw);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 获取手续费说明
     */
    private void fetchFeeDesc(boolean showDetail) {
        // The fee description lives in the shared config endpoint under this key, as a list of
        // entries.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.H5.setting");
        HttpUtils.get(this, "H5配置-提现收费说明", "https://api.example/merchant/app/public/config/get", params,
                new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // The progress dialog is shown only for an explicit tap, though both
                        // onSuccess and onError dismiss it every time.
                        if (showDetail) {
                            showProgressDialog();
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        dismissProgressDialog();
                        String resultBody = response.body();

                        LogUtils.debug("H5配置-提现收费说明返回结果：" + resultBody);
                        ResultInfo resultInfo = HttpUtils.parseResult(WithdrawConfirmActivity.this, resultBody, false);
                        // Failures stay silent here, because this fetch also runs in the
                        // background when the screen loads.
                        if (!resultInfo.isOK()) {
                            return;
                        }

                        List<ConfigInfo> configInfoList = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                        if (StringUtils.isEmpty(configInfoList)) {
                            return;
                        }

                        String feeDescUrl = "";
                        // The first entry whose englishName is chargesExplanation supplies the
                        // URL; when none matches, the URL stays empty and the link is hidden.
                        for (ConfigInfo configInfo : configInfoList) {
                            if ("chargesExplanation".equals(configInfo.getEnglishName())) {
                                feeDescUrl = configInfo.getContent();
                                break;
                            }
                        }

                        if (StringUtils.isEmpty(feeDescUrl)) {
                            feeDescText.setVisibility(View.GONE);
                        } else {
                            feeDescText.setVisibility(View.VISIBLE);

                            if (showDetail) {
                                Bundle bundle = new Bundle();
                                // The web page takes its title from the link's own text, and its
                                // URL is rebuilt through UserSession.buildUrlWithToken before
                                // launch.
                                bundle.putString("title", feeDescText.getText().toString());
                                bundle.putString("url", UserSession.buildUrlWithToken(WithdrawConfirmActivity.this, feeDescUrl));
                                PhoneUtils2.startWebActivity(WithdrawConfirmActivity.this, bundle);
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
     * 获取提现配置
     */
    private void fetchWithdrawConfig() {
        Map<String, String> params = new HashMap<>();
        params.put("key", "withdrawal.base.setting");
        HttpUtils.get(this, "提现配置", "https://api.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading layout is hidden only in loadBankCards after a non-empty card list
                // arrives, so a failed config or empty card list leaves it visible.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String resultBody = response.body();

                LogUtils.debug("提现配置返回结果：" + resultBody);
                ResultInfo resultInfo = HttpUtils.parseResult(WithdrawConfirmActivity.this, resultBody, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                JSONObject resultData = JsonUtils.toJsonObject(resultInfo.getData());
                if (resultData == null) {
                    return;
                }

                // Maps withdrawType 0, 1 and 2 to the other, account and spreader sections; any
                // other value leaves withdrawConfig null and the method returns before applying
                // anything.
                switch (withdrawType) {
                    case 0:
                        withdrawConfig = JsonUtils.fromJson(resultData.optString("other", ""), WithdrawConfig.class);
                        break;
                    case 1:
                        withdrawConfig = JsonUtils.fromJson(resultData.optString("account", ""), WithdrawConfig.class);
                        break;
                    case 2:
                        withdrawConfig = JsonUtils.fromJson(resultData.optString("spreader", ""), WithdrawConfig.class);
                        break;
                    default:
                        break;
                }

                if (withdrawConfig == null) {
                    return;
                }

                // Limits and fee settings are applied before cards load, and cards load only after
                // the config succeeds.
                applyConfig();

                loadBankCards();
            }
        });
    }

    /**
     * 应用配置
     */
    private void applyConfig() {
        // The min and max are copied into fields because refreshAmount, confirmWithdraw and the
        // get-all check read them on every use.
        WithdrawConfig.Limit limit = withdrawConfig.getLimit();
        minLimit = limit.getMin();
        maxLimit = limit.getMax();
        moneyHintText.setText(String.valueOf("提现金额" + NumberUtils.format(minLimit, 2) + "元-" + NumberUtils.format(maxLimit, 2) + "元"));

        timeT0Text.setText(withdrawConfig.getT0().getRemark());
        timeT1Text.setText(withdrawConfig.getT1().getRemark());

        // With both options closed, the operation area is hidden, input and get-all are disabled,
        // and the method returns without refreshing the amount.
        if (withdrawConfig.getT0().getIsOpen() == 0 && withdrawConfig.getT1().getIsOpen() == 0) {
            withdrawOperaLayout.setVisibility(View.GONE);

            moneyEdit.setEnabled(false);
            getAllText.setEnabled(false);
            return;
        } else if (withdrawConfig.getT0().getIsOpen() == 1 && withdrawConfig.getT1().getIsOpen() == 1) {
            t0Layout.setVisibility(View.VISIBLE);
            t1Layout.setVisibility(View.VISIBLE);

            isT0Selected = true;
        } else if (withdrawConfig.getT0().getIsOpen() == 1) {
            t0Layout.setVisibility(View.VISIBLE);
            t1Layout.setVisibility(View.GONE);

            isT0Selected = true;
        } else {
            t0Layout.setVisibility(View.GONE);
            t1Layout.setVisibility(View.VISIBLE);

            isT0Selected = false;
        }

        refreshAmount();
    }

    /**
     * 计算手续费
     */
    private double calculateFee() {
        int feeType;
        double feeRatio, feeMoney;
        if (withdrawConfig == null) {
            return 0;
        }
        // Besides computing the fee, this sets the check icons for the chosen option, which is why
        // the toggles rely on refreshAmount to redraw them.
        if (isT0Selected) {
            t0Icon.setBackgroundResource(R.drawable.wd_y);
            t1Icon.setBackgroundResource(R.drawable.wd_n);

            WithdrawConfig.T0 t0 = withdrawConfig.getT0();
            feeType = t0.getFeeType();
            feeRatio = t0.getFeeRatio();
            feeMoney = t0.getFeeMoney();
        } else {
            t0Icon.setBackgroundResource(R.drawable.wd_n);
            t1Icon.setBackgroundResource(R.drawable.wd_y);

            // T1 uses the same settings type as T0, so both options are read the same way.
            WithdrawConfig.T0 t1 = withdrawConfig.getT1();
            feeType = t1.getFeeType();
            feeRatio = t1.getFeeRatio();
            feeMoney = t1.getFeeMoney();
        }

        double money = getInputMoney();
        // Type 0 is a ratio of the amount, type 1 a fixed fee and type 2 both; with 200 entered,
        // ratio 0.006 and fixed fee 2, type 0 gives 1.2, type 1 gives 2 and type 2 gives 3.2, and
        // the text shows the ratio as 0.60%. Any other type returns 0 and keeps the previous
        // charge text.
        switch (feeType) {
            case 0:
                withdrawChargeText.setText(String.valueOf("收取税点" + NumberUtils.format(feeRatio * 100, 2) + "%"));
                return money * feeRatio;
            case 1:
                withdrawChargeText.setText(String.valueOf("收取服务费" + NumberUtils.format(feeMoney, 2) + "元。"));
                return feeMoney;
            case 2:
                withdrawChargeText.setText(String.valueOf("收取税点" + NumberUtils.format(feeRatio * 100, 2) +
                        "%，服务费" + NumberUtils.format(feeMoney, 2) + "元。"));
                return feeMoney + (money * feeRatio);
            default:
                return 0;
        }
    }

    /**
     * 获取输入的金额
     */
    private double getInputMoney() {
        // Empty or unparseable text yields 0, so callers never see an exception from bad input.
        double money = 0;
        if (!StringUtils.isEmpty(moneyEdit.getText().toString().trim())) {
            try {
                money = Double.parseDouble(moneyEdit.getText().toString().trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return money;
    }

    /**
     * 刷新实际提现金额
     */
    private void refreshAmount() {
        // The fee is computed first even for empty input, so the icons and charge text still
        // update.
        double fee = calculateFee();
        if (StringUtils.isEmpty(moneyEdit.getText().toString().trim())) {           // 未输入提现金额
            // With no amount entered, the charge line is shown in place of the arrival amount.
            withdrawChargeLayout.setVisibility(View.VISIBLE);
            inMoneyLayout.setVisibility(View.GONE);

            inMoneyText.setText(String.valueOf("0.00"));
        } else {
            withdrawChargeLayout.setVisibility(View.GONE);
            inMoneyLayout.setVisibility(View.VISIBLE);

            double money = getInputMoney();
            // Example with min 10, max 5000 and balance 300: 100 with fee 2 shows 98.00, 400 shows
            // 0.00 because it exceeds the balance, and 5 shows 0.00 because it is below the
            // minimum.
            boolean condition1 = money < minLimit;
            boolean condition2 = money > balance;
            boolean condition3 = money > maxLimit;
            // An amount that the fee would use up, such as 2 with a fee of 2, also shows 0.00.
            boolean condition4 = money - fee <= 0;
            if (condition1 || condition2 || condition3 || condition4) {
                inMoneyText.setText(String.valueOf("0.00"));
            } else {
                inMoneyText.setText(NumberUtils.format(money - fee, 2));
            }
        }
    }

    /**
     * 加载银行卡列表
     */
    private void loadBankCards() {
        // Only the first page of up to 10 cards is requested, and the first card becomes the
        // default selection.
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        params.put("pageSize", "10");

        HttpUtils.get(this, "银行卡列表", "https://api.example/merchant/app/personal/card/list", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String resultBody = response.body();
                LogUtils.info("银行卡列表返回结果：" + resultBody);
                ResultInfo resultInfo = HttpUtils.parseResult(WithdrawConfirmActivity.this, resultBody, false);
                if (!resultInfo.isOK()) {
                    return;
                }

                try {
                    JSONObject resultData = new JSONObject(resultInfo.getData());
                    List<BankCard> bankCardList = JsonUtils.toList(resultData.optString("list"), BankCard[].class);
                    // An empty list returns early, so no card is selected and the loading layout
                    // stays visible.
                    if (StringUtils.isEmpty(bankCardList)) {
                        return;
                    }

                    loadingLayout.setVisibility(View.GONE);

                    selectedCard = bankCardList.get(0);
                    showBankCard();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载选择的银行卡
     */
    private void showBankCard() {
        // Shows the bank name, the last four digits, for example 尾号1234 for a number ending in
        // 1234, and the card icon loaded by Glide.
        bankNameText.setText(selectedCard.getBankName());
        String cardNo = selectedCard.getCardNo();
        cardEndNumText.setText("尾号" + cardNo.substring(cardNo.length() - 4));
        GlideImageLoader.with(this).load(selectedCard.getUrl()).into(bankIcon);
    }

    /**
     * 确认提现
     */
    private void confirmWithdraw() {
        double money = getInputMoney();
        // These checks run in the same order as in refreshAmount: minimum, balance, maximum, then
        // the fee, so the toast names the first rule broken. The minimum is shown with no
        // decimals.
        if (money < minLimit) {
            ToastUtils.show(this, "提现金额不得低于" + NumberUtils.format(minLimit, 0) + "元");
            return;
        } else if (money > balance) {
            ToastUtils.show(this, "提现金额不能超过余额");
            return;
        } else if (money > maxLimit) {
            ToastUtils.show(this, "每笔提现不超过" + NumberUtils.format(maxLimit, 2) + "元");
            return;
        }

        double fee = calculateFee();
        // The fee must leave something to receive; for example 10 with a fixed fee of 10 is
        // rejected.
        if (money - fee <= 0) {
            ToastUtils.show(this, "提现金额错误");
            return;
        }

        // Html.fromHtml lets the amount be shown in a different color inside the dialog message.
        Spanned msg = Html.fromHtml("本次提现金额:&nbsp;&nbsp;" + "<font color='#f34f3c'>¥" + NumberUtils.format(money, 2) +
                "</font><br><br>请确认是否提现");

        new AlertDialogBuilder(this)
                .setMessage(msg, true)
                .setPositiveButton("确定", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // On confirm, the password screen opens under request code 302 and slides
                        // in from the bottom; its result comes back in onActivityResult.
                        Intent intent = new Intent(WithdrawConfirmActivity.this, CheckTradePswActivity.class);
                        startActivityForResult(intent, 302);
                        overridePendingTransition(R.anim.activity_in_from_bottom, 0);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * 提交提现
     */
    private void submitWithdraw(String psw) {
        // The card check runs only after the password has been entered, so a missing card is
        // reported at this last step.
        if (selectedCard == null) {
            ToastUtils.show(this, "请选择银行卡");
            return;
        }
        // The text is parsed again here, not through getInputMoney; the value is final so the
        // callback reports the amount that was submitted.
        final double money = Double.parseDouble(moneyEdit.getText().toString().trim());
        Map<String, String> params = new HashMap<>();
        params.put("money", String.valueOf(money));
        params.put("tradePwd", psw);
        params.put("cardId", selectedCard.getId());
        // cashType follows the selected option, and balanceType reuses the account type from the
        // intent.
        params.put("cashType", isT0Selected ? "0" : "1");
        params.put("balanceType", String.valueOf(withdrawType));

        HttpUtils.post(this, "提现", "https://api.example/merchant/app/personal/withdraw/create", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String resultBody = response.body();
                LogUtils.info("提现返回结果：" + resultBody);
                ResultInfo resultInfo = HttpUtils.parseResult(WithdrawConfirmActivity.this, resultBody, false);
                // The server's error message is shown when present; otherwise a generic message is
                // shown.
                if (!resultInfo.isOK()) {
                    String msg = StringUtils.isEmpty(resultInfo.getErrorMsg()) ? "目前无法提现" : resultInfo.getErrorMsg();
                    ToastUtils.show(WithdrawConfirmActivity.this, msg);
                    return;
                }

                String cardNo = selectedCard.getCardNo();
                // Builds a label from the bank name and the last four digits, for example the bank
                // name followed by "(1234)", for the result screen.
                String bank = selectedCard.getBankName() + "(" + cardNo.substring(cardNo.length() - 4, cardNo.length()) + ")";
                Intent intent = new Intent(WithdrawConfirmActivity.this, WithdrawResultActivity.class);
                Bundle bundle = new Bundle();
                bundle.putDouble("money", money);
                bundle.putString("bank", bank);
                intent.putExtras(bundle);
                startActivity(intent);

                // Returns RESULT_OK so the caller knows a withdrawal was created, then closes this
                // screen behind the result screen.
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
