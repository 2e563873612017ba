/*
 * Shows a paged list of intention friends fetched over HTTP, with a description text above it. On
 * data load it fires three independent requests in order: one that clears the friend count, one
 * for the rule text shown in descText, and one for the first page of friends. Initial load, retry,
 * pull-to-refresh and load-more all go through loadFriends, with different flags. pageNum is the
 * shared cursor: every call that is not load-more resets it to 1, while load-more advances it and
 * rolls it back on failure. Tapping a row copies the friend's nickname and offers to open WeChat.
 */
package com.renvovik.hui313.view.home;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.IntentionFriend;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.IntentionFriendAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 描述：意向好友列表页面
 */
public class IntentionFriendListActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Page cursor sent as pageNum, starting at 1. Example: the initial load sends 1, and two
	 * load-mores send 2 then 3. If the third load fails, the cursor rolls back to 2, so the next
	 * attempt asks for 3 again.
	 */
	private int pageNum = 1;
	
	private LinearLayout loadingLayout;
	private LinearLayout retryLayout;
	private TextView descText;
	private XRecyclerViewGif recyclerView;
	
	/**
	 * The friends list and the adapter are created only by a first-page load that returns rows.
	 * Load-more appends to this same list.
	 */
	private List<IntentionFriend> friends;
	private IntentionFriendAdapter adapter;
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_intention_friend_list;
	}
	
	@Override
	protected void initView()
	{
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		
		setTitleBar("意向好友", true);
		
		loadingLayout = this.findViewById(R.id.lLayout_loading);
		retryLayout = this.findViewById(R.id.lLayout_loading_retry);
		
		descText = findViewById(R.id.txt_intention_friend_desc);
		recyclerView = this.findViewById(R.id.recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setFootViewText("加载中", "仅展示近两个月的信息");
	}
	
	@Override
	protected void initListeners()
	{
		retryLayout.setOnClickListener(this);
		
		recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener()
		{
			@Override
			public void onRefresh()
			{
				// The refresh request is posted one second later on a new Handler, so the refresh
				// indicator stays up at least that long before page one is requested.
				new Handler().postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						loadFriends(true, false);
					}
				}, 1000);
			}
			
			@Override
			public void onLoadMore()
			{
				loadFriends(false, true);
			}
		});
	}
	
	@Override
	protected void loadData()
	{
		// The requests do not wait for each other, and their callbacks can arrive in any order.
		// Only the friend list request touches the loading view.
		clearIntentionFriendCount();
		
		requestRule();
		
		loadFriends(false, false);
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			case R.id.lLayout_loading_retry://加载重试布局
				loadFriends(false, false);
				break;
		}
	}
	
	/**
	 * 清除意向好友数量
	 */
	private void clearIntentionFriendCount()
	{
		HttpUtils.get(this, "清除意向好友数量", "https://app.merchant-service.example/merchant/app/vip/invite/possible/read", null, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				String result = response.body();
				LogUtils.info("清除意向好友数量返回结果：" + result);
			}
		});
	}
	
	/**
	 * 意向好友说明
	 */
	private void requestRule()
	{
		Map<String, String> params = new HashMap<>();
		params.put("key", "merchant.invite.friend.rule");
		HttpUtils.post(this, "意向好友说明", "https://app.merchant-service.example/merchant/app/public/config/get", params, new StringCallback()
		{
			@Override
			public void onSuccess(Response<String> response)
			{
				String result = response.body();
				LogUtils.info("意向好友说明返回结果：" + result);
				
				// The description text stays as laid out when the result is not OK or the data
				// string is empty.
				ResultInfo resultInfo = HttpUtils.parseResult(IntentionFriendListActivity.this, result, false);
				if(!resultInfo.isOK())
					return;
				
				String desc = resultInfo.getData();
				if(!StringUtils.isEmpty(desc))
				{
					descText.setText(desc);
				}
			}
		});
	}
	
	/**
	 * 获取意向好友列表
	 *
	 * @param isRefresh 是否下拉刷新
	 * @param isLoadMore 是否加载更多
	 */
	private void loadFriends(boolean isRefresh, boolean isLoadMore)
	{
		// With no network, nothing is sent and pageNum is left unchanged. Both the refresh and
		// load-more indicators are stopped so the list does not stay spinning.
		if(!NetworkUtils.isNetworkAvailable(this))
		{
			ToastUtils.show(this, "无网络连接");
			
			loadingLayout.setVisibility(View.GONE);
			
			recyclerView.refreshComplete();
			recyclerView.loadMoreComplete();
			
			return;
		}
		
		if(isLoadMore)
		{
			pageNum++;
		}
		else
		{
			// Any first-page load (initial, retry or refresh) resets the cursor and clears the
			// no-more flag, so load-more works again after the end of the list was reached.
			pageNum = 1;
			recyclerView.setNoMore(false);
		}
		
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", String.valueOf(pageNum));
		// The page size is fixed at 50 rows per request.
		params.put("pageSize", String.valueOf(50));
		HttpUtils.post(this, "意向好友列表", "https://app.merchant-service.example/merchant/app/vip/invite/possible/list", params, new StringCallback()
		{
			@Override
			public void onStart(Request<String, ? extends Request> request)
			{
				// The loading view is shown only for the initial load and retry. Refresh and
				// load-more rely on the list's own indicators.
				if(!isLoadMore && !isRefresh)
					loadingLayout.setVisibility(View.VISIBLE);
			}
			
			@Override
			public void onSuccess(Response<String> response)
			{
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
				
				String result = response.body();
				LogUtils.info("意向好友列表返回结果：" + result);
				
				ResultInfo resultInfo = HttpUtils.parseResult(IntentionFriendListActivity.this, result, false);
				// On a non-OK result, a load-more undoes its increment so the same page is
				// requested next time.
				if(!resultInfo.isOK())
				{
					if(isLoadMore)
						pageNum--;
					return;
				}
				
				JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
				if(jsonObject == null)
					return;
				
				String list = jsonObject.optString("list");
				List<IntentionFriend> data = JsonUtils.toList(list, IntentionFriend[].class);
				// On the first-page path, a non-empty page replaces the list and builds a new
				// adapter and click listener. An empty page hides the list.
				if(!isLoadMore)
				{
					if(!StringUtils.isEmpty(data))
					{
						friends = data;
						
						adapter = new IntentionFriendAdapter(IntentionFriendListActivity.this, friends);
						recyclerView.setAdapter(adapter);
						recyclerView.setVisibility(View.VISIBLE);
						
						adapter.setOnItemClickListener(new OnRecyclerItemClickListener()
						{
							@Override
							public void onItemClick(View view, int position)
							{
								// The row index is position minus one. The nickname is copied
								// before the dialog opens, so it is on the clipboard whether or
								// not the user chooses to open WeChat.
								IntentionFriend entity = friends.get(position - 1);
								
								NetworkUtils.copyToClipboard(IntentionFriendListActivity.this, entity.getNickName());
								
								new AlertDialogBuilder(IntentionFriendListActivity.this).setMessage("已复制好友昵称，是否打开微信发送消息", true)
										.setPositiveButton("去发送", new View.OnClickListener()
										{
											@Override
											public void onClick(View v)
											{
												PhoneUtils2.openWeChat(IntentionFriendListActivity.this);
											}
										}).setNegativeButton("取消", null).show();
							}
						});
					}
					else
					{
						recyclerView.setVisibility(View.GONE);
					}
				}
				else
				{
					// On the load-more path, rows are appended to the existing list. An empty page
					// sets the no-more flag, which the next first-page load clears.
					if(!StringUtils.isEmpty(data))
					{
						friends.addAll(data);
						adapter.notifyDataSetChanged();
					}
					else
					{
						recyclerView.setNoMore(true);
					}
				}
			}
			
			@Override
			public void onError(Response<String> response)
			{
				// A network or server error gets the same rollback as a non-OK result, and every
				// indicator is stopped.
				if(isLoadMore)
					pageNum--;
				loadingLayout.setVisibility(View.GONE);
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}
		});
	}
}
