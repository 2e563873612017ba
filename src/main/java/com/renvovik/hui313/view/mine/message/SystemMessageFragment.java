package com.renvovik.hui313.view.mine.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Message;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.MessageAdapter;
import com.renvovik.hui313.view.base.BaseFragment;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <p>
 * 系统消息
 */
public class SystemMessageFragment extends BaseFragment implements View.OnClickListener {
    private LinearLayout loadingLayout, retryLayout;
    private XRecyclerViewGif recyclerView;

    private MessageAdapter adapter;
    private List<Message> messages;

    private int type;
    private int pageNum = 1;

    public static SystemMessageFragment newInstance(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        SystemMessageFragment fragment = new SystemMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("type");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initViews(View view) {
        loadingLayout = view.findViewById(R.id.lLayout_loading);
        retryLayout = view.findViewById(R.id.lLayout_loading_retry);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {

            @Override
            public void onRefresh() {
                //下拉刷新
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadMessages(true, false);
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                //加载更多
                loadMessages(false, true);
            }
        });
    }

    @Override
    protected void initAfterActivityCreated() {
        loadMessages(false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_loading_retry:
                loadMessages(false, false);
                break;
            default:
                break;
        }
    }

    /**
     * 加载消息列表
     *
     * @param isRefresh    是否是下拉刷新
     * @param isLoadMore   是否是加载更多
     */
    private void loadMessages(final boolean isRefresh, final boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable((Context) getActivity())) {
            ToastUtils.show(getActivity(), "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }
        Map<String, String> map = new HashMap<>();
        map.put("pageNum", String.valueOf(pageNum));
        map.put("pageSize", String.valueOf(50));
        map.put("type", String.valueOf(type));

        HttpUtils.request(getActivity(), "消息列表", "https://app.merchant.example/merchant/app/personal/msg/list", map, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                if (!isLoadMore && !isRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
                String data = response.body();
                LogUtils.debug("消息列表返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(getActivity(), data, false);
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }

                JSONObject json = JsonUtils.toJsonObject(resultInfo.getData());
                if (json == null) {
                    return;
                }

                List<Message> entities = JsonUtils.toList(json.optString("list"), Message[].class);

                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(entities)) {
                        messages = entities;
                        adapter = new MessageAdapter(getActivity(), messages);
                        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                            }
                        });

                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isEmpty(entities)) {
                        messages.addAll(entities);
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }

            }

            @Override
            public void onError(Response<String> response) {
                if (isLoadMore) {
                    pageNum--;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }
}
