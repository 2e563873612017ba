/*
 * Builds the promoter section of the home screen: it inflates one layout into this LinearLayout,
 * fills count and tip views from several independent HTTP requests, and draws an income bar chart
 * inside an EchartView web page. Construction with the three-argument constructor runs initView
 * and then bindListeners. refresh() starts the summary, new-merchant, text-config and image-config
 * requests, and each callback writes straight into its views. For the chart, loading the page
 * triggers getPromoterProfitChartData, which caches the response in chartData; updateChart then
 * picks the day, week or month list by the checked radio button and passes it to drawChart. Clicks
 * go through openModule, which runs a permission check before starting any activity.
 */
package com.renvovik.hui313.view.home;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.abel533.echarts.Grid;
import com.github.abel533.echarts.axis.AxisLabel;
import com.github.abel533.echarts.axis.AxisLine;
import com.github.abel533.echarts.axis.AxisTick;
import com.github.abel533.echarts.axis.CategoryAxis;
import com.github.abel533.echarts.axis.SplitLine;
import com.github.abel533.echarts.axis.ValueAxis;
import com.github.abel533.echarts.code.Position;
import com.github.abel533.echarts.json.GsonOption;
import com.github.abel533.echarts.series.Bar;
import com.github.abel533.echarts.style.LineStyle;
import com.github.abel533.echarts.style.TextStyle;
import com.github.abel533.echarts.style.itemstyle.Normal;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.PromoterChartData;
import com.renvovik.hui313.entity.PromoterChartDataItem;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.home.promoter.MerchantListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalApplyProductListActivity;
import com.renvovik.hui313.view.home.promoter.TerminalDeliverManageActivity;
import com.renvovik.hui313.view.home.promoter.TerminalManageActivity;
import com.renvovik.hui313.view.home.promoter.TerminalTransferManageActivity;
import com.renvovik.hui313.widget.EchartView;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ Description 推广员端 首页功能模块
 */
public class HomePromoterModuleView extends LinearLayout implements View.OnClickListener {

    /**
     * Set only in initView; the same holds for the dialog and every view field below.
     */
    private Context context;
    /**
     * 加载框，用于点击模块验证用户权限时弹出
     */
    private Dialog loadingDialog;

    /**
     * 图表控件
     */
    private EchartView chartView;
    /**
     * 筛选日期的组件
     */
    private RadioGroup dateRadioGroup;
    /**
     * 图标的数据对象
     */
    private PromoterChartData chartData;

    /**
     * 待划拨 布局
     */
    private LinearLayout transferLayout;
    /**
     * 待发货 布局
     */
    private LinearLayout deliverLayout;
    /**
     * 总商户 布局
     */
    private LinearLayout merchantLayout;
    /**
     * 终端管理 布局
     */
    private LinearLayout terminalManageLayout;

    /**
     * 待划拨 数量
     */
    private TextView notTransferNumText;
    /**
     * 待发货 数量
     */
    private TextView notDeliverNumText;
    /**
     * 总商户 数量
     */
    private TextView totalMerchantNumText;
    /**
     * 终端管理 数量
     */
    private TextView totalTerminalNumText;
    /**
     * 新增商户 数量
     */
    private TextView newMerchantNumText;

    /**
     * 终端申请 图片
     */
    private ImageView applyImage;
    /**
     * 推广员动作图标 图片
     */
    private ImageView promoterIcon;
    /**
     * 收益统计动作图标 图片
     */
    private ImageView profitIcon;

    /**
     * These eight tip views start with whatever the layout defines and are overwritten by
     * getConfigDocSetting, each keyed by one English name in its switch.
     */
    private TextView promoterTipText;
    private TextView profitTipText;
    private TextView promoterDescTipText;
    private TextView profitDescTipText;
    private TextView notTransferTipText;
    private TextView notDeliverTipText;
    private TextView totalMerchantTipText;
    private TextView totalTerminalTipText;
    /**
     * Wraps the whole chart area; refresh hides it for employee accounts and shows it otherwise.
     */
    private LinearLayout chartLayout;

    /**
     * This constructor skips initView and bindListeners, so every field stays null; refresh and
     * onClick need an instance built with the three-argument constructor.
     */
    public HomePromoterModuleView(Context context) {
        super(context);
    }

    /**
     * The order is required: bindListeners attaches listeners to views that initView has just
     * looked up.
     */
    public HomePromoterModuleView(Context context, ViewGroup viewGroup, Dialog dialog) {
        super(context);
        initView(context, viewGroup, dialog);
        bindListeners();
    }

