/*
 * Drives the points mall screen: it fetches the point balance, the user's account type, a menu
 * setting, H5 link settings and a banner picture from the server, and shows or hides parts of the
 * layout based on each reply. Each onResume reloads the balance and then runs a chain: user info,
 * then exchange config, then item list. Because of that order, isPromoter is set before the list
 * adapter is built. The shared selectedTab field picks the tab styling, the goodsType sent for the
 * list, the adapter and layout manager used, and whether a late list reply is dropped.
 * loadH5Config serves both silent visibility checks at load time and, with open set to true, taps
 * that launch a web page.
 */
package com.renvovik.hui313.view.home.point;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.PointExchangeThings;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.SpUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.adapter.PointExchangeGoodsAdapter;
import com.renvovik.hui313.view.adapter.PointExchangeMoneyAdapter;
import com.renvovik.hui313.view.adapter.PointExchangeVipCardAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 积分商城界面
 */
public class PointActivity extends BaseActivity implements View.OnClickListener {


    private TextView pointDetailText;//积分明细文本
    private TextView pointText;  //积分
    private TextView pointDescText;//积分说明文本
    private TextView toExchangeText; //前往兑换文本
    private TextView exchangeGoodsText; //兑换实物商品文本
    private TextView exchangeMoneyText; //兑换金钞文本
    private TextView exchangeVipCardText; //兑换会员卡文本
    private View goodsLineView; //实物商品选中线条
    private View moneyLineView; //金钞线条
    private View vipCardLineView; //会员卡线条
    private ImageView bannerImage; //广告图片
    private LinearLayout backLayout;  //返回布局
    private LinearLayout toExchangeLayout;    //跳转兑换布局
    private LinearLayout exchangeRecordLayout; //兑换记录布局
    private LinearLayout lotteryLayout; //抽奖布局
    private LinearLayout exchangeMenuLayout; //功能布局
    private LinearLayout exchangeMenuMoneyLayout; //金钞功能布局
    private LinearLayout exchangeMenuVipLayout; //会员卡功能布局
    private PointExchangeGoodsAdapter gridAdapter; //实物商品列表适配器
    private PointExchangeMoneyAdapter listAdapter; //金钞列表适配器
    private PointExchangeVipCardAdapter vipCardAdapter; //会员卡列表适配器
    private RecyclerView exchangeRecyclerView; //物品列表控件

    /**
     * Only 0, 1 and 2 are handled by selectTab and showGoods. The same value is sent to the server
     * as goodsType, and it is passed to the exchange screen when the "go exchange" text is tapped.
     */
    private int selectedTab = 0; //标签索引号,0代表实物商品标签

    /**
     * Set from the account type in loadUserInfo. It is read when building the goods grid adapter
     * and when opening the exchange screen. It stays false until that reply arrives.
     */
    private boolean isPromoter = false; //是否推广者


