/*
 * Lets the user pick a province, then a city, then a county, one level at a time from a remote
 * area list, and returns the picks to the calling screen. loadAreas fetches the children of one
 * parent id and fills the list; tapping an item stores that level's id and name in fields, then
 * loads the next level. A county pick, or a level that comes back empty, ends the flow in
 * finishWithAddress, which packs all six fields into the result. The header rows let the user go
 * back to the province or city level, and the "isHF" extra picks which endpoint is used.
 */
package com.renvovik.hui313.view;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Addr;
import com.renvovik.hui313.entity.AddrResult;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.view.adapter.AddrAdapter2;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择省市区
 */

public class ChooseAddrPCCActivity extends BaseActivity implements View.OnClickListener {

    /**
     * blankLayout closes the screen with no result; loadingLayout is shown while a request is
     * running.
     */
    private LinearLayout blankLayout, loadingLayout;//空白区域布局,加载进度
    private RelativeLayout provinceLayout, cityLayout, countyLayout;//省与市区布局
    private TextView provinceText, cityText;//省与市文字
    private ImageView provinceTag, cityTag;//省与市标识
    private RecyclerView recyclerView;
    private AddrAdapter2 adapter;

    private List<Addr> addrList;
    /**
     * Set once in initData, then read on every loadAreas call to choose the URL.
     */
    private boolean hfMode = false;//是否是汇付版的:true使用汇付版的地址库;false默认使用本项目自有的地址库

