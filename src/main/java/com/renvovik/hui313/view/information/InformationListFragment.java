/*
 * Shows one business-school category as a paged list of articles fetched by GET with pageNum, a
 * page size of 50 and the category key as type. loadInformation serves three modes: the first load
 * shows a full-screen loading layout, a pull-to-refresh reloads page 1 after a one-second delay,
 * and load-more fetches the next page. Results replace or extend informationList, the list the
 * adapter also reads. Tapping an article opens the web screen with request code 301, and returning
 * from it refreshes the list. The lifecycle order matters: initViews finds recyclerView before
 * initData builds the adapter, and the first request waits for initAfterActivityCreated.
 */
package com.renvovik.hui313.view.information;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Information;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.CommonWebActivity;
import com.renvovik.hui313.view.adapter.InformationAdapter;
import com.renvovik.hui313.view.base.BaseFragment;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 商学院
 */
public class InformationListFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout loadingLayout;    //加载布局
    private LinearLayout retryLayout;      //加载失败布局

    private XRecyclerViewGif recyclerView;
    private InformationAdapter adapter;
    /**
     * Shared with the adapter by reference, so it is changed in place and followed by
     * notifyDataSetChanged, never replaced.
     */
    private List<Information> informationList;

    /**
     * Category key read from the arguments and sent as the type query parameter on every page
     * request.
     */
    private String type;
    private String title;
    /**
     * One-based page counter. Load-more raises it before the request and lowers it again when the
     * request fails or returns a non-OK result.
     */
    private int pageNum = 1;

    /**
     * Both values travel in the arguments Bundle so that onCreate can read them back.
     */
    public static InformationListFragment newInstance(String type, String title) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        bundle.putString("title", title);
        InformationListFragment fragment = new InformationListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Assumes the arguments were set by newInstance; a fragment created any other way has none
        // to read.
        type = getArguments().getString("type");
        title = getArguments().getString("title");
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_common_list;
    }

    @Override
    protected void initViews(View view) {
        loadingLayout = (LinearLayout) view.findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) view.findViewById(R.id.lLayout_loading_retry);

        recyclerView = (XRecyclerViewGif) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    @Override
    protected void initListeners() {
        retryLayout.setOnClickListener(this);

        // Refresh waits 1000 ms before reloading, while load-more requests at once.
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                //刷新数据
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInformation(true, false);
                    }
                }, 1000);
            }

            @Override
            public void onLoadMore() {
                //加载更多
                loadInformation(false, true);
            }
        });
    }

    @Override
    protected void initData() {
        setupAdapter();
    }

    @Override
    protected void initAfterActivityCreated() {
        // Both flags are false, so this first request resets to page 1 and shows the loading
        // layout.
        loadInformation(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_loading_retry:
                // Retry behaves like the first load: page 1 plus the loading layout.
                loadInformation(false, false);
                break;
        }
    }

    private void setupAdapter() {
        informationList = new ArrayList<>();
        adapter = new InformationAdapter(getActivity(), informationList);
        recyclerView.setAdapter(adapter);

        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The click position is one ahead of the list index: position 1 maps to element 0.
                Information information = informationList.get(position - 1);
                // Items with neither a link nor content do nothing and are not counted as shared.
                if (StringUtils.isEmpty(information.getLink()) && StringUtils.isEmpty(information.getContent())) return;

                //商学院文章分享数增加
                UserSession.addArticleShareCount(getActivity(), information.getId(), 1);

                // Form type 2 uses the content itself as the URL. Any other type uses the link,
                // with the token added by buildUrlWithToken.
                String url = (information.getFormType() == 2 ? information.getContent() :
                        UserSession.buildUrlWithToken(getActivity(), information.getLink()));

                Bundle bundle = new Bundle();
                bundle.putString("title", information.getTitle());

                bundle.putString("url", url);
                bundle.putString("informationSharePic", information.getPicture());
                bundle.putString("informationShareId", information.getId());
                bundle.putInt("webForm", information.getFormType());
                Intent intent = new Intent(getActivity(), CommonWebActivity.class);
                intent.putExtras(bundle);
                // Request code 301 is matched in onActivityResult, which refreshes for any result
                // code.
                startActivityForResult(intent, 301);
            }
        });
    }

    //获取商学院列表
    private void loadInformation(final boolean refresh, final boolean loadMore) {
        final String tag = "商学院列表";
        //判断网络是否连接
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            ToastUtils.show(getActivity(), "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // Example: on page 2, load-more asks for 3, and a failure brings it back to 2. The first
        // load and refresh restart at 1 and clear the no-more flag so load-more works again.
        if (loadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }

        String url = "https://app.merchant-platform.example/merchant/app/public/school/list";

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        params.put("type", type);

        HttpUtils.get(getActivity(), tag, url, params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Only the first load covers the screen; refresh and load-more rely on the list's
                // own header and footer indicators.
                if (!loadMore && !refresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // The indicators are ended before parsing, so every path out of this callback
                // stops them.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();

                String result = response.body();
                LogUtils.debug(tag + "返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(getActivity(), result, false);
                if (!resultInfo.isOK()) {
                    if (loadMore) pageNum--;
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                // If the data is not a JSON object, the method returns and the list stays as it
                // was.
                if (jsonObject == null) return;

                List<Information> list = JsonUtils.toList(jsonObject.optString("list"), Information[].class);
                // A first page or refresh replaces the whole list; an empty result hides the list
                // entirely.
                if (!loadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        informationList.clear();
                        informationList.addAll(list);
                        adapter.notifyDataSetChanged();

                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isEmpty(list)) {
                        informationList.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty later page sets no-more, which stops further load-more until
                        // the next refresh or first load.
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // Undoes the page increment so the next load-more asks for the same page again.
                if (loadMore) pageNum--;
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();
                recyclerView.loadMoreComplete();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 301:
                // Uses refresh mode, so returning from an article reloads page 1 without the
                // full-screen loading layout.
                loadInformation(true, false);
                break;
            default:
                break;
        }
    }
}