    @Override
    protected int getLayoutId() {
        return R.layout.activity_point;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), -2, false);

        backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
        pointDetailText = (TextView) findViewById(R.id.txt_point_detail);
        pointText = (TextView) findViewById(R.id.txt_point);
        pointDescText = (TextView) findViewById(R.id.txt_point_desc);
        // Hidden until the integralDesc H5 setting returns non-empty content, which is checked in
        // loadH5Config.
        pointDescText.setVisibility(View.GONE);
        toExchangeText = (TextView) findViewById(R.id.txt_to_point_exchange);
        toExchangeText.setVisibility(View.GONE); //默认隐藏,有上架物品时才显示
        toExchangeLayout = (LinearLayout) findViewById(R.id.lLayout_to_point_exchange); //跳转积分兑换
        exchangeGoodsText = (TextView) findViewById(R.id.txt_exchange_goods); //兑换物品
        exchangeMoneyText = (TextView) findViewById(R.id.txt_exchange_money); //兑换金钞
        exchangeVipCardText = (TextView) findViewById(R.id.txt_exchange_vip_card); //兑换会员卡
        goodsLineView = findViewById(R.id.view_line_goods); //物品底部线条
        moneyLineView = findViewById(R.id.view_line_money); //金钞底部线条
        vipCardLineView = findViewById(R.id.view_line_vip_card); //会员卡底部线条
        exchangeRecordLayout = (LinearLayout) findViewById(R.id.lLayout_to_point_exchange_record);  //跳转积分兑换记录
        lotteryLayout = (LinearLayout) findViewById(R.id.lLayout_to_point_lottery);
        // Shown only once the doLottery setting carries a link; the lottery entry is otherwise
        // never visible.
        lotteryLayout.setVisibility(View.GONE);
        bannerImage = (ImageView) findViewById(R.id.img_banner); //广告大图
        // Becomes visible only if the memberdaylianjie setting has content. Its picture is loaded
        // separately by loadBannerImage and does not affect visibility.
        bannerImage.setVisibility(View.GONE);
        exchangeMenuLayout = (LinearLayout) findViewById(R.id.lLayout_exchange_menu); //功能布局
        // The menu and its money and VIP-card entries stay hidden until loadExchangeConfig reads
        // the cash and memberCard flags from the server.
        exchangeMenuLayout.setVisibility(View.GONE);
        exchangeMenuMoneyLayout = (LinearLayout) findViewById(R.id.lLayout_exchange_menu_money); //金钞功能布局
        exchangeMenuMoneyLayout.setVisibility(View.GONE);
        exchangeMenuVipLayout = (LinearLayout) findViewById(R.id.lLayout_exchange_menu_vip); //会员卡功能布局
        exchangeMenuVipLayout.setVisibility(View.GONE);
        exchangeRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_exchange);  //物品列表控件
        // Turns off nested-scroll dispatch from the item list to its parent views.
        exchangeRecyclerView.setNestedScrollingEnabled(false);
    }

    @Override
    protected void initListeners() {
        // Every view registered here routes to onClick below, which switches on the view id.
        pointDetailText.setOnClickListener(this); //积分明细文本监听
        pointDescText.setOnClickListener(this); //积分说明文本监听
        backLayout.setOnClickListener(this); //返回布局监听
        toExchangeText.setOnClickListener(this); //前往兑换文本监听
        toExchangeLayout.setOnClickListener(this); //进入兑换布局监听
        exchangeGoodsText.setOnClickListener(this); //兑换实物商品监听
        exchangeMoneyText.setOnClickListener(this); //兑换金钞监听
        exchangeVipCardText.setOnClickListener(this); //兑换会员卡监听
        exchangeRecordLayout.setOnClickListener(this); //兑换记录监听
        lotteryLayout.setOnClickListener(this);
        bannerImage.setOnClickListener(this); //广告监听
    }

    @Override
    protected void loadData() {
        //加载积分说明H5
        loadH5Config(false, "integralDesc");
        // With open set to false, each of these H5 calls only toggles the visibility of its entry
        // (description text, lottery layout, banner) and launches nothing. Each call fetches the
        // same settings list on its own.
        loadH5Config(false, "doLottery");
        //加载广告数据
        loadH5Config(false, "memberdaylianjie");
        //加载广告图片
        loadBannerImage();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_banner: //广告图片
                //加载广告数据
                loadH5Config(true, "memberdaylianjie");
                // A banner tap fetches the H5 settings again with open set to true, because the
                // member day link is not stored from the load-time call.
                break;
            case R.id.lLayout_back: //返回布局
                finish();
                break;
            case R.id.txt_point_detail://积分明细
                Intent toPointTerm = new Intent(this, PointTermListActivity.class);
                startActivity(toPointTerm);
                break;
            case R.id.txt_point_desc: //积分说明
                //加载积分说明H5
                loadH5Config(true, "integralDesc");
                break;
            case R.id.txt_to_point_exchange: //跳转积分兑换页
                // Opens the exchange screen at the currently selected tab, while the layout entry
                // below always opens it at tab 0.
                openExchange(selectedTab);
                break;
            case R.id.lLayout_to_point_exchange: //进入兑换布局
                openExchange(0);
                break;
            case R.id.lLayout_to_point_exchange_record: //兑换记录
                Intent toPointExchangeRecord = new Intent(this, PointExchangeRecordListActivity.class);
                startActivity(toPointExchangeRecord);
                break;
            case R.id.lLayout_to_point_lottery:
                loadH5Config(true, "doLottery");
                break;
            case R.id.txt_exchange_goods: //兑换实物商品
                // Each tab tap first updates selectedTab and the styling, then reloads the list.
                // This order is needed because loadExchangeGoods reads selectedTab for its
                // goodsType parameter and for the stale-reply check.
                selectTab(0);
                loadExchangeGoods();
                break;
            case R.id.txt_exchange_money: //兑换金钞
                selectTab(1);
                loadExchangeGoods();
                break;
            case R.id.txt_exchange_vip_card: //兑换会员卡
                selectTab(2);
                loadExchangeGoods();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, so the balance and the whole user info to config
        // to list chain refresh each time the screen is shown again.
        loadPointBalance();
        loadUserInfo();
    }

    /**
     * 打开积分兑换
     *
     * @param exchangeType 兑换类型
     */
    private void openExchange(int exchangeType) {
        Intent toPointExchange = new Intent(this, PointExchangeActivity.class);
        // The exchange screen receives the tab index under "exchangeType" and the promoter flag as
        // last loaded. If the user info reply has not arrived yet, isPromoter is still false.
        toPointExchange.putExtra("exchangeType", exchangeType);
        toPointExchange.putExtra("isPromoter", isPromoter);
        startActivity(toPointExchange);
    }

    /**
     * 选择标签
     *
     * @param tab 标签索引号
     */
    private void selectTab(int tab) {
        // Only selectedTab and the styling change here; the caller must reload the list itself. A
        // value outside 0 to 2 updates selectedTab but changes no views.
        selectedTab = tab;
        switch (selectedTab) {
            case 0:  //实物商品
                // The chosen tab gets yellow text and its underline, and the other two tabs get
                // black text with their underlines removed.
                exchangeGoodsText.setTextColor(ContextCompat.getColor(this, R.color.common_text_yellow));
                exchangeMoneyText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                exchangeVipCardText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                goodsLineView.setVisibility(View.VISIBLE);
                moneyLineView.setVisibility(View.GONE);
                vipCardLineView.setVisibility(View.GONE);
                break;
            case 1:  //金钞
                exchangeGoodsText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                exchangeMoneyText.setTextColor(ContextCompat.getColor(this, R.color.common_text_yellow));
                exchangeVipCardText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                goodsLineView.setVisibility(View.GONE);
                moneyLineView.setVisibility(View.VISIBLE);
                vipCardLineView.setVisibility(View.GONE);
                break;
            case 2://会员卡
                exchangeGoodsText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                exchangeMoneyText.setTextColor(ContextCompat.getColor(this, R.color.common_text_black));
                exchangeVipCardText.setTextColor(ContextCompat.getColor(this, R.color.common_text_yellow));
                goodsLineView.setVisibility(View.GONE);
                moneyLineView.setVisibility(View.GONE);
                vipCardLineView.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
        // Requests extended user info with no parameters. On a parse failure or a null UserExt the
        // callback returns early, so the exchange config and the item list are not loaded on this
        // resume.
        HttpUtils.request(this, "用户扩展信息", "https://app.points-mall.example/merchant/app/personal/pinfo/get", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.info("用户扩展信息返回结果：" + result);

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                if (!resultInfo.isOK())
                    return;

                //解析UserExt
                UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (userExt == null)
                    return;

                // Account type 1 marks a promoter, and any other value clears the flag. This must
                // happen before loadExchangeConfig so the goods adapter built later sees the
                // current value.
                isPromoter = userExt.getAccountType() == 1;

                //加载积分兑换配置
                loadExchangeConfig();
            }
        });
    }

    /**
     * 加载积分兑换配置
     */
    private void loadExchangeConfig() {
        Map<String, String> paramsMap = new HashMap<>();
        // The menu setting is read from a nested "integral" object. Its "cash" and "memberCard"
        // flags default to 0 when they are absent.
        paramsMap.put("key", "merchant.app.menu.setting");
        HttpUtils.request(this, "积分兑换配置", "https://app.points-mall.example/merchant/app/public/config/get", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.debug("积分兑换配置返回结果：" + result);

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                if (!resultInfo.isOK())
                    return;

                JSONObject obj = JsonUtils.toJsonObject(resultInfo.getData());
                if (obj == null)
                    return;

                // The "integral" value is itself a JSON string, so it is parsed a second time. A
                // missing value becomes an empty string, and the callback stops if that parse
                // returns null.
                JSONObject obj2 = JsonUtils.toJsonObject(obj.optString("integral", ""));
                if (obj2 == null)
                    return;

                // For example, cash 1 and memberCard 0 shows the money entry, hides the VIP entry,
                // and resets a selected tab 2 to 0 before loading. Any combination other than the
                // four 0/1 pairs shows the menu but leaves both entries and the list unchanged.
                int cash = obj2.optInt("cash", 0);
                int memberCard = obj2.optInt("memberCard", 0);

                //金钞和会员卡都不显示
                if (cash == 0 && memberCard == 0) {
                    // With both flags at 0, only physical goods remain, so the tab is forced to 0
                    // before the list is loaded.
                    exchangeMenuLayout.setVisibility(View.GONE);
                    selectTab(0);
                    loadExchangeGoods();
                } else {

                    //显示功能布局
                    exchangeMenuLayout.setVisibility(View.VISIBLE);

                    if (cash == 0 && memberCard == 1) { //金钞不显示,只显示会员卡
                        exchangeMenuMoneyLayout.setVisibility(View.GONE);
                        exchangeMenuVipLayout.setVisibility(View.VISIBLE);
                        //如果当前是金钞标签
                        if (selectedTab == 1) {
                            // Falls back to goods because the money entry is now hidden, and
                            // selectedTab must point at a visible tab before loadExchangeGoods
                            // sends it as goodsType.
                            selectTab(0);
                        }
                        //加载积分兑换东西
                        loadExchangeGoods();

                    } else if (cash == 1 && memberCard == 0) { //金钞显示,会员卡不显示
                        exchangeMenuMoneyLayout.setVisibility(View.VISIBLE);
                        exchangeMenuVipLayout.setVisibility(View.GONE);
                        //如果当前是会员卡标签
                        if (selectedTab == 2) {
                            selectTab(0);
                        }
                        //加载积分兑换东西
                        loadExchangeGoods();

                    } else if (cash == 1 && memberCard == 1) {  //金钞和会员卡都显示
                        exchangeMenuMoneyLayout.setVisibility(View.VISIBLE);
                        exchangeMenuVipLayout.setVisibility(View.VISIBLE);
                        //加载积分兑换东西
                        loadExchangeGoods();
                    }
                }
            }
        });
    }

    /**
     * 加载积分余额
     */
    private void loadPointBalance() {
        // Shows 0 when the reply has no "integral" field. On a failed or unparseable reply, the
        // previous text is left as it was.
        HttpUtils.request(this, "积分", "https://app.points-mall.example/merchant/app/integral/remainder/get", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.debug("积分返回结果：" + result);

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                if (!resultInfo.isOK())
                    return;

                JSONObject obj = JsonUtils.toJsonObject(resultInfo.getData());
                if (obj == null)
                    return;

                int point = obj.optInt("integral", 0);
                pointText.setText(String.valueOf(point));
            }
        });
    }

    /**
     * 加载积分兑换东西
     */

    private void loadExchangeGoods() {

        Map<String, String> paramsMap = new HashMap<>();
        // Only the first page of four items is requested, so this screen shows at most four items
        // for the selected type.
        paramsMap.put("pageNum", "1");
        paramsMap.put("pageSize", "4");
        // The tab is captured when the request is sent, so the reply can be checked against the
        // tab that is still selected. For example, if the user taps money (1) and then goods (0)
        // before the first reply arrives, the reply for 1 is ignored.
        final int goodsType = selectedTab;
        paramsMap.put("goodsType", String.valueOf(goodsType));
        HttpUtils.request(this, "积分兑换东西列表", "https://app.points-mall.example/merchant/app/integral/goods/list", paramsMap, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.debug("积分兑换东西列表返回结果：" + result);

                //标签已切换,忽略其他类型的返回结果
                if (goodsType != selectedTab)
                    return;

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                // A failed, unparseable or empty reply hides the list and the "go exchange" text
                // through hideGoods. This only applies when the reply still matches the selected
                // tab.
                if (!resultInfo.isOK()) {
                    hideGoods();
                    return;
                }

                JSONObject obj = JsonUtils.toJsonObject(resultInfo.getData());
                if (obj == null) {
                    hideGoods();
                    return;
                }

                // Items are read from the "list" key of the data object. A missing key gives an
                // empty string, which is then treated as empty.
                List<PointExchangeThings> goods = JsonUtils.toList(obj.optString("list"), PointExchangeThings[].class);
                if (StringUtils.isEmpty(goods)) {
                    hideGoods();
                    return;
                }

                //物品列表可见
                exchangeRecyclerView.setVisibility(View.VISIBLE);
                //有上架,因此"前往兑换"文本显示
                toExchangeText.setVisibility(View.VISIBLE);

                // All three adapters are cleared and dropped before one is rebuilt for the current
                // tab. As a result, only the adapter matching selectedTab is still referenced
                // after showGoods.
                if (gridAdapter != null) {
                    gridAdapter.clearItems();
                    gridAdapter = null;
                }
                if (listAdapter != null) {
                    listAdapter.clearItems();
                    listAdapter = null;
                }
                if (vipCardAdapter != null) {
                    vipCardAdapter.clearItems();
                    vipCardAdapter = null;
                }

                //显示物品列表
                showGoods(goods);
            }
        });
    }

    /**
     * 显示物品列表
     */
    private void showGoods(List<PointExchangeThings> goods) {
        // By the time this runs, the callback has already checked that selectedTab equals the
        // request's goodsType, so the adapter chosen here matches the data type.
        switch (selectedTab) {
            case 0:
                // Only the goods adapter receives isPromoter; the money and VIP-card adapters are
                // built without it.
                gridAdapter = new PointExchangeGoodsAdapter(this, goods, isPromoter);
                gridAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {

                        Intent toPointExchangeDetail = new Intent(PointActivity.this, PointExchangeDetailActivity.class);
                        // The click reads the id from the same list given to the adapter, indexed
                        // by the clicked position, and sends it to the detail screen as
                        // "thingsId".
                        toPointExchangeDetail.putExtra("thingsId", goods.get(position).getId());
                        startActivity(toPointExchangeDetail);

                    }
                });
                // Goods use a two-column grid, while money and VIP cards below use a single
                // vertical list. The layout manager is replaced on every load because the tab may
                // have changed.
                exchangeRecyclerView.setLayoutManager(new GridLayoutManager(this, 2));
                exchangeRecyclerView.setAdapter(gridAdapter);
                break;
            case 1:
                listAdapter = new PointExchangeMoneyAdapter(this, goods);
                listAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {

                        Intent toPointExchangeDetail = new Intent(PointActivity.this, PointExchangeDetailActivity.class);
                        toPointExchangeDetail.putExtra("thingsId", goods.get(position).getId());
                        startActivity(toPointExchangeDetail);
                    }
                });
                exchangeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                exchangeRecyclerView.setAdapter(listAdapter);
                break;
            case 2:
                vipCardAdapter = new PointExchangeVipCardAdapter(this, goods);
                vipCardAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                    @Override
                    public void onItemClick(View v, int position) {

                        Intent toPointExchangeDetail = new Intent(PointActivity.this, PointExchangeDetailActivity.class);
                        toPointExchangeDetail.putExtra("thingsId", goods.get(position).getId());
                        startActivity(toPointExchangeDetail);
                    }
                });
                exchangeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
                exchangeRecyclerView.setAdapter(vipCardAdapter);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏物品列表
     */
    private void hideGoods() {
        //隐藏物品列表
        exchangeRecyclerView.setVisibility(View.GONE);
        //没有上架,因此"前往兑换"文本隐藏
        toExchangeText.setVisibility(View.GONE);
    }

    /**
     * [H5]获取H5配置
     */
    private void loadH5Config(final boolean open, final String configName) {
        Map<String, String> paramsMap = new HashMap<>();
        // Every call requests the whole H5 settings list and picks the one entry whose English
        // name equals configName. If nothing matches, content stays empty and that entry is
        // hidden.
        paramsMap.put("key", "app.H5.setting");
        HttpUtils.request(this, "获取H5配置-积分商城", "https://app.points-mall.example/merchant/app/public/config/get", paramsMap, new StringCallback() {

            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // The progress dialog is shown only for user taps (open is true). The load-time
                // checks run without it.
                if (open) {
                    showProgressDialog();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                // Dismissed at the start of both onSuccess and onError, whether or not open is
                // true, so a tapped request does not leave the dialog showing after a reply.
                dismissProgressDialog();

                String result = response.body();
                LogUtils.debug("获取H5配置-积分商城返回结果：" + result);

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                if (!resultInfo.isOK())
                    return;

                //获取ConfigInfo列表
                List<ConfigInfo> configs = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configs))
                    return;

                String content = "";
                // The loop stops at the first match, so if two entries share an English name, the
                // earlier one is used.
                for (ConfigInfo configInfo : configs) {
                    if (configName.equals(configInfo.getEnglishName())) {
                        content = configInfo.getContent();
                        break;
                    }
                }

                switch (configName) {
                    case "integralDesc": //积分说明

                        if (StringUtils.isEmpty(content)) {//无积分说明就隐藏积分说明文本
                            pointDescText.setVisibility(View.GONE);
                        } else {
                            //显示积分说明文本
                            pointDescText.setVisibility(View.VISIBLE);
                            if (open) {
                                Bundle bundle = new Bundle();
                                // The web page title reuses the current label of the description
                                // text.
                                bundle.putString("title", pointDescText.getText().toString());
                                // The description and member day links go through
                                // UserSession.buildUrlWithToken, whereas the lottery link below
                                // has its token appended by hand.
                                bundle.putString("url", UserSession.buildUrlWithToken(PointActivity.this, content));
                                PhoneUtils2.startWebActivity(PointActivity.this, bundle);
                            }
                        }

                        break;
                    case "memberdaylianjie": //会员日

                        if (StringUtils.isEmpty(content)) {//无会员日链接就隐藏会员日
                            bannerImage.setVisibility(View.GONE);
                        } else {
                            //显示会员日
                            bannerImage.setVisibility(View.VISIBLE);
                            if (open) {
                                //打开会员日H5页面
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "会员日");
                                bundle.putString("url", UserSession.buildUrlWithToken(PointActivity.this, content));
                                PhoneUtils2.startWebActivity(PointActivity.this, bundle);
                            }
                        }

                        break;

                    case "doLottery": //抽奖
                        if (StringUtils.isEmpty(content)) {//无抽奖链接就隐藏抽奖入口
                            lotteryLayout.setVisibility(View.GONE);
                        } else {
                            //显示抽奖入口
                            lotteryLayout.setVisibility(View.VISIBLE);
                            if (open) {
                                //打开抽奖H5页面,链接后附带token

                                String token = (String) SpUtils.get(PointActivity.this, "token", "");
                                StringBuilder stringBuilder = new StringBuilder(content);
                                stringBuilder.append("&token=").append(token);
                                String temp = stringBuilder.toString();
                                Bundle bundle = new Bundle();
                                bundle.putString("title", "抽奖专区");
                                bundle.putString("url", temp);
                                PhoneUtils2.startWebActivity(PointActivity.this, bundle);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }

    /**
     * [app]获取图片配置-积分商城图片
     */
    private void loadBannerImage() {
        Map<String, String> paramsMap = new HashMap<>();
        // Reads the image settings list. Only the "memberDay" entry is used, and its content is
        // loaded into the banner by Glide.
        paramsMap.put("key", "app.img.setting");
        HttpUtils.request(this, "图片配置-积分商城图片", "https://app.points-mall.example/merchant/app/public/config/get", paramsMap, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {

                String result = response.body();
                LogUtils.debug("图片配置-积分商城图片返回结果：" + result);

                //解析原始结果
                ResultInfo resultInfo = HttpUtils.parseResult(PointActivity.this, result, false);
                if (!resultInfo.isOK())
                    return;

                //获取ConfigInfo列表
                List<ConfigInfo> configInfos = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(configInfos))
                    return;

                // Loading the picture does not change visibility. The banner stays hidden unless
                // the memberdaylianjie link was found in the H5 settings.
                for (ConfigInfo configInfo : configInfos) {
                    String url = configInfo.getContent();
                    String englishName = configInfo.getEnglishName();
                    switch (englishName) {
                        case "memberDay": //会员日图片
                            // If several entries are named memberDay, each one loads into the same
                            // view in turn, and Glide keeps only the last request for that view.
                            GlideImageLoader.with(PointActivity.this).load(url).into(bannerImage);
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }
}
