/*
 * Shows a two-column, paged grid of invite-code entries for one category, whose id and name arrive
 * as fragment arguments. The first load, the retry button, pull-to-refresh and load-more all go
 * through loadInviteCodes. That method posts a page request with the category id and updates the
 * shared pageNum, inviteCodes and adapter from the reply. Non-load-more replies replace the list
 * and build a new adapter, while load-more replies append to the list and adapter that an earlier
 * reply created. Tapping an item opens InviteCodeShareActivity with the category name and the
 * chosen entry.
 */
package com.renvovik.hui313.view.home.invite;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteCode;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.InviteCodeAdapter;
import com.renvovik.hui313.view.base.BaseFragment;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class InviteCodeListFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private XRecyclerViewGif recyclerView;

    // 一级目录id
    private String classifyId;
    // 一级目录名称
    private String classifyName;
    // 列表
    private List<InviteCode> inviteCodes;
    // 适配器
    private InviteCodeAdapter adapter;
    // 页码
    private int pageNum = 1;

    /**
     * The bundle keys "classifyId" and "classifyName" must match the keys onCreate reads back.
     */
    public static InviteCodeListFragment newInstance(String classifyId, String classifyName) {
        Bundle bundle = new Bundle();
        bundle.putString("classifyId", classifyId);
        bundle.putString("classifyName", classifyName);
        InviteCodeListFragment fragment = new InviteCodeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // classifyId becomes the parentId of every list request, and classifyName is only
        // forwarded to the share screen.
        classifyId = getArguments().getString("classifyId");
        classifyName = getArguments().getString("classifyName");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_invite_code_list;
    }

    @Override
    protected void initViews(View view) {
        loadingLayout = view.findViewById(R.id.lLayout_loading);
        retryLayout = view.findViewById(R.id.lLayout_loading_retry);
        recyclerView = view.findViewById(R.id.recyclerview);
        // 布局管理器
        recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // 刷新列表
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs 1000 ms after the pull, then reloads from page 1 without showing
                        // the loading layout.
                        loadInviteCodes(true, false);
                    }
                }, 1000);
            }

            // Asks for the next page; loadInviteCodes advances pageNum and takes the step back if
            // the request fails.
            @Override
            public void onLoadMore() {
                // 加载更多
                loadInviteCodes(false, true);
            }
        });
    }

    /**
     * The first load is the only automatic one, and it shows the loading layout while the request
     * runs.
     */
    @Override
    protected void initAfterActivityCreated() {
        // 加载列表
        loadInviteCodes(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Retry repeats the first load: it resets to page 1 and shows the loading layout
            // again.
            case R.id.lLayout_loading_retry:  // 重试
                loadInviteCodes(false, false);
                break;
        }
    }

    /**
     * 加载邀请码列表
     */
    private void loadInviteCodes(final boolean isRefresh, final boolean isLoadMore) {
        // Without a network the call returns before pageNum changes, and it calls both
        // refreshComplete and loadMoreComplete so that whichever indicator started this call
        // stops.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {  // 没有网络
            ToastUtils.show(getActivity(), "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // Load-more moves to the next page, while any other load starts again at page 1 and clears
        // the no-more state that an empty load-more page set. For example, after pages 1 and 2 a
        // load-more asks for page 3, while a refresh asks for page 1.
        if (isLoadMore) {  // 加载更多
            pageNum += 1;
        } else {
            pageNum = 1;  // 初始化页码
            recyclerView.setNoMore(false);
        }

        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(pageNum));
        // Each page asks for up to 50 entries, and parentId limits the list to this fragment's
        // category.
        map.put("pageSize", String.valueOf(50));
        map.put("parentId", classifyId);
        HttpUtils.post(getActivity(), "邀请码列表",
                "https://service.example/merchant/app/public/invite/pic/list", map, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the first load and retry show the loading layout; refresh and load-more
                // leave it hidden.
                if (!isLoadMore && !isRefresh) {  // 首次加载时显示加载中
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Every successful response hides the loading layout and ends both indicators
                // before anything is parsed, so early returns below leave no spinner running.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String jsonStr = response.body();
                LogUtils.info("邀请码列表返回结果：" + jsonStr);
                // 转换结果信息
                ResultInfo resultInfo = HttpUtils
                        .parseResult(getActivity(), jsonStr, false);
                if (!resultInfo.isOK()) {
                    // A rejected load-more page is taken back so the next load-more asks for the
                    // same page again: pageNum 3 falls back to 2, and the next attempt sends 3
                    // again.
                    if (isLoadMore) {
                        pageNum -= 1;
                    }
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // 邀请码列表
                List<InviteCode> inviteCodeList = JsonUtils.toList(jsonObject.optString("list"), InviteCode[].class);
                // First load, retry and refresh replace the whole list and adapter; an empty reply
                // hides the grid instead of showing stale items.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(inviteCodeList)) {  // 邀请码列表不为空
                        inviteCodes = inviteCodeList;
                        adapter = new InviteCodeAdapter(getActivity(), inviteCodes);
                        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Intent intent = new Intent(getActivity(), InviteCodeShareActivity.class);
                                intent.putExtra("classifyName", classifyName);
                                // The entry is read at position minus one, so the positions the
                                // adapter reports run one ahead of indexes in inviteCodes. Because
                                // inviteCodes is read at click time, entries appended by later
                                // load-mores are reachable too.
                                intent.putExtra("inviteCode", (Serializable) inviteCodes.get(position - 1));
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {  // 加载更多
                    if (!StringUtils.isEmpty(inviteCodeList)) {  // 有更多数据
                        // Appends into the same list object the adapter was built with, then
                        // redraws.
                        inviteCodes.addAll(inviteCodeList);
                        adapter.notifyDataSetChanged();
                    } else {  // 没有更多数据了
                        // An empty page ends paging; setNoMore stays true until a non-load-more
                        // call resets it.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Uses the same page rollback as a rejected reply, then resets the layout and both
                // indicators the same way as on success.
                if (isLoadMore) {
                    pageNum -= 1;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }

        });
    }

}