    private void initView(Context context, ViewGroup viewGroup, Dialog dialog) {
        this.context = context;
        this.loadingDialog = dialog;
        // With attachToRoot false, viewGroup only supplies layout parameters; the inflated tree is
        // attached to this view by the addView call below instead.
        View mainView = LayoutInflater.from(context).inflate(R.layout.view_home_promoter_module, viewGroup, false);
        addView(mainView);

        chartView = mainView.findViewById(R.id.echartView);
        dateRadioGroup = mainView.findViewById(R.id.rGroup_check);

        transferLayout = mainView.findViewById(R.id.lLayout_to_transfer);
        deliverLayout = mainView.findViewById(R.id.lLayout_to_deliver);
        merchantLayout = mainView.findViewById(R.id.lLayout_to_merchant);
        terminalManageLayout = mainView.findViewById(R.id.lLayout_terminal_manage);

        notTransferNumText = mainView.findViewById(R.id.txt_not_transfer_num);
        notDeliverNumText = mainView.findViewById(R.id.txt_not_deliver_num);
        totalMerchantNumText = mainView.findViewById(R.id.txt_total_merchant_num);
        totalTerminalNumText = mainView.findViewById(R.id.txt_total_terminal_num);

        applyImage = mainView.findViewById(R.id.img_terminal_apply);
        // The apply image and the new-merchant badge start hidden; only the image-config and
        // new-merchant callbacks can make them visible.
        applyImage.setVisibility(View.GONE);
        newMerchantNumText = mainView.findViewById(R.id.txt_new_merchant_num);
        newMerchantNumText.setVisibility(View.GONE);

        promoterIcon = mainView.findViewById(R.id.img_promoter_ic);
        profitIcon = mainView.findViewById(R.id.img_profit_ic);

        promoterTipText = mainView.findViewById(R.id.txt_promoter_tip);
        profitTipText = mainView.findViewById(R.id.txt_profit_tip);
        promoterDescTipText = mainView.findViewById(R.id.txt_promoter_desc_tip);
        profitDescTipText = mainView.findViewById(R.id.txt_profit_desc_tip);
        notTransferTipText = mainView.findViewById(R.id.txt_not_transfer_tip);
        notDeliverTipText = mainView.findViewById(R.id.txt_not_deliver_tip);
        totalMerchantTipText = mainView.findViewById(R.id.txt_total_merchant_tip);
        totalTerminalTipText = mainView.findViewById(R.id.txt_total_terminal_tip);

        chartLayout = mainView.findViewById(R.id.lLayout_chart);
    }

