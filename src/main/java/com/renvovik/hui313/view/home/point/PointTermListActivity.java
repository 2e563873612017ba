/*
 * Shows the user's point history as a paged list, filtered by month and by an optional
 * transaction-type code. initData seeds the month from the current time and loadData makes the
 * first request. Retry, pull-to-refresh, load-more and picking a month or a type all go through
 * requestList, which reads the shared month and typeFilter fields. The date picker and the type
 * popup are built on first use and reused after that. Each selection updates its label and field
 * and reloads from page 1.
 */
package com.renvovik.hui313.view.home.point;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bigkoo.pickerview.TimePickerView;
import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointTerm;
import com.renvovik.hui313.entity.PointTermTypeFilter;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.PointTermAdapter;
import com.renvovik.hui313.view.adapter.PointTermTypeFilterAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.FilterPopupWindow;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @category 积分明细列表
 */
public class PointTermListActivity extends BaseActivity implements View.OnClickListener
{
	
	
	private LinearLayout loadingLayout, loadingRetryLayout;
	
	private XRecyclerViewGif recyclerView;
	
	private PointTermAdapter adapter;
	
	private List<PointTerm> pointTerms;
	
	/**
	 * 1-based page index: reset to 1 on any fresh load, advanced before load-more, and stepped
	 * back when that page fails.
	 */
	private int pageNum = 1;
	
	private TimePickerView datePicker;
	
	private FilterPopupWindow typeFilterPopup;
	
	private LinearLayout	dateFilterLayout,
							typeFilterLayout;
	
	private TextView	dateText,
						typeText;
	
	private ImageView coverImage;
	private View filterLine;
	
