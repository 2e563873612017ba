/*
 * Fixes a fragment's set-up order so subclasses only fill in hooks: view lookup, listeners and
 * data run while the view is built, and initAfterActivityCreated runs once onCreateView has
 * returned it.
 */
package com.renvovik.hui313.view.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * Fragment 基类：onCreateView 加载 getLayoutId() 并调用 initViews、initListeners、initData，
 * 视图创建完成后调用 initAfterActivityCreated。
 */
public abstract class BaseFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        initViews(view);
        initListeners();
        initData();
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Called after onCreateView returns, so every view found in initViews is ready here.
        initAfterActivityCreated();
    }

    /**
     * 页面布局
     */
    protected abstract int getLayoutId();

    /**
     * 查找控件
     */
    protected abstract void initViews(View view);

    /**
     * 设置监听
     */
    protected void initListeners() {
    }

    /**
     * 初始化数据（读取参数等）
     */
    protected void initData() {
    }

    /**
     * 视图创建完成后的操作（首次加载数据）
     */
    protected void initAfterActivityCreated() {
    }
}
