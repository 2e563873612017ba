/*
 * Lists the terminal numbers a promoter can transfer to one merchant for one business, lets the
 * user choose up to the merchant's apply count, and submits the chosen numbers. initData reads the
 * business id, the name and the merchant from the intent extras before loadData fetches page 1.
 * loadNumbers then serves the first load, pull-to-refresh, load-more and searches, and these share
 * pageNum, searchKeyword and the numbers list. Selection state lives on each
 * TerminalTransferNumber, and getSelectedNumbers rebuilds it for the limit check, the confirm
 * dialog and the submit request. The retry layout instead loads the product list and opens the
 * apply screen for the matching product, and a successful apply or transfer finishes this screen
 * with RESULT_OK.
 */
package com.renvovik.hui313.view.home.promoter;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.jcodecraeer.xrecyclerview.XRecyclerViewGif;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.entity.TerminalTransferMerchant;
import com.renvovik.hui313.entity.TerminalTransferNumber;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.TerminalTransferNumberAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TerminalTransferNumberListActivity extends BaseActivity implements View.OnClickListener{

    private EditText searchEdit;
    private LinearLayout delLayout;
    private XRecyclerViewGif recyclerView;
    private LinearLayout loadingLayout;
    private LinearLayout retryLayout;
    private TextView okText;
    private ImageView retryImage;
    private TerminalTransferNumberAdapter adapter;

    /**
     * Rows currently shown. A first-page load replaces it and load-more appends to it, so it stays
     * null until a first non-empty page arrives.
     */
    private List<TerminalTransferNumber> numbers;
    /**
     * Upper bound on how many rows can be chosen at once, taken from the merchant in initData.
     */
    private int applyNum;
    private String businessId;
    private String bizName;
    /**
     * 1-based index of the last requested page. It is reset to 1 for any request that is not
     * load-more, and rolled back when a load-more fails.
     */
    private int pageNum = 1;
    /**
     * When empty, no terminalNo filter is sent with the list request.
     */
    private String searchKeyword = ""; // 搜索关键字
    private TerminalTransferMerchant merchant;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_transfer_number_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        delLayout = (LinearLayout) findViewById(R.id.lLayout_del);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        retryLayout = (LinearLayout) findViewById(R.id.lLayout_loading_retry);
        searchEdit = (EditText) findViewById(R.id.edit_search);
        okText = (TextView) findViewById(R.id.txt_ok);
        retryImage = (ImageView) findViewById(R.id.img_retry);
        recyclerView = (XRecyclerViewGif) findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        delLayout.setOnClickListener(this);
        retryLayout.setOnClickListener(this);
        okText.setOnClickListener(this);
        recyclerView.setLoadingListener(new XRecyclerViewGif.LoadingListener() {
            // 下拉刷新
            @Override
            public void onRefresh() {
                // Refresh waits one second before requesting, and passes isRefresh so that onStart
                // leaves the full loading layout hidden.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadNumbers(true, false);
                    }
                }, 1000);
            }

            // 加载更多
            @Override
            public void onLoadMore() {
                // Load-more increments pageNum inside loadNumbers, and the resulting rows are
                // appended to the existing list.
                loadNumbers(false, true);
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
            public void afterTextChanged(Editable s) {
                // The keyword changes only when a search is submitted or the box is cleared. A page
                // load before pressing search keeps the last submitted keyword.
                if (s.length() > 0) {
                    delLayout.setVisibility(View.VISIBLE);
                } else {
                    // Emptying the box, whether by typing or by the clear button, drops the filter
                    // and reloads the first page without it.
                    delLayout.setVisibility(View.GONE);
                    NetworkUtils.hideKeyboard(TerminalTransferNumberListActivity.this, searchEdit);
                    searchKeyword = "";
                    loadNumbers(false, false);
                    searchEdit.clearFocus();
                }
            }
        });

        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles both the keyboard's search action and a hardware Enter key; returning
                // true consumes the event, even when the input is rejected.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = searchEdit.getText().toString().trim();
                    // Requires at least 10 characters after trimming; a 9-character entry only
                    // shows a toast and keeps the previous keyword and list.
                    if (StringUtils.isEmpty(key) || key.length() < 10) {
                        ToastUtils.show(TerminalTransferNumberListActivity.this, "请输入至少10位终端号");
                        return true;
                    }
                    NetworkUtils.hideKeyboard(TerminalTransferNumberListActivity.this, searchEdit);
                    searchKeyword = key;
                    loadNumbers(false, false);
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
        bizName = bundle.getString("bizName", "");
        businessId = bundle.getString("bussineId", "");
        // The merchant extra must be present, because applyNum is read from it straight away and
        // later bounds selection.
        merchant = (TerminalTransferMerchant) bundle.getSerializable("transferMerchant");
        applyNum = merchant.getApplyNum();
        setTitleBar(bizName + "划拨管理", true);
        // Employees see a different blank-state image, and onClick also blocks them from applying.
        if (UserSession.isEmployee(this)) {
            retryImage.setBackgroundResource(R.drawable.blank_transfer_terminal_emplyoee);
        } else {
            retryImage.setBackgroundResource(R.drawable.blank_transfer_terminal);
        }
    }

    @Override
    protected void loadData() {
        loadNumbers(false, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_del:
                // Clearing the text fires afterTextChanged, which resets the keyword and reloads
                // page 1.
                searchEdit.setText("");
                break;
            case R.id.lLayout_loading_retry: // 去申请终端
                if (UserSession.isEmployee(this)) {
                    LogUtils.info("员工账号无法申请");
                    return;
                }

                loadTerminalProducts();
                break;
            case R.id.txt_ok:
                showConfirmDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Fetches the product list and opens TerminalApplyActivity with request code 301 for the first
     * product whose id equals businessId. If the result is not OK or no product matches, only the
     * progress dialog is closed.
     */
    private void loadTerminalProducts() {
        HttpUtils.post(this, "终端产品列表", "https://app.service.example/merchant/app/product/list", null, new StringCallback(){

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("终端产品列表返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferNumberListActivity.this, data, false);
                if (!resultInfo.isOK()) return;

                List<TerminalProduct> products = JsonUtils.toList(resultInfo.getData(), TerminalProduct[].class);
                if (StringUtils.isEmpty(products)) return;

                for (TerminalProduct product : products) {
                    if (businessId.equals(product.getId())) {
                        Intent intent = new Intent(TerminalTransferNumberListActivity.this, TerminalApplyActivity.class);
                        intent.putExtra("terminalProduct", product);
                        startActivityForResult(intent, 301);
                        return;
                    }
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only a successful apply started with code 301 closes this screen, and it passes
        // RESULT_OK on to its own caller.
        if (requestCode == 301 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Builds a paged query of 50 rows for this business, filtered by terminal number when a
     * keyword is set. A call with neither flag shows the full loading layout. Refresh and plain
     * loads restart at page 1 and re-enable load-more, while load-more fetches the next page and
     * appends it. Without a network connection it only ends any pending refresh or load-more and
     * returns, leaving pageNum unchanged.
     */
    private void loadNumbers(boolean isRefresh, boolean isLoadMore) {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            ToastUtils.show(this, "无网络连接");
            loadingLayout.setVisibility(View.GONE);
            recyclerView.refreshComplete();
            recyclerView.loadMoreComplete();
            return;
        }

        // After pages 1 and 2 have loaded, load-more asks for page 3. A failure or a non-OK result
        // moves pageNum back to 2, so the next attempt asks for page 3 again.
        if (isLoadMore) {
            pageNum++;
        } else {
            pageNum = 1;
            recyclerView.setNoMore(false);
        }

        Map<String, String> params = new HashMap<>();
        params.put("pageNum", String.valueOf(pageNum));
        params.put("pageSize", String.valueOf(50));
        params.put("bussineId", businessId);
        if (!"".equals(searchKeyword)) {
            params.put("terminalNo", searchKeyword);
        }
        HttpUtils.get(this, "划拨终端号码列表", "https://app.service.example/merchant/app/terminal/userful/list", params, new StringCallback(){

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
                String result = response.body();
                LogUtils.info("划拨终端号码列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferNumberListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    if (isLoadMore) {
                        pageNum--;
                    }
                    return;
                }

                JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                // A null data object leaves the shown list as it is.
                if (data == null) return;

                List<TerminalTransferNumber> newNumbers = JsonUtils.toList(data.optString("list"), TerminalTransferNumber[].class);
                // A first-page result replaces the list and the adapter, and disables the OK
                // button until a row is chosen.
                if (!isLoadMore) {
                    if (!StringUtils.isEmpty(newNumbers)) {
                        numbers = newNumbers;
                        okText.setEnabled(false);
                        adapter = new TerminalTransferNumberAdapter(TerminalTransferNumberListActivity.this, numbers);
                        recyclerView.setAdapter(adapter);
                        recyclerView.setVisibility(View.VISIBLE);
                        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                            @Override
                            public void onItemClick(View view, int position) {
                                // The reported position is one ahead of the list index, so
                                // position 1 selects numbers.get(0).
                                int index = position - 1;
                                toggleChoose(index);
                            }
                        });
                    } else {
                        // An empty first page, such as a search with no match, hides the list.
                        recyclerView.setVisibility(View.GONE);
                    }
                } else {
                    if (!StringUtils.isEmpty(newNumbers)) {
                        // Appends to the same list object the adapter was created with. An empty
                        // page marks the end, so load-more stops.
                        numbers.addAll(newNumbers);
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

    /**
     * Rebuilds the chosen subset on each call by scanning numbers in order, so the dialog and the
     * submit request list terminals in display order.
     */
    private List<TerminalTransferNumber> getSelectedNumbers() {
        List<TerminalTransferNumber> selectedNumbers = new ArrayList<>();
        for (TerminalTransferNumber number : numbers) {
            if (number.isChoose()) {
                selectedNumbers.add(number);
            }
        }
        return selectedNumbers;
    }

    /**
     * Unchoosing a row always succeeds, but choosing one is refused with a toast once applyNum
     * rows are already chosen. With applyNum 3 and three rows chosen, a fourth tap changes
     * nothing. Otherwise the OK button ends up enabled exactly when at least one row remains
     * chosen.
     */
    private void toggleChoose(int index) {
        TerminalTransferNumber number = numbers.get(index);
        if (number.isChoose()) {
            number.setChoose(false);
        } else {
            if (getSelectedNumbers().size() >= applyNum) {
                ToastUtils.show(this, "最多划拨" + applyNum  + "台");
                return;
            }
            number.setChoose(true);
        }
        adapter.notifyDataSetChanged();

        if (getSelectedNumbers().size() > 0) {
            okText.setEnabled(true);
        } else {
            okText.setEnabled(false);
        }
    }

    /**
     * Shows a non-cancelable confirm dialog, 68% of the screen wide, with the merchant, the
     * business name and the chosen terminal numbers one per line. Only its OK button goes on to
     * submitTransfer.
     */
    private void showConfirmDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.view_dialog_termianl_transfer_confirm, null);
        LinearLayout bgLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
        TextView cancelText = (TextView) view.findViewById(R.id.txt_neg);
        // This local okText is the dialog's button, separate from the screen's okText field.
        TextView okText = (TextView) view.findViewById(R.id.txt_pos);
        TextView nameText = (TextView) view.findViewById(R.id.txt_name);
        TextView phoneText = (TextView) view.findViewById(R.id.txt_phone);
        TextView numberText = (TextView) view.findViewById(R.id.txt_number);
        TextView typeText = (TextView) view.findViewById(R.id.txt_terminal_type);

        typeText.setText(bizName);

        ViewGroup.LayoutParams params = bgLayout.getLayoutParams();
        DisplayMetrics dm = NetworkUtils.getDisplayMetrics(TerminalTransferNumberListActivity.this);
        // On a 1080-pixel-wide screen, for example, the dialog body is 734 pixels wide.
        params.width = (int) (dm.widthPixels * 0.68);
        bgLayout.setLayoutParams(params);

        final Dialog dialog = DialogFactory.createViewDialog(this,
                view,
                0,
                0);

        dialog.setCancelable(false);

        cancelText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        okText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                submitTransfer();
            }
        });

        nameText.setText(merchant.getNickName());
        phoneText.setText(merchant.getPhone());
        String terminalStr = "";
        for (TerminalTransferNumber number : getSelectedNumbers()) {
            terminalStr += number.getTerminalNo() + "\n";
        }
        // Removes the newline after the last number.
        terminalStr = terminalStr.substring(0, terminalStr.lastIndexOf("\n"));
        numberText.setText(terminalStr);
        dialog.show();
    }

    /**
     * Sends the chosen numbers as a JSON array in the nos parameter, and keeps a comma-joined copy
     * for the result screen. Choosing T1 and T2 gives an array of both for nos, and "T1,T2" for
     * nosStrCopy once the trailing comma is cut off.
     */
    private void submitTransfer() {
        List<String> terminalNos = new ArrayList<>();
        String terminalNosStr = "";
        for (TerminalTransferNumber number : getSelectedNumbers()) {
            terminalNos.add(number.getTerminalNo());
            terminalNosStr += number.getTerminalNo() + ",";
        }
        final String nosStr = JsonUtils.toJson(terminalNos);
        final String nosStrCopy = terminalNosStr.substring(0, terminalNosStr.lastIndexOf(","));
        Map<String, String> params = new HashMap<>();
        params.put("id", merchant.getId());
        params.put("nos", nosStr);
        params.put("bussineId", businessId);

        HttpUtils.post(this, "划拨终端", "https://app.service.example/merchant/app/terminal/transfer/confirm", params, new StringCallback(){

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.debug("划拨终端返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalTransferNumberListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    // Shows the server's error message, with "划拨失败" as the fallback text, and
                    // stays on this screen so the selection can be resubmitted.
                    HttpUtils.showErrorMsg(TerminalTransferNumberListActivity.this, resultInfo.getErrorMsg(), "划拨失败");
                    return;
                }

                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                // A missing data object or address field gives an empty address instead of an
                // error.
                final String address = jsonObject != null ? jsonObject.optString("address", "") : "";
                Intent intent = new Intent(TerminalTransferNumberListActivity.this, TerminalTransferResultActivity.class);
                intent.putExtra("bussineId", businessId);
                intent.putExtra("bizName", bizName);
                intent.putExtra("transferMerchant", merchant);
                intent.putExtra("terminalNo", nosStrCopy);
                intent.putExtra("address", address);
                // On success the result screen opens with the same business, merchant and numbers,
                // and this screen finishes with RESULT_OK.
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                // A network or HTTP failure only shows a toast, and the current selection is kept.
                ToastUtils.show(TerminalTransferNumberListActivity.this, "划拨失败");
            }
        });
    }
}
