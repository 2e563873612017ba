/*
 * Lets the user pick a province and then a city from lists fetched level by level, and returns the
 * choice as an AddrResult. loadAddrList fetches the children of an id, with "0" giving the
 * provinces, from one of two endpoints chosen by the isHF extra. A tapped province stores its id
 * and name and loads its cities, and a tapped city stores its values and finishes. An empty list
 * also finishes, so a province without cities returns with empty city fields. Tapping the province
 * header reloads the province list.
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
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StatusBarUtils;
import com.renvovik.hui313.utils.StringUtils;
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
 * 地址选择
 */
public class ChooseAddrPCActivity extends BaseActivity implements View.OnClickListener {

  private LinearLayout blankLayout;
  private LinearLayout loadingLayout;
  private RelativeLayout provinceLayout; // 省份
  private TextView provinceText;
  private RelativeLayout cityLayout; // 城市
  private ImageView provinceTag;
  private RecyclerView recyclerView;
  private AddrAdapter2 adapter;

  /**
   * Replaced on each load together with the adapter, so the click listener's positions always
   * index the list currently shown.
   */
  private List<Addr> addrList;

  /**
   * Read once in initData, and it picks between the two list URLs for every request.
   */
  private boolean hfMode = false; // 是否加载HF地址列表

  /**
   * 选择出来的地址id和名字
   */
  private String provinceId = "";
  /**
   * Each field stays empty until its level is chosen. Going back to the province list keeps the
   * earlier values until a new province is tapped.
   */
  private String cityId = "";
  private String provinceName = "";
  private String cityName = "";

  @Override
  protected int getLayoutId() {
    return R.layout.activity_choose_addr;
  }

  @Override
  protected void initView() {
    StatusBarUtils.initStatusBar(this);

    blankLayout = (LinearLayout) findViewById(R.id.lLayout_blank);
    loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
    provinceLayout = (RelativeLayout) findViewById(R.id.rLayout_province);
    cityLayout = (RelativeLayout) findViewById(R.id.rLayout_city);
    provinceText = (TextView) findViewById(R.id.txt_province);
    provinceTag = (ImageView) findViewById(R.id.img_tag_province);
    recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
    recyclerView.setLayoutManager(new LinearLayoutManager(this));
  }

  @Override
  protected void initListeners() {
    blankLayout.setOnClickListener(this);
    provinceLayout.setOnClickListener(this);
  }

  @Override
  protected void initData() {
    hfMode = getIntent().getBooleanExtra("isHF", false);
  }

  @Override
  protected void loadData() {
    loadAddrList(1, "0", "");
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.lLayout_blank: // 空白区域
        finishWithAnim();
        break;

      case R.id.rLayout_province: // 省份
        loadAddrList(1, "0", "");
        break;
    }
  }

  /**
   * 加载数据
   *
   * @param level 类型，1：省份，2：城市
   * @param id id
   * @param name 名字
   */
  private void loadAddrList(final int level, final String id, final String name) {
    Map<String, String> params = new HashMap<>();
    params.put("id", id);

    HttpUtils.get(this, "地址列表",
        hfMode ? "https://app.example/merchant/app/public/hfarea/list"
            : "https://app.example/merchant/app/public/area/list", params, new StringCallback() {
      @Override
      public void onStart(Request<String, ? extends Request> request) {
        loadingLayout.setVisibility(View.VISIBLE);
      }

      @Override
      public void onFinish() {
        loadingLayout.setVisibility(View.GONE);
      }

      @Override
      public void onSuccess(Response<String> response) {
        String returnData = response.body();
        LogUtils.debug("地址列表返回结果：" + returnData);
        ResultInfo ri = HttpUtils.parseResult(ChooseAddrPCActivity.this, returnData, false);
        // A failed result returns without changing the list, and onFinish still hides the loading
        // view.
        if (!ri.isOK()) {
          return;
        }

        loadingLayout.setVisibility(View.GONE);

        addrList = JsonUtils.toList(ri.getData(), Addr[].class);
        // An empty child list ends the selection. For example, level 2 for a province with no
        // cities returns with provinceId set and cityId empty.
        if (StringUtils.isEmpty(addrList)) { // 没有下一级了
          finishWithAddress(); // 地址选择完毕
          return;
        }

        adapter = new AddrAdapter2(ChooseAddrPCActivity.this, addrList);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnRecyclerItemClickListener() {
          @Override
          public void onItemClick(View view, int position) {
            Addr addr = addrList.get(position);
            // 缓存地址id和名字
            if (level == 1) {
              provinceId = addr.getId();
              provinceName = addr.getName();
            } else if (level == 2) {
              cityId = addr.getId();
              cityName = addr.getName();
            }

            // 选择完地址
            if (level >= 2) {
              finishWithAddress();
              return;
            }

            loadAddrList(level + 1, addr.getId(), addr.getName());
          }
        });

        // At level 1 the header shows the prompt and hides the city row. At level 2 it shows the
        // chosen province's name, taken from the name argument.
        switch (level) {
          case 1:
            provinceText.setText("请选择");
            cityLayout.setVisibility(View.GONE);
            provinceTag.setVisibility(View.VISIBLE);
            break;

          case 2:
            provinceText.setText(name);
            cityLayout.setVisibility(View.VISIBLE);
            provinceTag.setVisibility(View.GONE);
            break;
        }
      }
    });
  }

  /**
   * 地址选择完毕
   */
  private void finishWithAddress() {
    AddrResult addrResult = new AddrResult();
    addrResult.setProvinceId(provinceId);
    addrResult.setProvinceName(provinceName);
    addrResult.setCityId(cityId);
    addrResult.setCityName(cityName);

    Intent intent = new Intent();
    intent.putExtra("addrResult", addrResult);
    // The result is set before finishWithAnim so that it reaches the caller.
    setResult(RESULT_OK, intent);
    finishWithAnim();
  }

  /**
   * Leaves without setting a result, unless finishWithAddress set one first. A tap on the blank
   * area or back therefore gives RESULT_CANCELED.
   */
  private void finishWithAnim() {
    finish();
    overridePendingTransition(0, R.anim.activity_out_to_bottom);
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back takes the same exit as the blank area and returns no result.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      finishWithAnim();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }
}
