/*
 * Bottom dialog that walks the user through a three-level region list of province, city and
 * county, fetching each level from a remote list endpoint. show and taps on the province or city
 * header call loadAddressList with a level and a parent id. Its success callback replaces the list
 * adapter, and an item tap records the choice in the id and name fields, clears the lower levels
 * and loads the next level. Picking at level 3, or getting an empty list at any level, hands the
 * gathered ids and names to the AddressSelectedListener and closes the dialog.
 */
package com.renvovik.hui313.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Addr;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.view.adapter.AddrAdapter2;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * 三级地址选择器
 */

public class AddressPickerDialog extends Dialog implements android.view.View.OnClickListener {
    private LinearLayout loadingView;
    private RelativeLayout provinceLayout, cityLayout, countyLayout;
    private TextView provinceText, cityText;
    private ImageView provinceArrow, cityArrow;
    private RecyclerView recyclerView;
    private Context context;

    /**
     * Selection state shared by the item taps and submitSelection; an empty string means that
     * level has not been picked.
     */
    private String provinceId = "", cityId = "", countyId = "", provinceName = "", cityName = "", countyName = "";
    private AddressSelectedListener listener;
    private AddrAdapter2 adapter;
    /**
     * Holds the list on screen. The item click reads from it by position, and each successful load
     * replaces it together with the adapter, so the two stay in step.
     */
    private List<Addr> addressList;

    /**
     * When true, loadAddressList uses the hfarea list endpoint instead of the area one.
     */
    private boolean useHfArea;   // 是否使用hfarea地址列表接口


    public AddressPickerDialog(@NonNull Context context, AddressSelectedListener listener) {
        this(context, listener, false);
    }