    /**
     * These start as empty strings, so a level that is never picked reaches the result as ""
     * rather than null.
     */
    private String provinceId = "", cityId = "", countyId = "";//省市区的id值,可用于后台接口的传参
    private String provinceName = "", cityName = "", countyName = "";//省市区的名称值,可用于界面的展示

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_addr;
    }

    @Override
    protected void initView() {
        StatusBarUtils.initStatusBar(this);

        blankLayout = findViewById(R.id.lLayout_blank);
        loadingLayout = findViewById(R.id.lLayout_loading);

        provinceLayout = findViewById(R.id.rLayout_province);//省
        cityLayout = findViewById(R.id.rLayout_city);//市
        countyLayout = findViewById(R.id.rLayout_county);//区

        provinceText = findViewById(R.id.txt_province);//省
        cityText = findViewById(R.id.txt_city);//市

        provinceTag = findViewById(R.id.img_tag_province);//省
        cityTag = findViewById(R.id.img_tag_city);//市

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));//对于列表应该先指定好器布局管理器
    }

    @Override
    protected void initListeners() {
        blankLayout.setOnClickListener(this);
        provinceLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        //获取入参
        hfMode = getIntent().getBooleanExtra("isHF", false);//是否是汇付版的(地址列表)
    }

    @Override
    protected void loadData() {
        // The first screen is the province list, fetched with parent id "0" and no header name.
        loadAreas(1, "0", "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Going back to provinces only reloads the list; earlier city and county picks stay in
            // the fields until a new tap overwrites them.
            case R.id.rLayout_province://选择省
                loadAreas(1, "0", "");
                break;

            // Reloads the cities for the stored provinceId, with provinceName shown in the header.
            case R.id.rLayout_city://选择市
                loadAreas(2, provinceId, provinceName);
                break;

            // Closing here sets no result, so the caller gets RESULT_CANCELED unless a result was
            // set earlier.
            case R.id.lLayout_blank:
                closeActivity();
                break;
        }
    }

    /**
     * 获取地址数据
     * @param level 级别,1-省;2-市;3-区;
     */
    private void loadAreas(final int level, final String id, final String name){
        // id is the parent area id the server lists children for; name is the parent's display
        // name, used only to fill the header row.
        Map<String, String> params = new HashMap<>();
        params.put("id", id);

        String url = "https://app.shop.example/merchant/app/public/area/list";
        if (hfMode){
            url = "https://app.shop.example/merchant/app/public/hfarea/list";
        }

        HttpUtils.request(ChooseAddrPCCActivity.this, "地址列表", url, params, new StringCallback() {
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                loadingLayout.setVisibility(View.GONE);//隐藏进度
            }

            @Override
            public void onSuccess(Response<String> response) {
                String resultInfo = response.body();
                LogUtils.debug("地址列表返回结果：" + resultInfo);
                // If the result is not OK, the method returns and the old list stays on screen;
                // onFinish still hides the progress view.
                ResultInfo result = HttpUtils.parseResult(ChooseAddrPCCActivity.this, resultInfo, false);
                if (!result.isOK()) return;

                loadingLayout.setVisibility(View.GONE);//隐藏进度

                //解析json数据
                addrList = JsonUtils.toList(result.getData(), Addr[].class);
                // An empty or missing list ends the flow at this depth and returns whatever has
                // been picked so far.
                if (StringUtils.isEmpty(addrList)) {
                    finishWithAddress();
                    return;
                }

                // Each load builds a new adapter over the new addrList, so positions from the
                // click listener index the list just shown.
                adapter = new AddrAdapter2(ChooseAddrPCCActivity.this, addrList);
                recyclerView.setAdapter(adapter);

                adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        Addr addr = addrList.get(position);

                        // The level captured by this call decides which pair is written. For
                        // example, a tap during level 2 sets cityId and cityName, then loads level
                        // 3 with that city's id.
                        if (level == 1) {
                            provinceId = addr.getId();
                            provinceName = addr.getName();
                        } else if (level == 2) {
                            cityId = addr.getId();
                            cityName = addr.getName();
                        } else if (level == 3) {
                            countyId = addr.getId();
                            countyName = addr.getName();
                        }

                        // A county pick is the deepest level, so the result is returned here
                        // instead of loading further.
                        if (level >= 3){
                            finishWithAddress();
                            return;
                        }

                        loadAreas(level + 1, addr.getId(), addr.getName());
                    }
                });

                // Updates the header for the level just shown. Level 1 hides the city and county
                // rows, level 2 shows the chosen province name and a prompt in the city row, and
                // level 3 writes the city name and shows the county row. The tag icon marks the
                // row for the current level.
                switch (level) {
                    case 1://省
                        provinceText.setText("请选择");
                        cityLayout.setVisibility(View.GONE);
                        countyLayout.setVisibility(View.GONE);
                        provinceTag.setVisibility(View.VISIBLE);
                        break;
                    case 2://市
                        provinceText.setText(name);
                        cityText.setText("请选择");
                        cityLayout.setVisibility(View.VISIBLE);
                        countyLayout.setVisibility(View.GONE);
                        provinceTag.setVisibility(View.GONE);
                        cityTag.setVisibility(View.VISIBLE);
                        break;
                    case 3://区
                        cityText.setText(name);
                        countyLayout.setVisibility(View.VISIBLE);
                        provinceTag.setVisibility(View.GONE);
                        cityTag.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * 处理地址
     */
    private void finishWithAddress() {
        // All six values are copied, including ones still empty.
        AddrResult addrResult = new AddrResult();
        addrResult.setProvinceId(provinceId);
        addrResult.setProvinceName(provinceName);
        addrResult.setCityId(cityId);
        addrResult.setCityName(cityName);
        addrResult.setCountyId(countyId);
        addrResult.setCountyName(countyName);

        Intent intent = new Intent();
        // The caller reads the picks from the "addrResult" extra.
        intent.putExtra("addrResult", addrResult);
        setResult(RESULT_OK, intent);
        closeActivity();
    }

    private void closeActivity(){
        // finish runs before the transition override, so the screen closes with no enter animation
        // and slides out toward the bottom.
        finish();
        overridePendingTransition(0, R.anim.activity_out_to_bottom);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键
            closeActivity();
            // Back is consumed, so it always goes through closeActivity and its animation.
            return true;
        }
        // Keys other than back keep the default handling.
        return super.onKeyDown(keyCode, event);
    }

}
