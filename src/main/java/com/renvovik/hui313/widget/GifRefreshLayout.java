/*
 * Thin SmartRefreshLayout subclass that adds only constructors and setRefreshListener, which
 * forwards to setOnRefreshListener; all pull-to-refresh behaviour comes from the library.
 */
package com.renvovik.hui313.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * 下拉刷新布局（SmartRefreshLayout）
 */
public class GifRefreshLayout extends SmartRefreshLayout {

    public GifRefreshLayout(Context context) {
        super(context);
    }

    public GifRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置下拉刷新监听；刷新结束时调用 finishRefresh()
     */
    public void setRefreshListener(OnRefreshListener listener) {
        setOnRefreshListener(listener);
    }
}
