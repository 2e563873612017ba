/*
 * Shows the user's bank cards and switches between a loading view, an empty view and the card
 * list. All cards are fetched in one POST. Adding a card starts the bind flow through UserSession,
 * and the unbind text opens UnbindBankCardListActivity under request code 302. When a bind result
 * (code 301) or an unbind result (code 302) returns with RESULT_OK, onActivityResult reloads the
 * list. Each load replaces the adapter with one built from the new list.
 */
package com.renvovik.hui313.view.mine.bankcard;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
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
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.adapter.BankCardAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * <pre>
 *     desc   : 我的银行卡列表页
 * </pre>
 */

public class BankCardListActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout addLayout;

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private TextView rightText;
    private RecyclerView recyclerView;
    /**
     * Holds the last non-empty list received; each successful load replaces it rather than merging
     * into it.
     */
    private List<BankCard> bankCards;
    private BankCardAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bank_card_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("我的银行卡", true);
        addLayout = findViewById(R.id.rLayout_add);

        loadingLayout = findViewById(R.id.lLayout_loading);
        rightText = findViewById(R.id.txt_right);
        rightText.setText("解绑");
        // The unbind entry stays hidden until a non-empty list arrives, so the unbind page can't
        // be opened while there are no cards.
        rightText.setVisibility(View.GONE);

        retryLayout = findViewById(R.id.lLayout_loading_retry);
        ImageView retryImg = findViewById(R.id.img_retry);
        // The retry layout doubles as the empty view, so it gets the blank-card image instead of a
        // retry icon.
        retryImg.setBackgroundResource(R.drawable.blank_cards);

        recyclerView = findViewById(R.id.recyclerview_bank_card);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        rightText.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        requestBankCards();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rLayout_add:
                // The add row and the empty view both start the bind flow; they differ only in the
                // boolean passed to startBindCard.
                UserSession.startBindCard(this, getProgressDialog(), false);
                break;
            case R.id.txt_right:
                startActivityForResult(new Intent(this, UnbindBankCardListActivity.class), 302);
                break;
            case R.id.lLayout_loading_retry:
                UserSession.startBindCard(this, getProgressDialog(), true);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // After a bind result under code 301 with RESULT_OK, the list is reloaded and
            // UserSession.checkTradePassword runs. A cancelled result changes nothing.
            case 301:
                if (resultCode == RESULT_OK) {
                    requestBankCards();
                    UserSession.checkTradePassword(this);
                }
                break;
            case 302:
                if (resultCode == RESULT_OK) requestBankCards();
                break;
        }
    }

    private void requestBankCards() {
        Map<String, String> params = new HashMap<>();
        // Asks for page 1 with a page size of 10000 so every card arrives in one response; no
        // later page is ever requested.
        params.put("pageNum", "1");
        params.put("pageSize", "10000");
        HttpUtils.post(this, "银行卡列表", "https://api.example/merchant/app/personal/card/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The loading view is shown here and hidden again in both onSuccess and onError,
                // so it never stays up after the request ends.
                loadingLayout.setVisibility(View.VISIBLE);

            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                String result = response.body();
                LogUtils.debug("银行卡列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(BankCardListActivity.this, result, false);
                // On a failed result or missing data the method returns with the views left as
                // they were, only the loading view having been hidden.
                if (!resultInfo.isOK()) return;

                JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                if (data == null) return;
                // The cards are read from the "list" field inside the response's data object.
                List<BankCard> list = JsonUtils.toList(data.optString("list"), BankCard[].class);
                // A null or empty list shows the empty view, hides unbind and clears the adapter,
                // so cards from an earlier load don't stay on screen after the last one is
                // unbound.
                if (StringUtils.isEmpty(list)) {
                    // 显示空视图
                    retryLayout.setVisibility(View.VISIBLE);
                    rightText.setVisibility(View.GONE);
                    recyclerView.setAdapter(null);

                } else {
                    retryLayout.setVisibility(View.GONE);
                    rightText.setVisibility(View.VISIBLE);
                    bankCards = list;
                    adapter = new BankCardAdapter(BankCardListActivity.this, bankCards);
                    recyclerView.setAdapter(adapter);
                }

            }

            @Override
            public void onError(Response<String> response) {
                // On a network error only the loading view is hidden; whatever list or empty view
                // was showing before stays.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
}
