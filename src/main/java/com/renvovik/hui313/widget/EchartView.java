/*
 * WebView subclass that hands chart configuration to a page by running JavaScript calls in it. The
 * page must already define setOption and clearChart, so it has to be loaded before either method
 * is used. The constructor turns on JavaScript, which both calls need, and turns off zoom and
 * scroll bars.
 */
package com.renvovik.hui313.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.github.abel533.echarts.json.GsonOption;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

/**
 * ECharts 图表控件：加载 file:///android_asset/echart/echarts.html 后，用 setOption 把图表配置交给页面绘制
 */
public class EchartView extends WebView {

    public EchartView(Context context) {
        this(context, null);
    }

    public EchartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(false);
        setVerticalScrollBarEnabled(false);
        setHorizontalScrollBarEnabled(false);
    }

    /**
     * 绘制图表（替换原有配置）
     */
    public void setOption(GsonOption option) {
        // The option's toString output is placed directly into the script as the argument. The
        // result callback is null, so nothing reports back whether the call succeeded.
        evaluateJavascript("setOption(" + option.toString() + ");", null);
    }

    /**
     * 清空图表
     */
    public void clearChart() {
        evaluateJavascript("clearChart();", null);
    }
}
