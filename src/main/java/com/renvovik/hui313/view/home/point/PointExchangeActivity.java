/*
 * Runs the points-exchange screen, whose zones (goods, cash, member card) are turned on or off by
 * a remote config rather than fixed in the layout. The tag row and the cash and card tags start
 * hidden, and the config callback then fills two parallel lists: `fragments`, one list page per
 * zone, and `tagTypes`, the tag view id for each page in the same order. Tag clicks map a view id
 * to a page index through `tagTypes`, and page changes map back the other way to colour the
 * selected tag. The requested zone from the intent is remapped to a page index once the number of
 * pages is known.
 */
package com.renvovik.hui313.view.home.point;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.adapter.FragmentTabAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分兑换专区
 */
public class PointExchangeActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout tagLayout;
    private TextView goodsTag;// 商品
    private TextView moneyTag;// 现金
    private TextView vipCardTag;// 会员卡
    private ViewPager viewPager;

    /**
     * Requested zone from the intent, default 0; the config callback turns it into a page index,
     * which can differ when a zone is switched off.
     */
    private int exchangeType;// 0,商品 1,现金 2,会员卡
    /**
     * Passed unchanged to every list page the config callback creates.
     */
    private boolean isPromoter;// 是否升级成为推客

    /**
     * Pages handed to the pager adapter; each entry lines up by index with `tagTypes`.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tag view ids in page order, so index i here is the tag for page i; left empty when only the
     * goods zone is shown.
     */
    private List<Integer> tagTypes = new ArrayList<>();// 专区集合

    @Override
    protected int getLayoutId() {
        return R.layout.activity_point_exchange;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("兑换专区", true);

        // The whole tag row stays hidden until the config says at least one extra zone exists.
        tagLayout = (LinearLayout) findViewById(R.id.lLayout_tag);
        tagLayout.setVisibility(View.GONE);

        goodsTag = (TextView) findViewById(R.id.txt_tag_goods);

        moneyTag = (TextView) findViewById(R.id.txt_tag_money);
        moneyTag.setVisibility(View.GONE);

        vipCardTag = (TextView) findViewById(R.id.txt_tag_vip_card);
        vipCardTag.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        // Keeping two pages on each side alive lets all three zone pages, at most, stay created
        // while the user switches tags.
        viewPager.setOffscreenPageLimit(2);
    }

    @Override
    protected void initListeners() {
        goodsTag.setOnClickListener(this);
        moneyTag.setOnClickListener(this);
        vipCardTag.setOnClickListener(this);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Looks up which tag owns the selected page, then colours that tag red and the
                // other two light black.
                switch (tagTypes.get(i)) {
                    case R.id.txt_tag_goods:
                        goodsTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_theme_red));
                        moneyTag.setTextColor(ContextCompat.getColor(PointExchangeActivity.this,
                                R.color.common_text_black_light));
                        vipCardTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_text_black_light));
                        break;
                    case R.id.txt_tag_money:
                        goodsTag.setTextColor(ContextCompat.getColor(PointExchangeActivity.this,
                                R.color.common_text_black_light));
                        moneyTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_theme_red));
                        vipCardTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_text_black_light));
                        break;
                    case R.id.txt_tag_vip_card:
                        goodsTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_text_black_light));
                        moneyTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_text_black_light));
                        vipCardTag.setTextColor(ContextCompat.getColor(
                                PointExchangeActivity.this, R.color.common_theme_red));
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        exchangeType = getIntent().getIntExtra("exchangeType", 0);
        isPromoter = getIntent().getBooleanExtra("isPromoter", false);
    }

    @Override
    protected void loadData() {
        loadExchangeConfig();
    }

    @Override
    public void onClick(View v) {
        // Each tag jumps to the page whose `tagTypes` entry holds its own view id, so a click
        // still works when a zone before it is hidden.
        switch (v.getId()) {
            case R.id.txt_tag_goods:// 商品
                viewPager.setCurrentItem(indexOfTag(R.id.txt_tag_goods));
                break;
            case R.id.txt_tag_money:// 现金
                viewPager.setCurrentItem(indexOfTag(R.id.txt_tag_money));
                break;
            case R.id.txt_tag_vip_card:// 会员卡
                viewPager.setCurrentItem(indexOfTag(R.id.txt_tag_vip_card));
                break;
        }
    }

    /**
     * Linear search of `tagTypes` for a tag view id; an id not in the list falls back to page 0,
     * the goods page.
     */
    private int indexOfTag(int tagId) {
        for (int i = 0; i < tagTypes.size(); i++) {
            int tag = tagTypes.get(i);
            if (tag == tagId) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Fetches the menu setting, then builds the pages, shows the matching tags and sets the
     * adapter. Everything happens inside the success callback, so the pager gets no adapter until
     * the reply is parsed.
     */
    private void loadExchangeConfig() {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("key", "merchant.app.menu.setting");
        HttpUtils.request(this, "积分兑换配置", "https://api.example/merchant/app/public/config/get",
                paramsMap, new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result = response.body();
                        LogUtils.debug("积分兑换配置返回结果：" + result);
                        ResultInfo resultInfo = HttpUtils.parseResult(
                                PointExchangeActivity.this, result, false);
                        if (resultInfo.isOK()) {
                            // The data payload is JSON, and its `exchangeZone` field is itself a
                            // JSON string, so it is parsed a second time below. A failure at
                            // either step returns early, leaving the tag row hidden and no pages
                            // set.
                            JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo
                                    .getData());
                            if (jsonObject == null) {
                                return;
                            }
                            String exchangeZone = jsonObject.optString(
                                    "exchangeZone", "");
                            JSONObject jsonObject1 = JsonUtils
                                    .toJsonObject(exchangeZone);
                            if (jsonObject1 == null) {
                                return;
                            }
                            // `optInt` defaults to 0, so a missing flag counts as the zone being
                            // off.
                            int cash = jsonObject1.optInt("cash", 0);
                            int memberCard = jsonObject1.optInt("memberCard", 0);
                            // With neither extra zone, the single goods page is shown and
                            // `tagTypes` stays empty.
                            if (cash == 0 && memberCard == 0) {
                                tagLayout.setVisibility(View.GONE);

                                fragments.add(PointExchangeListFragment
                                        .newInstance(0, isPromoter));
                            } else {
                                tagLayout.setVisibility(View.VISIBLE);
                                // Goods is always the first page whenever the tag row is shown.
                                tagTypes.add(R.id.txt_tag_goods);

                                if (cash == 0 && memberCard == 1) {// 仅商品+会员卡
                                    tagTypes.add(R.id.txt_tag_vip_card);
                                    moneyTag.setVisibility(View.GONE);
                                    vipCardTag.setVisibility(View.VISIBLE);
                                    fragments.add(PointExchangeListFragment
                                            .newInstance(0, isPromoter));
                                    fragments.add(PointExchangeListFragment
                                            .newInstance(2, isPromoter));
                                    // Card becomes page 1 here, so the requested zone is remapped:
                                    // cash (1) has no page and falls back to 0, and card (2)
                                    // becomes 1. The `== 1` check runs first, so a 2 already
                                    // turned into 1 is not sent on to 0.
                                    if (exchangeType == 1) {
                                        exchangeType = 0;
                                    }
                                    if (exchangeType == 2) {
                                        exchangeType = 1;
                                    }
                                } else if (cash == 1 && memberCard == 0) {// 现金+商品
                                    tagTypes.add(R.id.txt_tag_money);
                                    moneyTag.setVisibility(View.VISIBLE);
                                    vipCardTag.setVisibility(View.GONE);
                                    fragments.add(PointExchangeListFragment
                                            .newInstance(0, isPromoter));
                                    fragments.add(PointExchangeListFragment
                                            .newInstance(1, isPromoter));
                                    // Cash is page 1 here, so a request for the missing card zone
                                    // (2) falls back to goods (0).
                                    if (exchangeType == 2) {
                                        exchangeType = 0;
                                    }
                                } else if (cash == 1 && memberCard == 1) {// 全部都有
                                    tagTypes.add(R.id.txt_tag_money);
                                    tagTypes.add(R.id.txt_tag_vip_card);
                                    moneyTag.setVisibility(View.VISIBLE);
                                    vipCardTag.setVisibility(View.VISIBLE);
                                    // With all three zones, the page index equals the zone number,
                                    // so `exchangeType` needs no remapping.
                                    fragments
                                            .add(PointExchangeListFragment.newInstance(
                                                    0, isPromoter));
                                    fragments
                                            .add(PointExchangeListFragment.newInstance(
                                                    1, isPromoter));
                                    fragments
                                            .add(PointExchangeListFragment.newInstance(
                                                    2, isPromoter));
                                }
                            }
                            viewPager.setAdapter(new FragmentTabAdapter(
                                    getSupportFragmentManager(), fragments));
                            // Uses the remapped index so the page that opens matches the zone the
                            // caller asked for.
                            viewPager.setCurrentItem(exchangeType);
                        }
                    }
                });
    }
}
