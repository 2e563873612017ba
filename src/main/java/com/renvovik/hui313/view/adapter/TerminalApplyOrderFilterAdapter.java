/*
 * Shows terminal products as filter labels by business name, with a separator line before every
 * label except the first. It uses BaseRecyclerAdapter's layout, lookup and bind hooks.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class TerminalApplyOrderFilterAdapter extends BaseRecyclerAdapter<TerminalProduct>{
    private ImageView lineView;
    private TextView filterView;
    public TerminalApplyOrderFilterAdapter(Context context, List<TerminalProduct> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_terminal_apply_order_filter;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        lineView = (ImageView) holder.getView(R.id.img_ver_line);
        filterView = (TextView) holder.getView(R.id.txt_filter);
    }

    @Override
    protected void convert(BaseViewHolder holder, TerminalProduct data, int position) {
        filterView.setText(data.getBizName());
        // Position 0 hides the separator, so the strip starts without a leading line; with three
        // items, positions 1 and 2 show it. Both branches set visibility because rows are reused.
        if(position ==0){
            lineView.setVisibility(View.GONE);
        }else{
            lineView.setVisibility(View.VISIBLE);
        }
    }
}
