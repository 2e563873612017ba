/*
 * Shows a bottom dialog for picking a province and then a city, fetching each level's list from a
 * remote endpoint. show() and a tap on the province header both request level 1 with parent "0".
 * Each successful response replaces addrList and installs a fresh adapter whose click handler
 * reads that list. A level-1 tap stores the province, clears the city and requests level 2 with
 * the province id. A level-2 tap, or an empty list at any level, reports the stored ids and names
 * through the listener and closes the dialog.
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
 * 地址选择弹窗（省市）
 */
public class AddressDialog extends Dialog implements View.OnClickListener {

    /**
     * Used for inflating the layout, for the HTTP request and for building each adapter.
     */
    private Context context;
    private RecyclerView recyclerView;
    private AddrAdapter2 adapter;
    /**
     * Replaced by every successful load; item clicks index into whichever list was loaded last.
     */
    private List<Addr> addrList;
    private LinearLayout loadingLayout;
    private OnAddressSelectListener listener;

    /**
     * 是否加载 hfarea 地址列表
     */
    private boolean isHfArea;

    private RelativeLayout provinceLayout;  //省部分布局
    private RelativeLayout cityLayout;      //城市部分布局
    private TextView provinceText;          //选中的省名称
    private ImageView provinceArrow;        //箭头

    /**
     * These start empty and are overwritten by taps, so a level with an empty list reports
     * whatever was picked before it, for example a province with an empty city pair.
     */
    private String provinceId = "";
    private String cityId = "";
    private String provinceName = "";
    private String cityName = "";

    public AddressDialog(@NonNull Context context, OnAddressSelectListener listener) {
        this(context, listener, false);
    }

    /**
     * The content view is inflated before the window size is set; isHfArea picks which list
     * endpoint loadArea calls.
     */
    public AddressDialog(@NonNull Context context, OnAddressSelectListener listener, boolean isHfArea) {
        super(context, R.style.BottomDialogStyle);
        this.context = context;
        this.isHfArea = isHfArea;
        this.listener = listener;
        initView();
        setWindowLayout();
    }

    private void initView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_dialog_pcc_select, null);

        loadingLayout = (LinearLayout) contentView.findViewById(R.id.lLayout_loading);

        provinceLayout = (RelativeLayout) contentView.findViewById(R.id.rLayout_province);
        provinceLayout.setOnClickListener(this);
        cityLayout = (RelativeLayout) contentView.findViewById(R.id.rLayout_city);
        cityLayout.setOnClickListener(this);
        provinceText = (TextView) contentView.findViewById(R.id.txt_province);
        provinceArrow = (ImageView) contentView.findViewById(R.id.img_tag_province);

        (recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview)).setLayoutManager(new LinearLayoutManager(context));

        setContentView(contentView);
    }

    /**
     * Makes the dialog full screen width and 55% of screen height, pinned to the bottom; on a
     * 2000px-high screen the height is (int)(2000 * 0.55) = 1100.
     */
    private void setWindowLayout() {
        DisplayMetrics displayMetrics = NetworkUtils.getDisplayMetrics(context);
        Window window = getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = displayMetrics.widthPixels;
        layoutParams.height = (int) (displayMetrics.heightPixels * 0.55);
        window.setAttributes(layoutParams);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rLayout_province:
                // Restarts from the province list; the stored province stays until a new province
                // is tapped.
                loadArea(1, "0", "");
                break;
        }
    }

    @Override
    public void show() {
        super.show();
        // Every show starts a fresh province load, so reopening never resumes at the city list.
        loadArea(1, "0", "");
    }

    /**
     * 加载地址
     *
     * @param level  层数（1 省，2 城市）
     * @param parent 上面的地址，比如加载市时，level=2，parent就是上面的省的ID
     * @param parentName 上面的地址名字
     */
    private void loadArea(int level, String parent, String parentName) {
        Map<String, String> params = new HashMap<>();
        params.put("id", parent);
        // The two endpoints differ only in path; parent travels as the "id" parameter, "0" for the
        // top level.
        String url = isHfArea ? "https://app.mall.example/merchant/app/public/hfarea/list"
                : "https://app.mall.example/merchant/app/public/area/list";
        HttpUtils.request(context, "地址列表", url, params, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Response<String> response) {
                // On a failed request only the spinner is hidden; the previous list stays on
                // screen.
                loadingLayout.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("地址列表返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(context, result, false);
                loadingLayout.setVisibility(View.GONE);
                // If the parsed result is not OK, the current list and header are left unchanged.
                if (!resultInfo.isOK()) return;
                addrList = JsonUtils.toList(resultInfo.getData(), Addr[].class);
                // An empty list ends selection, so a province without cities returns immediately
                // with an empty city id and name.
                if (StringUtils.isEmpty(addrList)) {
                    callbackAndDismiss();
                    return;
                }
                // 显示地址列表
                adapter = new AddrAdapter2(context, addrList);
                recyclerView.setAdapter(adapter);
                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        Addr item = addrList.get(position);
                        // Choosing a province clears the city so an earlier city is never reported
                        // with a new province.
                        if (level == 1) {
                            provinceId = item.getId();
                            provinceName = item.getName();
                            cityId = "";
                            cityName = "";
                        } else if (level == 2) {
                            cityId = item.getId();
                            cityName = item.getName();
                        }
                        // Level 2 is the last level, so a city tap finishes instead of loading a
                        // level 3.
                        if (level >= 2) {
                            callbackAndDismiss();
                            return;
                        }
                        loadArea(level + 1, item.getId(), item.getName());
                    }
                });
                // The header is updated only after a successful non-empty load: level 1 shows the
                // placeholder and the arrow and hides the city section, level 2 shows the chosen
                // province name.
                switch (level) {
                    case 1:
                        provinceText.setText("请选择");
                        cityLayout.setVisibility(View.GONE);
                        provinceArrow.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        provinceText.setText(parentName);
                        cityLayout.setVisibility(View.VISIBLE);
                        provinceArrow.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * 选择结束，执行回调，关闭弹窗
     */
    private void callbackAndDismiss() {
        // Without a listener the selection is dropped, but the dialog is still dismissed.
        if (listener != null){
            AddrResult addrResult = new AddrResult();
            addrResult.setProvinceId(provinceId);
            addrResult.setProvinceName(provinceName);
            addrResult.setCityId(cityId);
            addrResult.setCityName(cityName);
            listener.onAddrSelected(addrResult);
        }
        dismiss();
    }

    public interface OnAddressSelectListener {
        void onAddrSelected(AddrResult addr);
    }
}
