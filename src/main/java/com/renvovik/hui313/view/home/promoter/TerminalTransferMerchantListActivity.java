/*
 * Lists the merchants of one business line with their terminal transfer state, loading pages of 50
 * from the server and letting the user filter by state or by a merchant phone from the search
 * screen. The business id, name and counts come in the Intent extras. Every load goes through
 * loadMerchants: a fresh load resets to page 1 and replaces the adapter, while load-more appends
 * to the shared merchants list. The state and phone fields carry the active filters into every
 * request. Results from the search screen (302) and the transfer screen (301) trigger reloads in
 * onActivityResult.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalTransferMerchant;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.TransferMerchantAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 终端划拨商户列表页面
 */
public class TerminalTransferMerchantListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout filterLayout;
    private ImageView filterIcon;
    private TextView filterText;
    private PopupWindow filterPopup;
    private LinearLayout loadingLayout;
    private LinearLayout loadingRetryLayout;
    private LinearLayout searchLayout;
    private TextView notTransferNumText;
    private TextView hasTransferNumText;
    private XRecyclerViewGif recyclerView;

    /**
     * Rebuilt on every fresh load; load-more only notifies it.
     */
    private TransferMerchantAdapter adapter;
    /**
     * Backing list shared with the adapter and the click listeners. Load-more appends to it in
     * place, so notifyDataSetChanged shows the new rows and clicks on them resolve.
     */
    private List<TerminalTransferMerchant> merchants;
    /**
     * One-based page index sent with each request. It is reset to 1 for fresh loads, incremented
     * for load-more, and decremented again when a load-more fails.
     */
    private int pageNum = 1;
    private String bussineId;
    private String bizName;
    /**
     * Transfer state filter. An empty string sends no state parameter, "0" means pending and "1"
     * means transferred. Only filterByState sets it.
     */
    private String state = "";
    /**
     * Merchant phone from the search screen, where an empty string means no phone filter.
     * Pull-to-refresh and retry clear it; changing the state filter keeps it.
     */
    private String phone = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_transfer_merchant_list;
    }

    @Override
    protected void initView() {
        //设置状态栏颜色
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        filterLayout = (LinearLayout) findViewById(R.id.lLayout_filter);
        filterIcon = (ImageView) findViewById(R.id.img_filter);
        filterText = (TextView) findViewById(R.id.txt_filter);

        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        loadingRetryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        notTransferNumText = (TextView) findViewById(R.id.txt_not_transfer_num);
        hasTransferNumText = (TextView) findViewById(R.id.txt_has_transfer_num);

        searchLayout = (LinearLayout) findViewById(R.id.lLayout_search);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        filterLayout.setOnClickListener(this);
        loadingRetryLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // After a one-second delay, pull-to-refresh drops the phone search but keeps the
                // state filter, then reloads page 1 without showing the full loading layout.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        phone = "";
                        loadMerchants(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                // Load-more requests the next page, which is appended to the current list.
                loadMerchants(false, true);
            }
        });
    }

    @Override
    protected void initData() {
        // The keys and defaults match what TerminalTransferManageActivity puts in the Bundle. A
        // missing key falls back to 0 or an empty string.
        Bundle bnd = getIntent().getExtras();
        int notTransferNum = bnd.getInt("notTransferNum", 0);
        int hasTransferNum = bnd.getInt("hasTransferNum", 0);
        bussineId = bnd.getString("bussineId", "");
        bizName = bnd.getString("bizName", "");

        //业务名称作为标题
        setTitleBar(bizName + "划拨列表", true);
        notTransferNumText.setText(String.valueOf(notTransferNum));
        hasTransferNumText.setText(String.valueOf(hasTransferNum));
    }

    @Override
    protected void loadData() {
        loadMerchants(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_filter:
                showFilterPopup();
                break;
            case R.id.lLayout_loading_retry:
                // Retry clears the phone search so the reload covers every merchant under the
                // current state filter.
                phone = "";
                loadData();
                break;
            case R.id.lLayout_search:
                Intent intent = new Intent(this, TerminalMerchantSearchActivity.class);
                // Request code 302 is matched in onActivityResult, which reads the chosen phone.
                startActivityForResult(intent, 302);
                break;
            // These ids belong to the filter popup's items, which reach this switch because
            // showFilterPopup registers this activity as their listener.
            case R.id.txt_filter_all:
                filterByState(-1);
                break;
            case R.id.txt_filter_has:
                filterByState(1);
                break;
            case R.id.txt_filter_not:
                filterByState(0);
                break;
            default:
                break;
        }
    }

    /**
     * 加载商户列表
     *
     * @param isRefresh 刷新
     * @param isLoadMore 加载更多
     */
    private void loadMerchants(final boolean isRefresh, final boolean isLoadMore) {
        // With no network, both list indicators are stopped so the list does not stay stuck in
        // refresh or load-more. pageNum is left untouched because this check runs before it
        // changes.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // For example, two scrolls to the bottom request pages 2 and 3. A fresh load goes back to
        // page 1 and clears any earlier setNoMore(true) so load-more works again.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }

        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        //业务ID
        params.put("bussineId", bussineId);
        //划拨状态
        if (!"".equals(state)) {
            // The state and phone filters are added only when set, so both can apply at once.
            params.put("state", state);
        }
        //商户手机号
        if (!"".equals(phone)) {
            params.put("phone", phone);
        }

        HttpUtils.request(this, "商户列表",
                "https://api.service.example/merchant/app/terminal/transfer/list", params, new StringCallback() {
                    @Override
                    public void onStart(Request<String, ? extends Request> request) {
                        // Only a first load or a filter load shows the full loading layout;
                        // pull-to-refresh and load-more rely on the list's own indicators.
                        if (!isLoadMore) {
                            //非上拉加载更多，显示加载框
                            if (!isRefresh) {
                                loadingLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Response<String> response) {
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();

                        //商户列表返回结果
                        String result = response.body();
                        LogUtils.debug("商户列表返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferMerchantListActivity.this, result, false);

                        // Undoing the increment makes the next scroll ask for the same page again.
                        // For example, if page 2 fails, pageNum goes back to 1 and the next
                        // load-more requests 2 again.
                        if (!resultInfo.isOK()) {
                            if (isLoadMore) {
                                pageNum--;
                            }
                            return;
                        }

                        JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                        if (jsonObject == null) {
                            return;
                        }

                        // The merchant array sits under the "list" key of the data object.
                        List<TerminalTransferMerchant> merchantList =
                                JsonUtils.toList(jsonObject.optString("list"), TerminalTransferMerchant[].class);

                        // A fresh load replaces the list, the adapter and both listeners. An empty
                        // result hides the list instead of showing an empty one.
                        if (!isLoadMore) {
                            if (!StringUtils.isEmpty(merchantList)) {
                                //查询到数据，显示列表
                                merchants = merchantList;

                                adapter = new TransferMerchantAdapter(TerminalTransferMerchantListActivity.this, merchants);
                                recyclerView.setAdapter(adapter);
                                recyclerView.setVisibility(View.VISIBLE);

                                //点击进查看终端划拨信息页面
                                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                                    @Override
                                    public void onItemClick(View view, int position) {
                                        //传递数据
                                        Bundle bnd = new Bundle();
                                        bnd.putString("bussineId", bussineId);
                                        bnd.putString("bizName", bizName);
                                        // The position is one ahead of the list index, and
                                        // merchants is read at click time, so rows appended by
                                        // load-more resolve too.
                                        bnd.putString("merchantId", merchants.get(position - 1).getId());

                                        Intent intent = new Intent(TerminalTransferMerchantListActivity.this, TerminalTransferDetailActivity.class);
                                        intent.putExtras(bnd);
                                        startActivity(intent);
                                    }
                                });

                                adapter.setOnTransferClickListener(new TransferMerchantAdapter.OnTransferClickListener() {
                                    @Override
                                    public void onTransfer(int position) {
                                        //创建数据
                                        Bundle bnd = new Bundle();
                                        bnd.putString("bussineId", bussineId);
                                        bnd.putString("bizName", bizName);
                                        // The whole merchant entity goes to the number list
                                        // screen. Request code 301 makes a successful transfer
                                        // reload this list.
                                        bnd.putSerializable("transferMerchant", (Serializable) merchants.get(position - 1));

                                        Intent intent = new Intent(TerminalTransferMerchantListActivity.this, TerminalTransferNumberListActivity.class);
                                        intent.putExtras(bnd);
                                        startActivityForResult(intent, 301);
                                    }
                                });
                            } else {
                                //没有查询到数据，隐藏列表
                                recyclerView.setVisibility(View.GONE);
                            }

                        } else {
                            // An empty page marks the end of the data: load-more stays off until
                            // the next fresh load resets it.
                            if (!StringUtils.isEmpty(merchantList)) {
                                //上拉加载更多
                                merchants.addAll(merchantList);
                                adapter.notifyDataSetChanged();
                            } else {
                                recyclerView.setNoMore(true);
                            }
                        }
                    }

                    @Override
                    public void onError(Response<String> response) {
                        // As in the non-OK branch, a failed load-more rolls back the page so the
                        // same page is requested next time.
                        if (isLoadMore) {
                            pageNum--;
                        }
                        loadingLayout.setVisibility(View.GONE);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                });
    }

    /**
     * 显示筛选弹窗
     */
    private void showFilterPopup() {
        //创建弹窗
        if (filterPopup == null) {
            // The popup and its views are built once on first use and reused afterwards.
            View popView = getLayoutInflater().inflate(R.layout.view_pop_terminal_transfer_merchant_list_filter, null);
            TextView filterAll = (TextView) popView.findViewById(R.id.txt_filter_all);
            TextView filterHas = (TextView) popView.findViewById(R.id.txt_filter_has);
            TextView filterNot = (TextView) popView.findViewById(R.id.txt_filter_not);

            //点击监听
            filterAll.setOnClickListener(this);
            filterHas.setOnClickListener(this);
            filterNot.setOnClickListener(this);

            //初始化弹窗
            filterPopup = DialogFactory.createPopupWindow(this, popView,
                    0, 0, 0);
            //设置弹窗关闭监听
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    filterIcon.setBackgroundResource(R.drawable.fl_ar_down);
                    //弹窗消失时恢复窗口透明度
                    NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : TerminalTransferMerchantListActivity.this, 1.0f);
                }
            });
        }

        //更新箭头为展开箭头
        filterIcon.setBackgroundResource(R.drawable.fl_ar_up);
        filterPopup.showAsDropDown(filterLayout);
        //弹窗显示时窗口变暗
        NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : this, 0.9f);
    }

    /**
     * 根据划拨状态筛选商户
     *
     * @param stateData -1:全部 0：待划拨 1：已划拨
     */
    private void filterByState(int stateData) {
        // Dismissing first runs the dismiss listener, which restores the arrow and window alpha
        // before the reload starts. Any value other than -1, 0 or 1 leaves state unchanged but
        // still reloads.
        filterPopup.dismiss();
        switch (stateData) {
            case 0:
                filterText.setText("待划拨");
                state = "0";
                break;
            case 1:
                filterText.setText("已划拨");
                state = "1";
                break;
            case -1:
                filterText.setText("全部");
                state = "";
                break;
            default:
                break;
        }

        // This is a fresh load from page 1 with the new state and the current phone search.
        loadMerchants(false, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                //终端划拨完成，返回刷新列表
                if (resultCode == RESULT_OK) {
                    // A completed transfer reloads page 1 with the current state and phone
                    // filters.
                    loadData();
                }
                break;
            case 302:
                //搜索完成，按手机号查询商户
                if (resultCode == RESULT_OK) {
                    // The returned phone replaces any earlier search, and the state filter stays
                    // in effect.
                    phone = data.getStringExtra("phone");
                    loadMerchants(false, false);
                }
                break;
            default:
                break;
        }
    }
}
