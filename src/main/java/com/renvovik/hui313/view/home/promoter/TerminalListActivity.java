/*
 * Shows one business's terminals in a paged list with pull-to-refresh, load-more, a
 * terminal-number search box and a popup filter on transfer and activation state. The business id
 * and name arrive as intent extras in initData, and loadData then fetches page one. Every load
 * goes through loadTerminals, which builds its query from pageNum and the three filter fields
 * activationState, transferState and terminalNo. The search box, the filter popup, the retry view
 * and the list gestures all set those fields and then call it. Tapping a terminal opens
 * TerminalDetailActivity with the business id, the business name and that terminal's number.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.Terminal;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.TerminalAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.FilterPopupWindow;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 终端列表
 */
public class TerminalListActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout loadingLayout, loadingRetryLayout, clearLayout;
    private XRecyclerViewGif recyclerView;
    private TerminalAdapter adapter;
    private TextView filterText;
    /**
     * Current page, counted from 1. Plain loads reset it to 1. Load-more raises it before the
     * request and lowers it again if the request fails or the result is not OK, so after page 2 a
     * failed load-more stays at 2 and the next swipe asks for page 3 again.
     */
    private int pageNum = 1;
    private String businessId, bizName;
    /**
     * Rows shown by the adapter. A first-page load replaces the list, load-more extends it, and
     * the item click listener reads it to find the tapped terminal.
     */
    private List<Terminal> terminals;
    private EditText searchEdit;
    /**
     * Query filters, where an empty string leaves the parameter out of the request. The two states
     * come from the filter popup's radio groups as "0" or "1", and terminalNo comes from the
     * search box.
     */
    private String activationState = "", transferState = "", terminalNo = "";
    private RadioGroup activateGroup, transferGroup;
    /**
     * Last confirmed popup choices: key 0 holds the transfer state and key 1 the activation state,
     * both starting empty. The OK button writes them, and the popup reads them back each time it
     * opens.
     */
    private SparseArray<String> filterValues;
    private FilterPopupWindow filterPopup;
    private ImageView coverImage;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        filterText = findViewById(R.id.txt_right);
        filterText.setText("筛选");
        clearLayout = findViewById(R.id.lLayout_del);
        loadingLayout = findViewById(R.id.lLayout_loading);
        loadingRetryLayout = findViewById(R.id.lLayout_loading_retry);
        searchEdit = findViewById(R.id.edit_search);
        coverImage = findViewById(R.id.img_cover);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        clearLayout.setOnClickListener(this);
        loadingRetryLayout.setOnClickListener(this);
        filterText.setOnClickListener(this);

        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads page one after a one-second delay. The refresh flag
                // keeps the full-screen loading layout hidden.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        loadTerminals(true, false);
                    }
                }, 1000);

            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; loadTerminals raises pageNum itself.
                loadTerminals(false, true);
            }
        });

        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // terminalNo follows every keystroke, so a refresh or load-more after typing uses
                // the typed text even before search is pressed.
                terminalNo = editable.toString();
                if (editable.length() > 0) {
                    clearLayout.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box, by hand or through the clear button, drops the
                    // terminal-number filter and reloads page one at once.
                    clearLayout.setVisibility(View.GONE);
                    NetworkUtils.hideKeyboard(TerminalListActivity.this, searchEdit);
                    terminalNo = "";
                    loadTerminals(false, false);
                    searchEdit.clearFocus();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Either the keyboard's search action or an Enter key event submits, and both
                // return true so the event is consumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    String key = searchEdit.getText().toString().trim();
                    // A blank or whitespace-only entry only shows a toast and keeps the current
                    // list.
                    if (StringUtils.isEmpty(key)) {
                        ToastUtils.show(TerminalListActivity.this, "请输入终端号");
                        return true;
                    }

                    NetworkUtils.hideKeyboard(TerminalListActivity.this, searchEdit);
                    terminalNo = key;
                    loadTerminals(false, false);
                    searchEdit.clearFocus();
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Both extras default to empty strings, and the key spelling must match what
        // TerminalManageActivity puts.
        businessId = bundle.getString("bussineId", "");
        bizName = bundle.getString("bizName", "");
        setTitleBar(bizName + "终端列表", true);
    }

    @Override
    protected void loadData() {
        loadTerminals(false, false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.lLayout_del:
                searchEdit.setText("");
                break;
            case R.id.lLayout_loading_retry:
                loadTerminals(false, false);
                break;
            case R.id.txt_right:
                NetworkUtils.hideKeyboard(this, view);
                showFilterPopup();
                break;
            // OK in the filter popup. The popup's listeners have already set the state fields, so
            // this stores the selection for the next opening and reloads page one with it.
            case R.id.txt_filter_ok:
                filterPopup.dismiss();
                saveFilterSelection();
                //获取筛选后的列表
                loadTerminals(false, false);
                break;
        }
    }

    /**
     * 加载列表
     */
    private void loadTerminals(final boolean isRefresh, final boolean isLoadMore) {
        // Without a network it stops both list indicators and returns before pageNum changes, so a
        // failed load-more does not skip a page.
        if (!NetworkUtils.isNetworkAvailable((Context) this)) {
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();//刷新成功
            recyclerView.loadMoreComplete();//加载成功
            ToastUtils.show(this, "无网络连接");
            return;
        }

        // Any load that isn't load-more starts again from page one and clears the no-more flag,
        // which an earlier empty page may have set.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }

        final Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        // Pages hold 50 rows. The business id is always sent, and the other filters only when they
        // are non-empty.
        params.put("pageSize", String.valueOf(50));
        params.put("bussineId", businessId);
        if (!"".equals(activationState)) {
            params.put("activationState", activationState);
        }
        if (!"".equals(terminalNo)) {
            params.put("terminalNo", terminalNo);
        }
        if (!"".equals(transferState)) {
            params.put("transferState", transferState);
        }

        HttpUtils.request(this, "终端列表", "https://app.merchant-platform.example/merchant/app/terminal/spreader/list", params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> response) {
                // Only plain loads (first load, retry, search, filter OK) show the full-screen
                // loading layout; refresh and load-more leave it hidden.
                if (!isLoadMore && !isRefresh) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Clears every indicator first, whatever kind of load this was, so the early
                // returns below still leave the screen idle.
                loadingLayout.setVisibility(View.GONE);
                recyclerView.refreshComplete();//刷新成功
                recyclerView.loadMoreComplete();//加载成功

                String result = response.body();
                LogUtils.debug("终端列表返回结果：" + result);

                ResultInfo resultInfo = HttpUtils.parseResult(TerminalListActivity.this, result, false);
                // A result that isn't OK undoes a load-more's page increment.
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                // Data that doesn't parse into an object leaves the list as it was.
                if (jsonObject == null) {
                    return;
                }

                List<Terminal> list = JsonUtils.toList(jsonObject.optString("list"), Terminal[].class);
                // A first-page load replaces the list and builds a new adapter with a fresh click
                // listener. An empty first page hides the list instead.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(list)) {
                        terminals = list;
                        adapter = new TerminalAdapter(TerminalListActivity.this, terminals);
                        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                Bundle bundle = new Bundle();
                                bundle.putString("bussineId", businessId);
                                bundle.putString("bizName", bizName);
                                // Positions reach this listener counted from 1, so position 1 maps
                                // to terminals.get(0).
                                bundle.putString("terminalNo", terminals.get(position - 1).getTerminalNo());
                                Intent intent = new Intent(TerminalListActivity.this, TerminalDetailActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        });
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                    } else {
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    // Load-more appends to the list the adapter was built with and then notifies
                    // it. An empty page marks the list as having no more data, and the next plain
                    // load clears that mark.
                    if (!StringUtils.isEmpty(list)) {
                        terminals.addAll(list);
                        adapter.notifyDataSetChanged();
                    } else {
                        recyclerView.setNoMore(true);
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                // On request failure, undo a load-more's page increment and stop all indicators.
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
     * 展示筛选界面
     */
    private void showFilterPopup() {
        // The popup and its radio groups are built once, on first opening, and reused. The state
        // fields and filterValues keep their values across openings.
        if (filterPopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.view_pop_terminal_list_filter, null);
            transferGroup = contentView.findViewById(R.id.radioGroup_transfer);
            activateGroup = contentView.findViewById(R.id.radioGroup_activate);
            TextView okText = contentView.findViewById(R.id.txt_filter_ok);
            okText.setOnClickListener(TerminalListActivity.this);

            transferGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    // Checking a button sets transferState at once: "all" clears it, "no" gives
                    // "0" and "yes" gives "1"; the activation group below works the same way.
                    switch (i) {
                        case R.id.rbtn_filter_transfer_all:
                            transferState = "";
                            break;
                        case R.id.rbtn_filter_transfer_no:
                            transferState = "0";
                            break;
                        case R.id.rbtn_filter_transfer_yes:
                            transferState = "1";
                            break;
                    }
                }
            });

            activateGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int i) {
                    switch (i) {
                        case R.id.rbtn_filter_activate_all:
                            activationState = "";
                            break;
                        case R.id.rbtn_filter_activate_no:
                            activationState = "0";
                            break;
                        case R.id.rbtn_filter_activate_yes:
                            activationState = "1";
                            break;
                    }
                }
            });

            filterPopup = new FilterPopupWindow(this, contentView);
            filterPopup.setAnimatedView(coverImage);
            // Both saved choices start empty, so the first opening checks the first button in each
            // group.
            filterValues = new SparseArray<>();
            filterValues.put(0, "");
            filterValues.put(1, "");
        }

        // Restoring runs after the popup is shown. Checking the buttons fires the listeners above,
        // which set transferState and activationState back to the saved choices.
        filterPopup.showAsDropDown(filterText);
        restoreFilterSelection();
    }

    //关闭筛选界面后，记录当前选择
    private void saveFilterSelection() {
        // Maps each group's checked button to the same "", "0" and "1" codes the listeners use. If
        // no known button in a group is checked, its saved value stays as it was.
        switch (transferGroup.getCheckedRadioButtonId()) {
            case R.id.rbtn_filter_transfer_all:
                filterValues.put(0, "");
                break;
            case R.id.rbtn_filter_transfer_no:
                filterValues.put(0, "0");
                break;
            case R.id.rbtn_filter_transfer_yes:
                filterValues.put(0, "1");
                break;
        }

        switch (activateGroup.getCheckedRadioButtonId()) {
            case R.id.rbtn_filter_activate_all:
                filterValues.put(1, "");
                break;
            case R.id.rbtn_filter_activate_no:
                filterValues.put(1, "0");
                break;
            case R.id.rbtn_filter_activate_yes:
                filterValues.put(1, "1");
                break;
        }
    }

    //重新显示筛选界面时，还原上次选择状态
    private void restoreFilterSelection() {
        // For each group, empty checks the first child, "1" checks the second and any other value
        // checks the third.
        if ("".equals(filterValues.get(0))) {
            ((RadioButton) transferGroup.getChildAt(0)).setChecked(true);
        } else if ("1".equals(filterValues.get(0))) {
            ((RadioButton) transferGroup.getChildAt(1)).setChecked(true);
        } else {
            ((RadioButton) transferGroup.getChildAt(2)).setChecked(true);
        }

        if ("".equals(filterValues.get(1))) {
            ((RadioButton) activateGroup.getChildAt(0)).setChecked(true);
        } else if ("1".equals(filterValues.get(1))) {
            ((RadioButton) activateGroup.getChildAt(1)).setChecked(true);
        } else {
            ((RadioButton) activateGroup.getChildAt(2)).setChecked(true);
        }
    }
}
