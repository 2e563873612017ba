/*
 * Shows the user's delivery addresses and lets them add, edit or delete one. When started with
 * intentType 1, the user can instead pick one to hand back to the caller. Every change ends by
 * calling loadAddresses again, which rebuilds the adapter and its listeners from the fresh list.
 * Add and edit open AddressAddActivity with request codes 301 and 302 and reload on RESULT_OK. Ids
 * of edited or deleted addresses collect in changedAddressIds. When the user leaves through the
 * back row or the back key, finishWithResult checks them against the chosen address id to tell the
 * caller to reload.
 */
package com.renvovik.hui313.view.mine.address;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Address;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.view.adapter.AddressAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemLongClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import com.lzy.okgo.request.base.Request;

/**
 * 收货地址列表
 */
public class AddressListActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;
    private TextView addText;
    private RecyclerView recyclerView;
    private LinearLayout loadingLayout;

    private AddressAdapter adapter;
    private List<Address> addresses;
    /**
     * 1 is pick mode, where an item tap returns the address; other values make item taps do
     * nothing.
     */
    private int intentType;
    /**
     * Id of the address the caller currently has selected. getStringExtra gives null when the
     * extra is absent, and a null id matches nothing in changedAddressIds.
     */
    private String chooseAddrId;
    // 已编辑或删除的收货地址Id
    private List<String> changedAddressIds = new ArrayList<String>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_address_list;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("收货地址", true);
        backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        // The loading panel is shown at once, before the first request starts.
        loadingLayout.setVisibility(View.VISIBLE);
        addText = (TextView) findViewById(R.id.txt_add);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerview_address);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
    }

    @Override
    protected void initListeners() {
        backLayout.setOnClickListener(this);
        addText.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        intentType = getIntent().getIntExtra("intentType", 0);
        chooseAddrId = getIntent().getStringExtra("chooseAddrId");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lLayout_back:// 返回
                // The custom back row takes the same exit path as the back key, so the reload
                // signal is set either way.
                finishWithResult();
                break;
            case R.id.txt_add:// 添加收货地址
                Intent intent = new Intent(this, AddressAddActivity.class);
                intent.putExtra("intentType", 0);// 添加收货地址
                // Request code 301 marks an add; onActivityResult reloads the list when it returns
                // RESULT_OK.
                startActivityForResult(intent, 301);
                break;
        }
    }


    @Override
    protected void loadData() {
        loadAddresses();
    }

    /**
     * 收货地址列表
     */
    private void loadAddresses() {
        String url = "https://app.example/merchant/app/personal/address/list";
        HttpUtils.get(this, "收货地址列表", url, null, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                String result = response.body();
                LogUtils.info("收货地址列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // optString gives an empty string when "list" is missing.
                String listJson = jsonObject.optString("list");
                // The field is replaced on each load. The listeners below read it by position at
                // tap time, so they index the latest list.
                addresses = JsonUtils.toList(listJson, Address[].class);
                // A new adapter is made on every load instead of updating the old one, so all
                // three listeners have to be set again below.
                adapter = new AddressAdapter(AddressListActivity.this, addresses);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // In pick mode the tapped Address goes back as mallAddress with RESULT_OK
                        // and the screen closes.
                        if (intentType == 1) {// 选择收货地址
                            Address address = addresses.get(position);
                            Intent intent = new Intent();
                            intent.putExtra("mallAddress", address);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                });
                adapter.setOnEditClickListener(new AddressAdapter.OnEditClickListener() {
                    @Override
                    public void onEditClick(View view, int position) {
                        Intent intent = new Intent(AddressListActivity.this, AddressAddActivity.class);
                        intent.putExtra("intentType", 1);// 编辑收货地址
                        intent.putExtra("address", addresses.get(position));
                        // 302 marks an edit; its result carries editAddressId.
                        startActivityForResult(intent, 302);
                    }
                });
                adapter.setOnItemLongClickListener(new OnRecyclerItemLongClickListener() {
                    @Override
                    public void onItemLongClick(View view, final int position) {
                        new AlertDialogBuilder(AddressListActivity.this)
                                .setMessage("删除地址？", true)
                                .setPositiveButton("删除", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // The id is read from the list when the user confirms, not
                                        // when the dialog opens.
                                        deleteAddress(addresses.get(position).getId());
                                    }
                                })
                                .setNegativeButton("取消", null)
                                .show();
                    }
                });
                // An empty list hides the RecyclerView. A non-OK or unreadable reply returns
                // earlier and leaves its visibility unchanged.
                if (!StringUtils.isEmpty(addresses)) {
                    recyclerView.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Response<String> response) {
                // A network error only hides the loading panel, and the list shown stays as it
                // was.
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 删除收货地址
     */
    private void deleteAddress(final String addressId) {
        String url = "https://app.example/merchant/app/personal/address/delete";
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("id", addressId);
        HttpUtils.post(this, "删除收货地址", url, paramMap, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String result = response.body();
                LogUtils.info("删除收货地址返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(AddressListActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    ToastUtils.show(AddressListActivity.this, "删除失败");
                    return;
                }

                // After the success toast the list reloads and the id is added to
                // changedAddressIds once, so finishWithResult can tell whether the chosen address
                // was removed.
                ToastUtils.show(AddressListActivity.this, "删除成功");
                // 重新加载列表
                loadAddresses();
                // 记录已删除的收货地址Id
                if (!changedAddressIds.contains(addressId))
                    changedAddressIds.add(addressId);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
                ToastUtils.show(AddressListActivity.this, "删除失败");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 301:
                if (resultCode == RESULT_OK) {
                    loadAddresses();
                }
                break;
            case 302:
                if (resultCode == RESULT_OK) {
                    loadAddresses();
                    // data is non-null here because the edit screen, launched in mode 1, returns
                    // RESULT_OK only with an Intent carrying editAddressId. The list reloads
                    // before the id is recorded.
                    String editAddressId = data.getStringExtra("editAddressId");
                    // 记录已编辑的收货地址Id
                    if (!StringUtils.isEmpty(editAddressId)) {
                        if (!changedAddressIds.contains(editAddressId))
                            changedAddressIds.add(editAddressId);
                    }
                }
                break;
        }
    }

    /**
     * In pick mode, if the chosen address was edited or deleted here, the caller gets
     * RESULT_CANCELED with reload set to true so it can refresh its copy. Otherwise this method
     * sets no result before finishing.
     */
    private void finishWithResult() {
        // 所选地址被编辑或删除时，通知调用方重新加载
        if (intentType == 1 && changedAddressIds.contains(chooseAddrId)) {
            Intent intent = new Intent();
            intent.putExtra("reload", true);
            setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the back key, so the default handling is skipped and the
            // result from finishWithResult is set before the screen closes.
            finishWithResult();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