    public AddressPickerDialog(@NonNull Context context, AddressSelectedListener listener, boolean useHfArea) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.useHfArea = useHfArea;
        this.listener = listener;
        // The views are built before the window is configured, so setContentView has already run
        // when the window attributes are changed.
        initViews();
        configureWindow();
    }

    private void initViews() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_pcc_select, null);
        loadingView = (LinearLayout) view.findViewById(R.id.lLayout_loading);
        provinceLayout = (RelativeLayout) view.findViewById(R.id.rLayout_province);
        // Only the province and city headers take taps, and each reopens the list for its level.
        provinceLayout.setOnClickListener(this);
        cityLayout = (RelativeLayout) view.findViewById(R.id.rLayout_city);
        cityLayout.setOnClickListener(this);
        countyLayout = (RelativeLayout) view.findViewById(R.id.rLayout_county);
        provinceText = (TextView) view.findViewById(R.id.txt_province);
        cityText = (TextView) view.findViewById(R.id.txt_city);
        provinceArrow = (ImageView) view.findViewById(R.id.img_tag_province);
        cityArrow = (ImageView) view.findViewById(R.id.img_tag_city);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        setContentView(view);
    }

    private void configureWindow() {
        DisplayMetrics dm = NetworkUtils.getDisplayMetrics(context);
        Window win = getWindow();
        WindowManager.LayoutParams params = win.getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = dm.widthPixels;
        // The height is 55% of the display height; for example, a 2000 px screen gives a 1100 px
        // dialog, pinned to the bottom at full width.
        params.height = (int) (dm.heightPixels * 0.55);
        win.setAttributes(params);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rLayout_province:
                // Level 1 is requested with parent id "0", the same call that show makes.
                loadAddressList(1, "0", "");
                break;
            case R.id.rLayout_city:
                // Reopening cities uses the stored provinceId; the city and county fields keep
                // their values until a new item is tapped.
                loadAddressList(2, provinceId, provinceName);
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Every show restarts at province level; previously stored ids stay until a province is
        // tapped.
        loadAddressList(1, "0", "");
    }

    /**
     * level is 1 to 3, regionCode is sent as the "id" parameter, and name is the parent's label
     * used for the header of the level being opened.
     */
    private void loadAddressList(final int level, String regionCode, final String name) {
        // 加载地址列表数据
        Map<String, String> params = new HashMap<>();
        params.put("id", regionCode);
        String url = "https://api.example/merchant/app/public/area/list"; // 获取地址列表接口地址
        if (useHfArea) {
            url = "https://api.example/merchant/app/public/hfarea/list";
        }
        HttpUtils.request(context, "地址列表", url, params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // 显示加载中
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                // On a failed request only the spinner is hidden; the list and headers keep their
                // previous state.
                loadingView.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                // 获取异步网络请求结果，更新view
                String result = response.body();
                LogUtils.debug("地址列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(context, result, false);
                loadingView.setVisibility(View.GONE);
                // On a result that is not OK the method returns before the list or headers change;
                // the spinner is already hidden.
                if (!resultInfo.isOK()) {
                    return;
                }
                addressList = JsonUtils.toList(resultInfo.getData(), Addr[].class);
                // An empty list ends the walk early. For example, a level-2 load that returns
                // nothing submits with the city and county ids still empty.
                if (StringUtils.isEmpty(addressList)) {
                    // 没有数据，表示到底
                    submitSelection();
                    return;
                }
                adapter = new AddrAdapter2(context, addressList);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // 返回地址数据给调用接口方
                        Addr address = addressList.get(position);
                        if (level == 1) {
                            provinceId = address.getId();
                            provinceName = address.getName();
                            // Picking a province clears the city and county, so stale lower picks
                            // never reach the listener.
                            cityId = "";
                            cityName = "";
                            countyId = "";
                            countyName = "";
                        } else if (level == 2) {
                            cityId = address.getId();
                            cityName = address.getName();
                            // Picking a city clears only the county.
                            countyId = "";
                            countyName = "";
                        } else if (level == 3) {
                            countyId = address.getId();
                            countyName = address.getName();
                        }
                        // A level-3 pick completes the selection without another request.
                        if (level >= 3) {
                            submitSelection();
                            return;
                        }
                        // The next level is requested with the picked id as its parent and the
                        // picked name for its header; for example, tapping a province at level 1
                        // loads level 2.
                        loadAddressList(level + 1, address.getId(), address.getName());
                    }
                });
                // The headers change only after a non-empty list arrives, so an empty result
                // leaves them as they were before submitSelection closes the dialog.
                switch (level) {
                    case 1:     // 一级地址，省级
                        provinceText.setText("请选择");
                        cityLayout.setVisibility(View.GONE);
                        countyLayout.setVisibility(View.GONE);
                        provinceArrow.setVisibility(View.VISIBLE);
                        break;
                    case 2:     // 二级地址，市级
                        provinceText.setText(name);
                        cityText.setText("请选择");
                        cityLayout.setVisibility(View.VISIBLE);
                        countyLayout.setVisibility(View.GONE);
                        provinceArrow.setVisibility(View.GONE);
                        cityArrow.setVisibility(View.VISIBLE);
                        break;
                    case 3:     // 三级地址，县区级
                        // At level 3 the province text keeps the name set at level 2, and the city
                        // text now shows the picked city.
                        cityText.setText(name);
                        countyLayout.setVisibility(View.VISIBLE);
                        provinceArrow.setVisibility(View.GONE);
                        cityArrow.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    private void submitSelection() {
        // A null listener skips the result, but the dialog is still dismissed; when a listener is
        // set, it gets the result before the dismiss.
        if (listener != null) {
            AddrResult result = new AddrResult();
            result.setProvinceId(provinceId);
            result.setProvinceName(provinceName);
            result.setCityId(cityId);
            result.setCityName(cityName);
            result.setCountyId(countyId);
            result.setCountyName(countyName);
            listener.onAddressSelected(result);
        }
        dismiss();
    }

    public interface AddressSelectedListener {
        void onAddressSelected(AddrResult result);
    }
}
