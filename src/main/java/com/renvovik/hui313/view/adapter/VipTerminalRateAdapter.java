package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipTerminalRate;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 终端扣率 通道展示 扣率分类 Adapter
 */

public class VipTerminalRateAdapter extends BaseRecyclerAdapter<VipTerminalRate> {

    /**
     * These fields hold the views of the holder last prepared, so prepareItemView and convert
     * must run for the same holder in turn.
     */
    private TextView nameText; //分类名称
    private RecyclerView ratesRecycler; //扣率列

    /**
     * @param context           上下文
     * @param datas             数据列表
     */
    public VipTerminalRateAdapter(Context context, List<VipTerminalRate> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_vip_terminal_rate;
    }

    @Override
    protected void prepareItemView(final BaseViewHolder holder, int position) {
        // 初始化子控件
        nameText = (TextView) holder.getView(R.id.txt_name);
        ratesRecycler = (RecyclerView) holder.getView(R.id.recyclerview);
        // 初始化 RecyclerView
        ratesRecycler.setLayoutManager(new LinearLayoutManager(context));
        // The layout manager and these flags are set once per holder, not on every bind; with
        // nested scrolling off, the inner list does not pass nested scrolls to its parent.
        ratesRecycler.setNestedScrollingEnabled(false);
        ratesRecycler.setFocusableInTouchMode(false);
    }

    @Override
    protected void convert(final BaseViewHolder holder, VipTerminalRate entity, int position) {
        // 绑定数据
        nameText.setText(entity.getName());
        // A new inner adapter is built on every bind, so the rate rows always match the entity
        // bound now.
        VipTerminalRateInfoAdapter adapter = new VipTerminalRateInfoAdapter(context, entity.getRatios());
        ratesRecycler.setAdapter(adapter);
    }
}
