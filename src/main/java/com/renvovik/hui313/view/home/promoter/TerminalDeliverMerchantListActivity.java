/*
 * Shows a paged list of merchants for one business's terminal deliveries, together with the
 * delivered and undelivered counts passed in from the launching screen. Every load goes through
 * loadMerchants. It posts the page number, a fixed page size, the business id, and optional state
 * and phone filters. A non-append load replaces the list and builds a new adapter, while load more
 * appends to the list. The state filter comes from a drop-down popup and the phone filter from a
 * search screen (request 302). A return from the delivery screen (request 301) reloads the list.
 * pageNum and both filter fields are shared state that every request reads.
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
import com.renvovik.hui313.entity.TerminalDeliverMerchant;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.DeliverMerchantAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TerminalDeliverMerchantListActivity extends BaseActivity implements View.OnClickListener {

    private XRecyclerViewGif recyclerView;

    private LinearLayout loadingLayout;
    private LinearLayout loadingRetryLayout;

    private TextView notDeliverNumText;
    private TextView hasDeliverNumText;

    private LinearLayout searchLayout;
    private LinearLayout filterLayout;
    private ImageView filterImage;
    private TextView filterText;
    private PopupWindow filterPopup;

    /**
     * One-based index of the page last requested. It is reset to 1 for any non-append load and
     * incremented only for load more.
     */
    private int pageNum = 1;

    private DeliverMerchantAdapter adapter;
    /**
     * The same list object the adapter holds, so load more can append to it and call
     * notifyDataSetChanged. It stays null until a first page with rows arrives.
     */
    private List<TerminalDeliverMerchant> merchants;

    private String businessId;
    private String bizName;

    /**
     * An empty string means no filter. loadMerchants leaves out the "state" or "phone" parameter
     * when the value equals "", so both filters start off unfiltered.
     */
    private String stateFilter = "";
    private String phoneFilter = "";

    @Override
    protected int getLayoutId () {
        return R.layout.activity_terminal_deliver_merchant_list;
    }

    @Override
    protected void initView () {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this,
                                                                          R.color.white), true);
        filterLayout = findViewById(R.id.lLayout_filter);
        filterImage = findViewById(R.id.img_filter);
        filterText = findViewById(R.id.txt_filter);

        loadingLayout = findViewById(R.id.lLayout_loading);
        loadingRetryLayout = findViewById(R.id.lLayout_loading_retry);

        notDeliverNumText = findViewById(R.id.txt_not_deliver_num);
        hasDeliverNumText = findViewById(R.id.txt_has_deliver_num);
        searchLayout = findViewById(R.id.lLayout_search);
        recyclerView = findViewById(R.id.recyclerview);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners () {
        filterLayout.setOnClickListener(this);
        loadingRetryLayout.setOnClickListener(this);
        searchLayout.setOnClickListener(this);

        // Pull-to-refresh and load more both call loadMerchants; only the two flags differ.
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh () {
                // Refresh waits one second before requesting. It clears the phone search but keeps
                // the state filter, so after a search a refresh shows all phones within the
                // current state.
                new Handler().postDelayed(new Runnable() {
                    public void run () {
                        phoneFilter = "";
                        loadMerchants(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore () {
                // Append path: loadMerchants increments pageNum before building the request.
                loadMerchants(false, true);
            }
        });
    }

    @Override
    protected void initData () {

        // 获取传递的业务信息
        Bundle bundle = getIntent().getExtras();

        int notDeliverNum = bundle.getInt("notDeliverNum", 0);
        int hasDeliverNum = bundle.getInt("hasDeliverNum", 0);

        // The same "bussineId" spelling is used for the request parameter and for the extras
        // passed to the detail and delivery screens.
        businessId = bundle.getString("bussineId", "");
        bizName = bundle.getString("bizName", "");

        setTitleBar(bizName + "发货列表", true);

        notDeliverNumText.setText(String.valueOf(notDeliverNum));
        hasDeliverNumText.setText(String.valueOf(hasDeliverNum));
    }

    @Override
    protected void loadData () {
        // First load: neither refresh nor load more, so it resets to page 1 and shows the
        // full-screen loading layout.
        loadMerchants(false, false);
    }

    @Override
    public void onClick (View view) {
        switch (view.getId()) {

            case R.id.lLayout_loading_retry: // 加载重试
                // Retry drops the phone search but keeps any state filter.
                phoneFilter = "";
                loadData();
                break;

            case R.id.lLayout_search: // 搜索
                // The search screen returns a "phone" extra, which onActivityResult reads under
                // request 302.
                startActivityForResult(new Intent(this,
                                                  TerminalMerchantSearchActivity.class), 302);
                break;

            case R.id.lLayout_filter: // 筛选
                showFilterPopup();
                break;

            case R.id.txt_filter_all: // 全部
                filterByState(-1);
                break;

            case R.id.txt_filter_has: // 已发货
                filterByState(1);
                break;

            case R.id.txt_filter_not: // 待发货
                filterByState(0);
                break;
        }
    }

    private void loadMerchants (boolean isPullRefresh, boolean isLoadMore) {
        // Without a network no request is sent and pageNum is left untouched. Both completion
        // calls are made because either gesture may have started this load.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this,
                                 "无网络连接");
            loadingLayout.setVisibility(View.GONE);

            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // 加载更多则页码+1，下拉刷新和首次加载则初始化页码
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            // Clearing the no-more flag lets load more work again after an earlier empty page had
            // ended the list.
            recyclerView.setNoMore(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        // Page size is fixed at 50 rows per request.
        params.put("pageSize", String.valueOf(50));
        params.put("bussineId", businessId);

        if (!"".equals(stateFilter)) {
            params.put("state", stateFilter);
        }

        if (!"".equals(phoneFilter)) {
            params.put("phone", phoneFilter);
        }

        HttpUtils.post(this, "商户列表", "https://app.example/merchant/app/terminal/deliver/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The full-screen loading layout appears only for first loads, retries, filter
                // changes and returns from other screens. Refresh and load more leave it hidden.
                if (!isLoadMore && !isPullRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

                String result = response.body();
                LogUtils.info("商户列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverMerchantListActivity.this,
                                                              result, false);
                // When a load-more result fails, the page number is rolled back. For example,
                // pageNum went from 2 to 3 for the request and returns to 2, so the next load more
                // asks for page 3 again.
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }

                JSONObject object = JsonUtils.toJsonObject(resultInfo.getData());
                if (object == null) {
                    return;
                }

                List<TerminalDeliverMerchant> list = JsonUtils.toList(object.optString("list"),
                                                                      TerminalDeliverMerchant[].class);

                // A non-append load with rows replaces merchants and builds a new adapter with
                // fresh listeners. With no rows it only hides the list, leaving any earlier
                // adapter in place but not visible.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        merchants = list;

                        adapter = new DeliverMerchantAdapter(TerminalDeliverMerchantListActivity.this,
                                                             merchants);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);

                        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick (View view,
                                                     int position) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bussineId", businessId);
                                // Click positions arrive one above the list index, so position 1
                                // opens merchants.get(0). The same offset applies to onDeliver.
                                bundle.putString("merchantId", merchants.get(position - 1).getId());

                                Intent intent = new Intent(TerminalDeliverMerchantListActivity.this,
                                                           TerminalDeliverDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });

                        adapter.setOnDeliverClickListener(new DeliverMerchantAdapter.OnDeliverClickListener() {
                            @Override
                            public void onDeliver (int position) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bussineId", businessId);
                                bundle.putString("bizName", bizName);
                                bundle.putString("merchantId", merchants.get(position - 1).getId());

                                Intent intent = new Intent(TerminalDeliverMerchantListActivity.this,
                                                           TerminalDeliverActivity.class);
                                intent.putExtras(bundle);
                                // Request 301: a RESULT_OK return from the delivery screen reloads
                                // the list from page 1.
                                startActivityForResult(intent, 301);
                            }
                        });

                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // Rows from a later page are added to the list the adapter already holds. An
                    // empty page sets no-more, which stops further load-more calls.
                    if (!StringUtils.isEmpty(list)) {
                        merchants.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Same rollback as for a failed result, so retrying load more requests the same
                // page again.
                if (isLoadMore) {
                    pageNum--;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    private void showFilterPopup () {
        // The popup and its three option listeners are built once and then reused. Each option
        // routes back through onClick to filterByState.
        if (filterPopup == null) {
            View popupView = getLayoutInflater().inflate(R.layout.view_pop_terminal_deliver_merchant_list_filter,
                                                         null);

            TextView filterAllText = popupView.findViewById(R.id.txt_filter_all);
            TextView filterHasText = popupView.findViewById(R.id.txt_filter_has);
            TextView filterNotText = popupView.findViewById(R.id.txt_filter_not);

            filterAllText.setOnClickListener(this);
            filterHasText.setOnClickListener(this);
            filterNotText.setOnClickListener(this);

            filterPopup = DialogFactory.createPopupWindow(this, popupView, 0, 0, 0);
            filterPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss () {
                    filterImage.setBackgroundResource(R.drawable.fl_ar_down);
                    // Any dismissal, whether by picking an option or touching outside, restores
                    // the arrow icon and full window alpha. getParent is used when this activity
                    // is hosted inside another.
                    NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : TerminalDeliverMerchantListActivity.this,
                                                    1.0f);
                }
            });

        }
        filterImage.setBackgroundResource(R.drawable.fl_ar_up);
        filterPopup.showAsDropDown(filterLayout);
        // The window is dimmed to 0.9 alpha while the popup is open.
        NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : this, 0.9f);
    }

    /**
     * filterPopup must already exist, so this only works after showFilterPopup. It maps -1 to no
     * state, 0 to "0" and 1 to "1"; for example, picking the delivered option sends state=1. Any
     * other value changes nothing but still dismisses and reloads. The reload always starts from
     * page 1 and keeps the current phone filter.
     */
    private void filterByState (int state) {
        // 关闭弹窗
        filterPopup.dismiss();

        // 筛选
        switch (state) {
            case -1:
                filterText.setText("全部");
                stateFilter = "";
                break;

            case 0:
                filterText.setText("待发货");
                stateFilter = "0";
                break;

            case 1:
                filterText.setText("已发货");
                stateFilter = "1";
                break;
        }

        loadMerchants(false, false);
    }

    @Override
    public void onActivityResult (int requestCode,
                                  int resultCode,
                                  Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 301: // 重新加载商户列表
                if (resultCode == RESULT_OK) {
                    loadData();
                }
                break;

            case 302: // 手机号码过滤
                if (resultCode == RESULT_OK) {
                    // The returned phone replaces the previous search while the state filter stays
                    // in effect. data is read without a null check, so a RESULT_OK return must
                    // include an intent.
                    phoneFilter = data.getStringExtra("phone");
                    loadMerchants(false, false);
                }
                break;
        }
    }
}