	/**
	 * Both filters start empty; requestList leaves out any parameter whose value is empty, so an
	 * empty typeFilter means no type restriction.
	 */
	private String	month		= "",
					typeFilter	= "";
	
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_point_detail_list;
	}
	
	
	@Override
	protected void initView()
	{
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
			                  ContextCompat.getColor(this, R.color.white),
			                  true);
		
		setTitleBar("积分明细", true);
		
		loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
		loadingRetryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
		dateFilterLayout = (LinearLayout) findViewById(R.id.lLayout_filter_date);
		typeFilterLayout = (LinearLayout) findViewById(R.id.lLayout_filter_type);
		dateText = (TextView) findViewById(R.id.txt_filter_date);
		typeText = (TextView) findViewById(R.id.txt_filter_type);
		coverImage = (ImageView) findViewById(R.id.img_cover);
		filterLine = findViewById(R.id.view_filter_line);
		recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
		
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
	}
	
	
	@Override
	protected void initListeners()
	{
		loadingRetryLayout.setOnClickListener(this);
		dateFilterLayout.setOnClickListener(this);
		typeFilterLayout.setOnClickListener(this);
		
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
	protected void initData()
	{
		// Seeds month and the date label with the current month; requestList sends month whenever
		// it is non-empty.
		updateDate(System.currentTimeMillis());
	}
	
	
	@Override
	protected void loadData()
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
			case R.id.lLayout_filter_date:
			{
				showDatePicker();
				break;
			}
			case R.id.lLayout_filter_type:
			{
				showTypeFilter();
				break;
			}
		}
	}
	
	
	private void requestList(boolean isRefresh, boolean isLoadMore)
	{
		// Without a network both recycler indicators are stopped so no spinner keeps running, and
		// pageNum is left unchanged.
		if (!NetworkUtils.isNetworkAvailable(this))
		{
			ToastUtils.show(this, "无网络连接");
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
			// A fresh first page clears any earlier no-more state so load-more can fire again.
			recyclerView.setNoMore(false);
		}
		
		Map<String, String> map = new HashMap<>();
		map.put("pageNum", String.valueOf(pageNum));
		map.put("pageSize", String.valueOf(50));
		// The month filter goes out as the compact year-month string built by updateDate.
		if (!StringUtils.isEmpty(month))
		{
			map.put("month", month);
		}
		if (!StringUtils.isEmpty(typeFilter))
		{
			// typeFilter is sent as the raw code string of the chosen filter entry.
			map.put("typeList", typeFilter);
		}
		
		HttpUtils.request(this,
			"积分明细列表",
			"https://api.example/merchant/app/integral/detail/list",
			map,
			new StringCallback()
			{
				@Override
				public void onStart(Request<String, ? extends Request> request)
				{
					// The full-screen loading layout appears only for first load, retry and filter
					// changes; refresh and load-more rely on the recycler's indicators.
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
					LogUtils.debug("积分明细列表返回结果：" + body);
					ResultInfo info = HttpUtils.parseResult(PointTermListActivity.this, body, false);
					// A failed load-more rolls pageNum back, so the next load-more asks for the
					// same page again.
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
					
					List<PointTerm> list = JsonUtils.toList(object.optString("list"), PointTerm[].class);
					
					// Every fresh load builds a new adapter over the new list; an empty first page
					// hides the recycler rather than showing an empty list.
					if (!isLoadMore)
					{
						if (!StringUtils.isEmpty(list))
						{
							pointTerms = list;
							adapter = new PointTermAdapter(PointTermListActivity.this, pointTerms);
							recyclerView.setAdapter(adapter);
							recyclerView.setVisibility(View.VISIBLE);
						} else
						{
							recyclerView.setVisibility(View.GONE);
						}
					} else
					{
						// Appended items reuse the existing adapter; an empty page sets no-more so
						// paging stops.
						if (!StringUtils.isEmpty(list))
						{
							pointTerms.addAll(list);
							adapter.notifyDataSetChanged();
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
	 * Both strings come from the same timestamp: month is the API form, with year and month digits
	 * and no separator, while the label puts a dot between them.
	 */
	private void updateDate(Long time)
	{
		month = DateUtils.format(time, "yyyyMM");
		dateText.setText(DateUtils.format(time, "yyyy.MM"));
		
	}
	
	
	/**
	 * 显示日期选择器
	 */
	private void showDatePicker()
	{
		// The picker is built once and reused, so it keeps its previous selection between
		// openings.
		if (datePicker == null)
		{
			// The type array shows only the first two columns, year and month, labelled with the
			// two non-empty label strings, so the picked date only matters to the month.
			datePicker = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener()
			{
				@Override
				public void onTimeSelect(Date date, View v)
				{
					// Picking a month updates the field and label first, so the reload that
					// follows from page 1 already carries the new filter.
					updateDate(date.getTime());
					requestList(false, false);
				}
			})
				.setSubCalSize(16)
				.setTitleSize(16)
				.setContentSize(20)
				.setTitleText("选择日期")
				.setSubmitColor(ContextCompat.getColor(this, R.color.common_theme_blue))
				.setCancelColor(ContextCompat.getColor(this, R.color.white))
				.setTitleBgColor(ContextCompat.getColor(this, R.color.white))
				.setType(new boolean[]{
					true,
					true,
					false,
					false,
					false,
					false
				})
				.setLabel("年", "月", "", "", "", "")
				.isCenterLabel(false)
				.build();
		}
		datePicker.show();
	}
	
	
	/**
	 * 显示交易类型过滤框
	 */
	private void showTypeFilter()
	{
		// The popup is built once; filterList and filterAdapter live on in the item listener, so
		// the selected entry persists between openings.
		if (typeFilterPopup == null)
		{
			View contentView = getLayoutInflater().inflate(R.layout
				                                               .view_pop_point_term_type_list_filter,
				null);
			typeFilterPopup = new FilterPopupWindow(this, contentView);
			// coverImage is handed to the popup as its animated view.
			typeFilterPopup.setAnimatedView(coverImage);
			
			RecyclerView filterRecyclerView = (RecyclerView) contentView.findViewById(R.id
				.recyclerview_filter);
			// Filter options are laid out four per row.
			filterRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
			
			final List<PointTermTypeFilter> filterList = new ArrayList<>();
			// The first entry has an empty type and starts selected, which matches typeFilter's
			// initial empty value.
			filterList.add(new PointTermTypeFilter("", "全部", true));
			filterList.add(new PointTermTypeFilter("[31,32]", "扣减", false));
			filterList.add(new PointTermTypeFilter("[11,13]", "兑换", false));
			filterList.add(new PointTermTypeFilter("[12,24]", "抽奖", false));
			filterList.add(new PointTermTypeFilter("[21,22]", "推广员", false));
			filterList.add(new PointTermTypeFilter("[23]", "交易累计", false));
			
			final PointTermTypeFilterAdapter filterAdapter = new PointTermTypeFilterAdapter(this,
				filterList);
			filterRecyclerView.setAdapter(filterAdapter);
			filterAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener()
			{
				@Override
				public void onItemClick(View view, int position)
				{
					// The popup closes before the selection is applied; the chosen entry's code
					// then becomes typeFilter.
					typeFilterPopup.dismiss();
					filterAdapter.selectItem(position);
					
					PointTermTypeFilter type = filterList.get(position);
					typeFilter = type.getType();
					String name = type.getName();
					// The all-types entry resets the label to the generic filter text; any other
					// entry shows its own name.
					if ("全部".equals(name))
					{
						typeText.setText("筛选");
					} else
					{
						typeText.setText(name);
					}
					
					// The list reloads from page 1 with the new type and the current month.
					requestList(false, false);
				}
			});
		}
		// The popup drops down below the filter divider line.
		typeFilterPopup.showAsDropDown(filterLine);
	}
}