    private void bindListeners() {
        transferLayout.setOnClickListener(this);
        deliverLayout.setOnClickListener(this);
        merchantLayout.setOnClickListener(this);
        terminalManageLayout.setOnClickListener(this);
        applyImage.setOnClickListener(this);
        // Switching the period clears the chart and redraws it from the cached chartData, with no
        // new network request.
        dateRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // 切换日期刷新图表
                chartView.clearChart();
                updateChart();
            }
        });
        // The chart fetch is tied to page load, so every loadUrl in refresh(true) leads to exactly
        // one data request once the page has finished loading.
        chartView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                getPromoterProfitChartData();
            }
        });
    }

    /**
     * 点击功能模块事件
     */
    @Override
    public void onClick(View v) {
        // Each clickable area maps to a module key; the same string is the permission key for
        // checkForceOperation and the selector in openModule's switch, so a new key must be added
        // in both places.
        switch (v.getId()) {
            case R.id.lLayout_to_transfer:
                // 待划拨
                openModule("daihuabo");
                break;
            case R.id.lLayout_to_deliver:
                // 待发货
                openModule("daifahuo");
                break;
            case R.id.lLayout_to_merchant:
                // 商户列表
                openModule("shanghuliebiao");
                break;
            case R.id.lLayout_terminal_manage:
                // 终端管理
                openModule("zhongduanguanli");
                break;
            case R.id.img_terminal_apply:
                // 打开终端申请页面
                openModule("shenlingzhongduan");
                break;
        }
    }

    /**
     * 刷新数据
     */
    public void refresh(boolean isLoadChart) {
        // These four requests are not ordered or awaited; each callback updates its own views
        // whenever it arrives.
        getPromoterSummaryData();
        getPromoterNewMerchantNum();
        getConfigDocSetting();
        getConfigImgSetting();

        // Employee accounts get no chart and no chart request at all in this call.
        if (UserSession.isEmployee(context)) {
            LogUtils.debug("员工账号，不展示图表");
            chartLayout.setVisibility(GONE);
        } else {
            LogUtils.debug("正式账号，展示图表");
            chartLayout.setVisibility(VISIBLE);
            // True reloads the page, and the data then comes via onPageFinished; false fetches
            // into the page already loaded, which relies on an earlier refresh(true).
            if (isLoadChart) {
                LogUtils.debug("重新加载图表");
                chartView.loadUrl("file:///android_asset/echart/echarts.html");
            } else {
                LogUtils.debug("刷新当前图表");
                getPromoterProfitChartData();
            }
        }
    }

    /**
     * 获取配置的文案信息
     */
    private void getConfigDocSetting() {
        // Text and image settings share one endpoint and differ only in this "key" parameter.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.document.setting");
        HttpUtils.request(context, "文案配置-首页推广员端文案",
                "https://app.shop.example/merchant/app/public/config/get", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String resultString = response.body();
                LogUtils.info("文案配置-首页推广员端文案返回结果：" + resultString);
                ResultInfo resultInfo = HttpUtils.parseResult(context, resultString, false);
                // On a non-OK result the method returns quietly, so the tips keep their previous
                // text.
                if (!resultInfo.isOK()) {
                    return;
                }
                List<ConfigInfo> infoList = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                // An empty or missing list leaves every tip unchanged.
                if (StringUtils.isEmpty(infoList)) {
                    return;
                }
                // Names not listed in the switch are ignored; if two entries share a name, the
                // later one in the list wins.
                for (ConfigInfo info : infoList) {
                    String content = info.getContent();
                    switch (info.getEnglishName()) {
                        case "tuiguangyuancaozuoWorld":
                            promoterTipText.setText(content);
                            break;
                        case "tuiguangyuancaozuojieshaoWorld":
                            promoterDescTipText.setText(content);
                            break;
                        case "shouyitongjiWorld":
                            profitTipText.setText(content);
                            break;
                        case "shouyitongjijieshaoWorld":
                            profitDescTipText.setText(content);
                            break;
                        case "daihuaboWorld":
                            notTransferTipText.setText(content);
                            break;
                        case "daifahuoWorld":
                            notDeliverTipText.setText(content);
                            break;
                        case "shanghuliebiaoWorld":
                            totalMerchantTipText.setText(content);
                            break;
                        case "zhongduanguanliWorld":
                            totalTerminalTipText.setText(content);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 获取配置的图片信息
     */
    private void getConfigImgSetting() {
        // Same request shape as getConfigDocSetting, but for image URLs.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.img.setting");
        HttpUtils.request(context, "图片配置-首页推广员端图片",
                "https://app.shop.example/merchant/app/public/config/get", params, new StringCallback() {

            @Override
            public void onSuccess(Response<String> response) {
                String resultString = response.body();
                LogUtils.info("图片配置-首页推广员端图片返回结果：" + resultString);
                ResultInfo resultInfo = HttpUtils.parseResult(context, resultString, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                List<ConfigInfo> infoList = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                if (StringUtils.isEmpty(infoList)) {
                    return;
                }
                for (ConfigInfo info : infoList) {
                    String content = info.getContent();
                    switch (info.getEnglishName()) {
                        // The apply image needs two conditions: a non-employee account and
                        // non-empty content. For example, a regular account with empty content
                        // still hides it.
                        case "applyTerminal":
                            if (UserSession.isEmployee(context)) {
                                LogUtils.debug("员工账号，不展示终端申请");
                                applyImage.setVisibility(GONE);
                            } else {
                                LogUtils.debug("正式账号，展示终端申请");
                                if (StringUtils.isEmpty(content)) {
                                    applyImage.setVisibility(GONE);
                                } else {
                                    applyImage.setVisibility(VISIBLE);
                                    // The same drawable serves as placeholder while loading and as
                                    // fallback when loading fails.
                                    GlideImageLoader.with(context)
                                            .load(content)
                                            .placeholder(R.drawable.pr_ta_b)
                                            .error(R.drawable.pr_ta_b)
                                            .into(applyImage);
                                }
                            }
                            break;
                        case "promoterOperation":
                            // These icons are loaded with no placeholder or error image, unlike
                            // the apply image.
                            GlideImageLoader.with(context).load(content).into(promoterIcon);
                            break;
                        case "revenueStatistics":
                            GlideImageLoader.with(context).load(content).into(profitIcon);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 获取 推广员汇总数据
     */
    private void getPromoterSummaryData() {
        // No parameters are sent; the server answers for the current user.
        HttpUtils.request(context, "推广员汇总数据",
                "https://app.shop.example/merchant/app/spreader/index/data", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String resultString = response.body();
                LogUtils.info("推广员汇总数据返回结果：" + resultString);
                ResultInfo resultInfo = HttpUtils.parseResult(context, resultString, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // optString falls back to "0" for an absent key. For example, {"applyNum":3} shows
                // 3 awaiting transfer and 0 for the three other counts.
                notTransferNumText.setText(jsonObject.optString("applyNum", "0"));// 待划拨数量
                notDeliverNumText.setText(jsonObject.optString("deliverNum", "0"));// 待发货数量
                totalTerminalNumText.setText(jsonObject.optString("totalApplyCount", "0"));// 总终端数量
                totalMerchantNumText.setText(jsonObject.optString("totalUsers", "0"));// 总商户数量
            }
        });
    }

    /**
     * 获取 推广员新增商户数量
     */
    private void getPromoterNewMerchantNum() {
        HttpUtils.request(context, "推广员新增商户数量",
                "https://app.shop.example/merchant/app/personal/app/new/merchant/num", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String resultString = response.body();
                LogUtils.info("推广员新增商户数量返回结果：" + resultString);
                ResultInfo resultInfo = HttpUtils.parseResult(context, resultString, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                JSONObject jsonObject = JsonUtils.toJsonObject(resultInfo.getData());
                if (jsonObject == null) {
                    return;
                }
                // optInt defaults to 0 when the key is absent. A value of 5 shows "+5"; 0 or a
                // negative value hides the badge.
                int newMerchantNum = jsonObject.optInt("merchantNum", 0);// 新增商户数量
                if (newMerchantNum > 0) {
                    newMerchantNumText.setVisibility(View.VISIBLE);
                    newMerchantNumText.setText(String.valueOf("+" + newMerchantNum));
                } else {
                    newMerchantNumText.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 获取 推广员收益图表数据
     */
    private void getPromoterProfitChartData() {
        HttpUtils.request(context, "推广员收益图表数据",
                "https://app.shop.example/merchant/app/spreader/index/reve/data", null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String resultString = response.body();
                LogUtils.info("推广员收益图表数据返回结果：" + resultString);
                ResultInfo resultInfo = HttpUtils.parseResult(context, resultString, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                // Each successful fetch replaces the cache, which radio switches then reuse. A
                // null result leads updateChart to clear the chart.
                chartData = JsonUtils.fromJson(resultInfo.getData(), PromoterChartData.class);
                updateChart();
            }
        });
    }

    /**
     * 验证模块权限，通过后打开对应页面
     */
    private void openModule(String moduleKey) {
        // The listener manages the loading dialog: onStart shows it, and both onResult and onStop
        // dismiss it.
        UserSession.checkForceOperation(context, moduleKey, new StatusListener() {
            @Override
            public void onStart() {
                loadingDialog.show();
            }

            @Override
            public void onResult(int status, int actionType, String message) {
                loadingDialog.dismiss();
                // Status 1 blocks the module and shows a non-cancelable alert with the server
                // message. If actionType is also 1, confirming finishes all activities. Any other
                // status opens the activity for moduleKey.
                if (status == 1) {
                    new AlertDialogBuilder(context)
                            .setMessage(message, true)
                            .setPositiveButton("确定", new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionType == 1) {
                                        UserSession.finishAllActivities();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    LogUtils.debug(message);
                    // The cases must match the keys passed in onClick; an unmatched key opens
                    // nothing.
                    switch (moduleKey) {
                        case "daihuabo":
                            context.startActivity(new Intent(context, TerminalTransferManageActivity.class));
                            break;
                        case "daifahuo":
                            context.startActivity(new Intent(context, TerminalDeliverManageActivity.class));
                            break;
                        case "shanghuliebiao":
                            context.startActivity(new Intent(context, MerchantListActivity.class));
                            break;
                        case "zhongduanguanli":
                            context.startActivity(new Intent(context, TerminalManageActivity.class));
                            break;
                        case "shenlingzhongduan":
                            context.startActivity(new Intent(context, TerminalApplyProductListActivity.class));
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                loadingDialog.dismiss();
            }
        });
    }

    /**
     * 刷新图表数据
     */
    private void updateChart() {
        // No cached data means nothing to draw, so the chart is cleared explicitly.
        if (chartData == null) {
            chartView.clearChart();
            return;
        }
        List<PromoterChartDataItem> sourceList = null;
        // With no button checked the id is -1, so sourceList stays null and is handled as empty
        // below.
        switch (dateRadioGroup.getCheckedRadioButtonId()) {
            case R.id.rbtn_accord_day:
                sourceList = chartData.getDayData();// 按天
                break;
            case R.id.rbtn_accord_week:
                sourceList = chartData.getWeekData();// 按周
                break;
            case R.id.rbtn_accord_month:
                sourceList = chartData.getMonthData();// 按月
                break;
        }
        // An empty period returns without clearing. A radio switch has already cleared the chart,
        // but a direct refresh leaves the last drawing in place.
        if (StringUtils.isEmpty(sourceList)) {
            return;
        }
        // The arrays run in parallel: index i holds both the category label and its bar value. For
        // example, three items give three x labels and three bars, in list order.
        Object[] timeArray = new Object[sourceList.size()];
        Object[] valueArray = new Object[sourceList.size()];
        for (int i = 0; i < sourceList.size(); i++) {
            PromoterChartDataItem chartDataItem = sourceList.get(i);
            timeArray[i] = chartDataItem.getTimeName();
            valueArray[i] = chartDataItem.getIncomeValue();
        }
        drawChart(timeArray, valueArray);
    }

    /**
     * 绘制图表
     */
    private void drawChart(Object[] timeArray, Object[] valueArray) {
        // The x axis is a category axis whose labels are the time names, in the same order as the
        // bar values.
        CategoryAxis category = new CategoryAxis();
        category.data(timeArray);

        //坐标轴刻度
        AxisTick axisTick = new AxisTick();
        axisTick.show(false);
        category.setAxisTick(axisTick);

        //坐标轴线
        AxisLine axisLine = new AxisLine();
        LineStyle lineStyle = new LineStyle();
        lineStyle.color("#b5bcc0");
        // Line widths and font sizes are in pixels converted from dp and sp, so the chart scales
        // with screen density.
        lineStyle.width(NetworkUtils.dp2px(context, 1));
        axisLine.lineStyle(lineStyle);
        category.setAxisLine(axisLine);

        //x轴字体
        AxisLabel label = new AxisLabel();
        TextStyle textStyle1 = new TextStyle();
        textStyle1.color("#97a2af");
        textStyle1.fontSize(NetworkUtils.sp2px(context, 12));
        label.setTextStyle(textStyle1);
        category.setAxisLabel(label);

        //y轴
        ValueAxis valueAxis = new ValueAxis();
        //刻度
        AxisTick axisTick1 = new AxisTick();
        axisTick1.show(false);
        valueAxis.setAxisTick(axisTick1);

        //坐标轴线
        AxisLine axisLine2 = new AxisLine();
        LineStyle lineStyle12 = new LineStyle();
        lineStyle12.color("#b5bcc0");
        lineStyle12.width(NetworkUtils.dp2px(context, 1));
        axisLine2.lineStyle(lineStyle12);
        valueAxis.setAxisLine(axisLine2);

        //y轴字体
        AxisLabel label12 = new AxisLabel();
        TextStyle textStyle12 = new TextStyle();
        textStyle12.color("#97a2af");
        textStyle12.fontSize(NetworkUtils.sp2px(context, 12));
        label12.setTextStyle(textStyle12);
        valueAxis.setAxisLabel(label12);

        // Light horizontal grid lines across the plot, drawn in the same 1dp width as the axis
        // lines.
        SplitLine split = new SplitLine();
        LineStyle lineStyle2 = new LineStyle();
        lineStyle2.color("#F3F3F3");
        lineStyle2.width(NetworkUtils.dp2px(context, 1));
        split.setLineStyle(lineStyle2);
        valueAxis.setSplitLine(split);

        Bar bar = new Bar();
        bar.data(valueArray);

        // Shows each bar's value as a label above the bar, in the same colour as the bars.
        Normal normal2 = bar.label().normal().show(true).position(Position.top);
        TextStyle textStyle2 = new TextStyle();
        textStyle2.color("#64ceff");//柱形图上的数据颜色
        textStyle2.fontSize(NetworkUtils.sp2px(context, 12));
        normal2.textStyle(textStyle2);

        // Per the ECharts convention, a percentage bar width is relative to each category slot, so
        // bars thin out as the number of periods grows.
        bar.barWidth("35%"); //柱状图的幅度（粗度）

        GsonOption option = new GsonOption();
        // A single series colour, so every bar uses it.
        option.color("#64ceff");

        Grid grid = new Grid();
        // containLabel keeps axis labels inside the grid, so the 0% side margins do not clip the y
        // labels; y and y2 set top and bottom margins in pixels.
        grid.containLabel(true);
        grid.x("0%");
        grid.x2("0%");
        grid.y(NetworkUtils.dp2px(context, 15));
        grid.y2(NetworkUtils.dp2px(context, 2));
        option.grid(grid);

        option.xAxis(category);
        option.yAxis(valueAxis);
        option.series(bar);

        // Drawing happens inside EchartView; this is the only place the built option is handed
        // over.
        chartView.setOption(option);
    }
}
