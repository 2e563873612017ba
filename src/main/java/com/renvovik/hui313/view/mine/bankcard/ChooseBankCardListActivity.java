/*
 * Lists the user's bank cards so one can be picked, in one of two modes set by the intentType
 * extra. In mode 0, tapping a card returns it to the caller with RESULT_OK. In mode 1, after a
 * failed withdrawal, the card matching disableCardId is marked unselectable, and tapping another
 * card resubmits the withdrawal record with that card, finishing with result 101 on success. The
 * "添加银行卡" action starts card binding, and the list reloads when request 301 comes back with
 * RESULT_OK.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.BankCardAdapter3;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * 选择银行卡页面
 */
public class ChooseBankCardListActivity extends BaseActivity implements View.OnClickListener {


    private TextView rightText;


    private LinearLayout loadingLayout;

    private RecyclerView recyclerView;

    /**
     * Replaced on each successful load; the click listener looks up the tapped position in this
     * list, which is the same list handed to the adapter.
     */
    private List<BankCard> bankCards;

    private BankCardAdapter3 adapter;

    /**
     * Read in initData; recordId, disableCardId and cashType are read only in mode 1, so they keep
     * their defaults in mode 0.
     */
    private int intentType; // 0 普通模式，1 代表提现失败，换卡重新提现

    private String recordId; // 提现记录id
    private String disableCardId; // 禁用的银行卡id

    private int cashType; // 提现类型

    /**
     * Stays true for one second after a mode 1 tap, so a second tap in that time sends no second
     * retry request.
     */
    private boolean clickLocked = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_nomore_deep_white_bg;
    }

    @Override
    protected void initView() {
        // 沉浸状态栏
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), // 标题栏颜色
                ContextCompat.getColor(this, R.color.white),// 状态栏颜色
                true); // 状态栏字体黑色

        setTitleBar("选择银行卡", true);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        rightText = (TextView) findViewById(R.id.txt_right); // 添加银行卡
        rightText.setText("添加银行卡");


        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this)); // 设置LayoutManager为LinearLayoutManager
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Falls back to 0 (normal mode) when the extra is missing.
        intentType = bundle.getInt("intentType", 0); // 0 普通模式，1 代表提现失败，换卡重新提现
        if (intentType == 1) { // 代表提现失败，换卡重新提现
            recordId = bundle.getString("recordId"); // 提现记录id
            disableCardId = bundle.getString("disableCardId"); // 禁用的银行卡id

            // Bundle.getInt returns 0 when the key is missing.
            cashType = bundle.getInt("cashType");

            LogUtils.debug("recordId:" + recordId + " , disableCardId:" + disableCardId + " , cashType:" + cashType);
        }
    }

    @Override
    protected void loadData() {
        loadBankCards(); // 加载银行卡列表
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_right: // 添加银行卡
                // After binding, onActivityResult reloads the list only when request code 301
                // returns RESULT_OK.
                UserSession.startBindCard(this, getProgressDialog(), false);

                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301: // 绑定银行卡
                if (resultCode == RESULT_OK) { // 刷新银行卡列表
                    // Each reload builds a new adapter and replaces the list shown.
                    loadBankCards();
                }
                break;
            default:
                break;
        }
    }

    /**
     * 加载银行卡列表
     */
    private void loadBankCards() {
        Map<String, String> params = new HashMap<String, String>();
        // Asks for page 1 with a very large page size, so the whole list arrives in one request.
        params.put("pageNum", "1"); // 查询第一页的数据
        params.put("pageSize", "10000"); // 默认为某一个很大的数字

        HttpUtils.get(this, "银行卡列表", "https://app.service.example/merchant/app/personal/card/list", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);

                String result = response.body();
                LogUtils.info("银行卡列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(ChooseBankCardListActivity.this, result, false);
                // On a failed result, missing data or an empty list, the method returns early and
                // leaves the recycler showing whatever it showed before.
                if (!resultInfo.isOK()) {
                    return;
                }

                // 解析list
                JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                if (data == null) {
                    return;
                }
                List<BankCard> bankCardList = JsonUtils.toList(data.optString("list"), BankCard[].class);
                if (StringUtils.isEmpty(bankCardList)) {
                    return;
                }

                bankCards = bankCardList;


                // Only the first card whose id matches is disabled, because the loop stops at the
                // first match.
                if (intentType == 1) { // 提现失败，换卡重新发起提现
                    // 设置禁用的银行卡
                    for (BankCard bankCard : bankCards) {
                        String cardId = bankCard.getId();
                        if (disableCardId.equals(cardId)) { // 匹配禁用银行卡id
                            bankCard.setCanChoose(false);
                            break;
                        }
                    }
                }


                // 初始化银行卡列表适配器
                adapter = new BankCardAdapter3(ChooseBankCardListActivity.this, bankCards);
                // A new adapter is set on each load, along with a new click listener below.
                recyclerView.setAdapter(adapter);

                // 设置银行卡列表的点击事件监听
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // 获取银行卡对象
                        final BankCard bankCard = bankCards.get(position);

                        // Disabled cards ignore taps in both modes.
                        if (!bankCard.isCanChoose()) { // 不可选择
                            return;
                        }

                        if (intentType == 1) { // 提现失败，换卡重新发起提现

                            // 设置防快速点击，保证不会连续发送两次重新提现请求
                            if (!clickLocked) {
                                clickLocked = true;
                                new Handler().postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        clickLocked = false;
                                    }
                                }, 1000);


                                // 重新提现
                                retryWithdraw(bankCard);
                            }

                        } else { // 普通模式
                            // In normal mode no request is sent; the tapped card is handed
                            // straight back to the caller.
                            returnSelectedCard(bankCard); // 返回所选银行卡

                        }

                    }
                });
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 返回选中的银行卡
     */
    private void returnSelectedCard(BankCard bankCard) {
        Intent intent = new Intent();
        // The BankCard object travels in the result intent, so the caller reads it under the key
        // "bankCard".
        intent.putExtra("bankCard", bankCard); // 传递银行卡对象
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * 重新提现
     */
    private void retryWithdraw(final BankCard bankCard) {
        Map<String, String> params = new HashMap<>();

        // Resubmits the failed record from the intent with the newly chosen card's id and the same
        // cashType.
        params.put("id", recordId);
        params.put("cardId", bankCard.getId());

        params.put("cashType", String.valueOf(cashType));

        HttpUtils.post(this, "重新提现", "https://app.service.example/merchant/app/personal/withdraw/retry", params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();

                String result = response.body();
                LogUtils.info("重新提现返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(ChooseBankCardListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    // On a failed result, an error message is shown with "提现失败" passed as well,
                    // and the page stays open so another card can be tried.
                    HttpUtils.showErrorMsg(ChooseBankCardListActivity.this, resultInfo.getErrorMsg(), "提现失败");
                    return;
                }

                ToastUtils.showLong(ChooseBankCardListActivity.this, "更换成功，已为您重新提交");
                // Result code 101 rather than RESULT_OK tells the caller that the withdrawal was
                // resubmitted.
                setResult(101);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                // A network error shows a toast and keeps the page open.
                dismissProgressDialog();
                ToastUtils.showLong(ChooseBankCardListActivity.this, "提现失败");
            }
        });
    }


}
