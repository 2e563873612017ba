/*
 * Shows one category of point-exchange items as a paged list and opens a detail screen for a
 * tapped item. The category comes from the exchangeType argument: newInstance stores it, onCreate
 * reads it, and initViews picks the layout manager from it. Every load path (first load, retry,
 * pull-to-refresh, load-more) goes through requestList, which keeps pageNum and thingsList in step
 * with the server pages. updateAdapter then either builds the adapter for the current type or only
 * notifies it after items are appended. A successful exchange in the detail screen closes the
 * hosting activity.
 */
package com.renvovik.hui313.view.home.point;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeThings;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.PointExchangeGoodsAdapter;
import com.renvovik.hui313.view.adapter.PointExchangeMoneyAdapter;
import com.renvovik.hui313.view.adapter.PointExchangeVipCardAdapter;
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
 * @category 积分兑换列表
 */
public class PointExchangeListFragment extends BaseFragment implements View.OnClickListener
{
	private LinearLayout loadingLayout, loadingRetryLayout;
	
	private XRecyclerViewGif recyclerView;
	
	/**
	 * 1-based page index: reset to 1 for first load, retry and refresh, advanced before each
	 * load-more, and stepped back when that page fails.
	 */
	private int pageNum = 1;
	
	//兑换类型
	private int	exchangeType;
	
	//是否是推广员
	private boolean isPromoter;
	
	/**
	 * Backing list shared with whichever adapter is current; load-more appends to it in place, so
	 * the adapter shows new rows after a notify.
	 */
	private List<PointExchangeThings> thingsList;
	
	private PointExchangeGoodsAdapter goodsAdapter;
	
	private PointExchangeMoneyAdapter moneyAdapter;
	
	private PointExchangeVipCardAdapter vipCardAdapter;
	
	
	/**
	 * Arguments go into a Bundle so the framework can recreate the fragment with the same type and
	 * promoter flag.
	 */
	public static PointExchangeListFragment newInstance(int exchangeType, boolean isPromoter)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("exchangeType", exchangeType);
		bundle.putBoolean("isPromoter", isPromoter);
		
		PointExchangeListFragment fragment = new PointExchangeListFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// getInt returns 0 when the key is absent, which selects the grid and goods-adapter path.
		exchangeType = getArguments().getInt("exchangeType");
		
