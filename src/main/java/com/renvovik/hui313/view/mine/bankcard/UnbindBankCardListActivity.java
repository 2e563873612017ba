/*
 * Lists the user's bound bank cards and lets them unbind one. fetchBankCards loads every card in
 * one page and keeps the list in bankCards. A row tap then looks up that card by position and asks
 * for confirmation. unbindCard posts the card's id; on success it returns RESULT_OK and closes the
 * activity, and on failure it shows the server's message.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.view.View;
import android.widget.LinearLayout;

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
import com.renvovik.hui313.view.adapter.BankCardAdapter2;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

public class UnbindBankCardListActivity extends BaseActivity {
    private LinearLayout loadingLayout;
    private RecyclerView recyclerView;
    private BankCardAdapter2 cardAdapter;
    /**
     * Holds the list given to the adapter, so that click positions index the same items that are
     * shown.
     */
    private List<BankCard> bankCards;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_common_list_trans_status_bar_nomore_deep_white_bg;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("解绑银行卡", true);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void loadData() {
        fetchBankCards();
    }

    /**
     * 获取银行卡列表
     */
    private void fetchBankCards() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", "1");
        // Asking for page 1 with a page size of 10000 fetches all cards in a single request, and
        // no further pages are ever loaded.
        params.put("pageSize", "10000");
        HttpUtils.get(this, "银行卡列表", "https://service.example/merchant/app/personal/card/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                String body = response.body();
                LogUtils.info("银行卡列表返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(UnbindBankCardListActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                try {
                    // Here data is a JSON object whose list field holds the card array; a parse
                    // failure lands in the catch block below, with the loading layout already
                    // hidden.
                    JSONObject jsonObject = new JSONObject(resultInfo.getData());
                    List<BankCard> list = JsonUtils.toList(jsonObject.optString("list"), BankCard[].class);
                    // An empty list returns early, so no adapter or click listener is installed.
                    if (StringUtils.isEmpty(list)) {
                        return;
                    }
                    bankCards = list;
                    cardAdapter = new BankCardAdapter2(UnbindBankCardListActivity.this, bankCards);
                    recyclerView.setAdapter(cardAdapter);
                    cardAdapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The card is captured as final, so the confirm button unbinds the
                            // card that was tapped.
                            final BankCard card = bankCards.get(position);
                            new AlertDialogBuilder(UnbindBankCardListActivity.this).setMessage("请确认是否解除绑定银行卡", true).setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    unbindCard(card);
                                }
                            }).setNegativeButton("取消", null).show();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 解绑某张银行卡
     *
     * @param card 待解绑的银行卡
     */
    private void unbindCard(BankCard card) {
        Map<String, String> map = new HashMap<>();
        // Only the card id is sent to the delete endpoint.
        map.put("id", card.getId());
        HttpUtils.post(this, "解绑银行卡", "https://service.example/merchant/app/personal/card/delete", map, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String body = response.body();
                LogUtils.info("解绑银行卡返回结果：" + body);
                ResultInfo resultInfo = HttpUtils.parseResult(UnbindBankCardListActivity.this, body, false);
                if (!resultInfo.isOK()) {
                    String error = "解绑失败";
                    // The server's error message is preferred, and the generic text is used only
                    // when that message is empty.
                    if (!StringUtils.isEmpty(resultInfo.getErrorMsg())) {
                        error = resultInfo.getErrorMsg();
                    }
                    ToastUtils.showLong(UnbindBankCardListActivity.this, error);
                    return;
                }
                ToastUtils.showLong(UnbindBankCardListActivity.this, "解绑成功");
                // After one successful unbind the activity reports RESULT_OK and closes instead of
                // refreshing its list.
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                // A network error only closes the progress dialog, with no message shown.
                dismissProgressDialog();
            }
        });
    }
}
