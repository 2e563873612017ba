/*
 * Shows the promoter's merchants as a paged list that can be filtered by opening state, refreshed
 * by pulling down and extended by pulling up. Every load goes through loadMerchants. Its two flags
 * decide whether pageNum restarts at 1 or advances by one, and whether the response replaces
 * merchantList with a new MerchantAdapter or is appended to it. pageNum and filterState persist
 * across calls, and the first load also reports the new-merchant count as read.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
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
import com.renvovik.hui313.entity.Merchant;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.MerchantAdapter;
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

/**
 * 商户列表Activity
 */
public class MerchantListActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 各组件
     */
    private LinearLayout loadingLayout;
    private LinearLayout loadingRetryLayout;
    private LinearLayout filterLayout;
    private ImageView filterIcon;
    private TextView filterText;
    private XRecyclerViewGif merchantRecyclerView;

    /**
     * 筛选状态pw
     */
    private PopupWindow filterPopupWindow;

    /**
     * 页数和筛选状态
     */
    private int pageNum = 1;
    /**
     * Empty means no state filter, and the "state" parameter is then left out of the request.
     * Otherwise it holds "0" or "1" as set by filterByState.
     */
    private String filterState = "";

    /**
     * 商户列表和商户适配器
     */
    private List<Merchant> merchantList;
    /**
     * Both are replaced on every non-load-more response that has rows. A load-more response
     * appends to merchantList and then notifies merchantAdapter, which was built from that same
     * list object.
     */
    private MerchantAdapter merchantAdapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_merchant_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        // 标题
        setTitleBar("商户列表", true);

        // 初始化各组件
        loadingLayout = findViewById(R.id.lLayout_loading);
        loadingRetryLayout = findViewById(R.id.lLayout_loading_retry);
        filterLayout = findViewById(R.id.lLayout_filter);
        filterIcon = findViewById(R.id.img_filter);
        filterText = findViewById(R.id.txt_filter);
        merchantRecyclerView = findViewById(R.id.recyclerview);

        // RecyclerView设置
        merchantRecyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        loadingRetryLayout.setOnClickListener(this);
        filterLayout.setOnClickListener(this);

        // RecyclerView设置下拉刷新和加载更多监听器
        merchantRecyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {

            // 下拉刷新
            @Override
            public void onRefresh() {
                // The refresh request is delayed by one second on a Handler bound to the calling
                // thread's looper. loadMerchants(true, false) then restarts from page 1 without
                // the full-screen loading overlay.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadMerchants(true, false);
                    }
                }, 1 * 1000);
            }

            // 上拉加载更多
            @Override
            public void onLoadMore() {
                loadMerchants(false, true);
            }

        });
    }

    /**
     * The count-clearing request and the first-page request are sent one after the other without
     * waiting on each other.
     */
    @Override
    protected void loadData() {
        // 清除新增商户数量
        clearNewMerchantCount();

        // 加载商户列表数据
        loadMerchants(false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_loading_retry:
                // 点击重试
                loadMerchants(false, false);
                break;

            case R.id.lLayout_filter:
                // 点击筛选
                showFilterPopup();
                break;

            // The three filter ids belong to views inside the filter popup, which get this
            // listener in showFilterPopup; -1 stands for all states.
            case R.id.txt_filter_all:
                // 点击筛选按状态全部
                filterByState(-1);
                break;

            case R.id.txt_filter_no:
                // 点击筛选按状态未开通
                filterByState(0);
                break;

            case R.id.txt_filter_yes:
                // 点击筛选按状态已开通
                filterByState(1);
                break;

            default:
                break;
        }
    }

    /**
     * 清除新增商户数量
     */
    private void clearNewMerchantCount() {
        // A GET with no parameters whose reply is only logged; its result does not affect the
        // list.
        HttpUtils.get(this, "清除新增商户数量", "https://app.service.example/merchant/app/personal/app/new/merchant/read", null, new StringCallback() {

            @Override
            public void onSuccess(Response<String> res) {
                String json = res.body();
                LogUtils.debug("清除新增商户数量返回结果：" + json);
            }

        });
    }

    /**
     * 加载商户列表数据
     *
     * @param isRefreshing 是否下拉刷新
     * @param isLoadingMore 是否上拉加载更多
     */
    private void loadMerchants(boolean isRefreshing, boolean isLoadingMore) {
        // 没网则直接提示
        if (!NetworkUtils.isNetworkAvailable(this)) {
            // Without a network the method returns before pageNum changes and stops both the
            // refresh and the load-more indicators.
            ToastUtils.show(this, "无网络连接");

            if (loadingLayout.getVisibility() != View.GONE) {
                loadingLayout.setVisibility(View.GONE);
            }

            merchantRecyclerView.refreshComplete();
            merchantRecyclerView.loadMoreComplete();

            return;
        }

        // 保证上拉加载更多的下一页数据
        if (isLoadingMore) {
            // Load more advances the page before the request, and the failure paths undo it. For
            // example, after page 3 is shown a load more requests page 4; if that fails, pageNum
            // goes back to 3, so the next attempt asks for page 4 again. Any other load restarts
            // at page 1 and clears the no-more flag.
            pageNum++;
        } else {
            // 初始化页数
            pageNum = 1;

            // 允许上拉加载更多
            merchantRecyclerView.setNoMore(false);
        }

        // 请求参数
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(pageNum)); // 当前分页
        map.put("pageSize", String.valueOf(50)); // 每页显示条数
        if (!StringUtils.isEmpty(filterState)) {
            map.put("state", filterState); // 是否开通(0：未开通 1  已开通)
        }

        HttpUtils.post(this, "商户列表", "https://app.service.example/merchant/app/spreader/member/list2", map, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The full-screen overlay is shown only for first loads, retries and filter
                // changes, not for pull-to-refresh or load more.
                if (!isLoadingMore && !isRefreshing) {
                    // 不是上拉加载 并且不是下拉刷新 才显示加载中
                    if (loadingLayout.getVisibility() != View.VISIBLE) {
                        loadingLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onSuccess(Response<String> res) {
                // 隐藏加载中并结束刷新和加载更多
                loadingLayout.setVisibility(View.GONE);
                merchantRecyclerView.refreshComplete();
                merchantRecyclerView.loadMoreComplete();

                String json = res.body();
                LogUtils.debug("商户列表返回结果：" + json);

                ResultInfo resultInfo = HttpUtils.parseResult(MerchantListActivity.this, json, false);
                // A failed result undoes the page advance of a load more, so the same page is
                // requested next time; other loads keep page 1.
                if (!resultInfo.isOK()) {
                    if (isLoadingMore) {
                        pageNum--;
                    }
                    return;
                }

                JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                // A missing data object ends the callback with the list left as it was.
                if (data == null) {
                    return;
                }

                /**
                 * 当前页商户列表数据（分页）
                 */
                List<Merchant> currPageList = JsonUtils.toList(data.optString("list"), Merchant[].class);
                // A non-load-more response replaces the whole list. With rows it builds a new
                // adapter and shows the RecyclerView; with no rows it hides the RecyclerView.
                if (!isLoadingMore) {
                    if (!StringUtils.isEmpty(currPageList)) {
                        merchantList = currPageList;
                        merchantAdapter = new MerchantAdapter(MerchantListActivity.this, merchantList);
                        // 设置商户适配器点击事件
                        merchantAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {

                            @Override
                            public void onItemClick(View v, int position) {
                                // 去商户详情Activity
                                Intent intent = new Intent(MerchantListActivity.this, MerchantDetailActivity.class);
                                // The clicked position is one higher than the list index, so
                                // position 1 opens the merchant at merchantList index 0.
                                intent.putExtra("accountNo", merchantList.get(position - 1).getAccountNo());
                                startActivity(intent);
                            }

                        });
                        merchantRecyclerView.setAdapter(merchantAdapter);

                        if (merchantRecyclerView.getVisibility() != View.VISIBLE) {
                            merchantRecyclerView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        if (merchantRecyclerView.getVisibility() != View.GONE) {
                            merchantRecyclerView.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // An empty load-more page marks the end with setNoMore(true). pageNum stays at
                    // the empty page's number until a later non-load-more call resets it to 1.
                    if (!StringUtils.isEmpty(currPageList)) {
                        merchantList.addAll(currPageList);
                        merchantAdapter.notifyDataSetChanged();
                    } else {
                        // 不再加载更多
                        merchantRecyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> res) {
                // A transport failure undoes the page advance in the same way as a failed result,
                // then stops every loading indicator.
                if (isLoadingMore) {
                    pageNum--;
                }

                // 隐藏加载中并结束刷新和加载更多
                loadingLayout.setVisibility(View.GONE);
                merchantRecyclerView.refreshComplete();
                merchantRecyclerView.loadMoreComplete();
            }

        });
    }

    /**
     * 显示筛选状态pw
     */
    private void showFilterPopup() {
        // The popup and its three option listeners are created only on first use and reused on
        // later taps.
        if (filterPopupWindow == null) {
            View popupView = this.getLayoutInflater().inflate(R.layout.view_pop_merchant_list_filter, null);
            TextView allFilterText = popupView.findViewById(R.id.txt_filter_all);
            TextView noFilterText = popupView.findViewById(R.id.txt_filter_no);
            TextView yesFilterText = popupView.findViewById(R.id.txt_filter_yes);
            allFilterText.setOnClickListener(this);
            noFilterText.setOnClickListener(this);
            yesFilterText.setOnClickListener(this);
            filterPopupWindow = DialogFactory.createPopupWindow(this, popupView, 0, 0, 0);

            // 消失监听
            filterPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    filterIcon.setBackgroundResource(R.drawable.fl_ar_down);
                    // getParent() is non-null only when this activity is embedded in another
                    // activity, in which case that parent is passed instead of this one.
                    NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : MerchantListActivity.this, 1f);
                }

            });
        }

        filterIcon.setBackgroundResource(R.drawable.fl_ar_up);
        filterPopupWindow.showAsDropDown(filterLayout);
        NetworkUtils.setBackgroundAlpha(getParent() != null ? getParent() : this, 0.9f);
    }

    /**
     * 根据状态筛选
     *
     * @param state 状态
     */
    private void filterByState(int state) {
        // filterPopupWindow is non-null here because the option views that call this method exist
        // only inside that popup.
        filterPopupWindow.dismiss();

        // Each handled case overwrites this default: -1 gives "" so no state parameter is sent, 0
        // gives "0" and 1 gives "1".
        filterState = String.valueOf(state);
        switch (state) {
            case -1:
                filterText.setText("全部");
                filterState = "";
                break;

            case 0:
                filterText.setText("未开通");
                filterState = "0";
                break;

            case 1:
                filterText.setText("已开通");
                filterState = "1";
                break;

            // Any other value keeps String.valueOf(state) as the filter and leaves the label
            // unchanged.
            default:
                break;
        }

        // 重新加载商户列表
        loadMerchants(false, false);
    }

}