		isPromoter = getArguments().getBoolean("isPromoter", false);
	}
	
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_point_exchange_list;
	}
	
	
	@Override
	protected void initViews(View view)
	{
		loadingLayout = (LinearLayout) view.findViewById(R.id.lLayout_loading);
		
		loadingRetryLayout = (LinearLayout) view.findViewById(R.id.lLayout_loading_retry);
		
		recyclerView = (XRecyclerViewGif) view.findViewById(R.id.recyclerview);
		
		// Type 0 gets a two-column grid; every other type gets a single vertical list.
		if (exchangeType == 0)
		{
			recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
		} else
		{
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		}
	}
	
	
	@Override
	protected void initListeners()
	{
		loadingRetryLayout.setOnClickListener(this);
		
		recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener()
		{
			@Override
			public void onRefresh()
			{//Refresh
				// The reload starts one second after the pull gesture, posted through a Handler.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						requestList(true, false);
					}
				}, 1000);
			}
			
			@Override
			public void onLoadMore()
			{//Load more
				requestList(false, true);
			}
		});
	}
	
	
	@Override
	protected void initAfterActivityCreated()
	{
		requestList(false, false);
	}
	
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.lLayout_loading_retry:
			{
				requestList(false, false);
				break;
			}
		}
	}
	
	
	private void requestList(boolean isRefresh, boolean isLoadMore)
	{
		// Without a network both recycler indicators are stopped, so a pending pull or load-more
		// spinner does not keep running, and pageNum is left untouched.
		if (!NetworkUtils.isNetworkAvailable(getActivity()))
		{
			ToastUtils.show(getActivity(), "无网络连接");
			loadingLayout.setVisibility(View.GONE);
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
			return;
		}
		
		if (isLoadMore)
		{
			pageNum++;
		} else
		{
			pageNum = 1;
			// Starting again from page 1 clears any earlier no-more state so load-more can fire
			// again.
			recyclerView.setNoMore(false);
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("pageNum", String.valueOf(pageNum));
		map.put("pageSize", String.valueOf(50));
		map.put("goodsType", String.valueOf(exchangeType));
		
		HttpUtils.request(getActivity(),
			"积分兑换东西列表",
			"https://api.example/merchant/app/integral/goods/list",
			map,
			new StringCallback()
			{
				@Override
				public void onStart(Request<String, ? extends Request> request)
				{
					// The full-screen loading layout is shown only for first load and retry;
					// refresh and load-more rely on the recycler's own indicators.
					if (!isLoadMore && !isRefresh)
					{
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
				
				@Override
				public void onSuccess(Response<String> response)
				{
					loadingLayout.setVisibility(View.GONE);
					recyclerView.refreshComplete();
					recyclerView.loadMoreComplete();
					
					String body = response.body();
					LogUtils.debug("积分兑换东西列表返回结果：" + body);
					ResultInfo info = HttpUtils.parseResult(getActivity(), body, false);
					// On a failed result a load-more rolls pageNum back, so if page 3 fails,
					// pageNum returns to 2 and the next load-more asks for page 3 again.
					if (!info.isOK())
					{
						if (isLoadMore)
						{
							pageNum--;
						}
						return;
					}
					
					JSONObject object = JsonUtils.toJsonObject(info.getData());
					if (object == null)
					{
						return;
					}
					
					List<PointExchangeThings> list = JsonUtils.toList(object.optString("list"), PointExchangeThings[].class);
					
					// First load or refresh: a non-empty page replaces thingsList and rebuilds the
					// adapter; an empty page hides the list.
					if (!isLoadMore)
					{
						if (!StringUtils.isEmpty(list))
						{
							thingsList = list;
							updateAdapter(false);
							
							recyclerView.setVisibility(View.VISIBLE);
						} else
						{
							recyclerView.setVisibility(View.GONE);
						}
					} else
					{
						// Load-more: items are appended and the adapter is only notified; an empty
						// page marks the end, so no further load-more fires.
						if (!StringUtils.isEmpty(list))
						{
							thingsList.addAll(list);
							updateAdapter(true);
						} else
						{
							recyclerView.setNoMore(true);
						}
					}
				}
				
				@Override
				public void onError(Response<String> response)
				{
					if (isLoadMore)
					{
						pageNum--;
					}
					loadingLayout.setVisibility(View.GONE);
					recyclerView.refreshComplete();
					recyclerView.loadMoreComplete();
				}
			});
	}
	
	
	/**
	 * With notifyOnly true, this expects the adapter for exchangeType to have been built by an
	 * earlier call with false. Types other than 0, 1 and 2 match no case, so no adapter is set.
	 */
	private void updateAdapter(boolean notifyOnly)
	{
		switch (exchangeType)
		{
			case 0:
			{
				if (notifyOnly)
				{
					goodsAdapter.notifyDataSetChanged();
				} else
				{
					goodsAdapter = new PointExchangeGoodsAdapter(getActivity(), thingsList, isPromoter);
					recyclerView.setAdapter(goodsAdapter);
					goodsAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener()
					{
						@Override
						public void onItemClick(View view, int position)
						{
							// The reported position is taken as one past the list index, so
							// position 1 opens thingsList item 0.
							navigateToDetail(thingsList.get(position - 1).getId());
						}
					});
				}
				break;
			}
			case 1:
			{
				if (notifyOnly)
				{
					moneyAdapter.notifyDataSetChanged();
				} else
				{
					moneyAdapter = new PointExchangeMoneyAdapter(getActivity(), thingsList);
					recyclerView.setAdapter(moneyAdapter);
					moneyAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener()
					{
						@Override
						public void onItemClick(View view, int position)
						{
							navigateToDetail(thingsList.get(position - 1).getId());
						}
					});
				}
				break;
			}
			case 2:
			{
				if (notifyOnly)
				{
					vipCardAdapter.notifyDataSetChanged();
				} else
				{
					vipCardAdapter = new PointExchangeVipCardAdapter(getActivity(), thingsList);
					recyclerView.setAdapter(vipCardAdapter);
					vipCardAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener()
					{
						@Override
						public void onItemClick(View view, int position)
						{
							navigateToDetail(thingsList.get(position - 1).getId());
						}
					});
				}
				break;
			}
		}
	}
	
	
	private void navigateToDetail(String thingsId)
	{
		Intent intent = new Intent(getActivity(), PointExchangeDetailActivity.class);
		intent.putExtra("thingsId", thingsId);
		// Request code 301 ties the returned result to the check in onActivityResult.
		startActivityForResult(intent, 301);
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == 301)
		{
			// Only RESULT_OK finishes the host activity; a cancel or any other result leaves this
			// list open.
			if (resultCode == Activity.RESULT_OK)
			{
				LogUtils.info("从兑换详情页面返回，兑换成功后返回");
				
				//关闭该页面
				getActivity().finish();
			}
		}
	}
}
