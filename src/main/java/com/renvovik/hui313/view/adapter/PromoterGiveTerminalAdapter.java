/*
 * Shows one text line per PromoterGiveTerminal, built from its business name and count, using
 * BaseRecyclerAdapter's layout, view-lookup and bind hooks.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PromoterGiveTerminal;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class PromoterGiveTerminalAdapter extends BaseRecyclerAdapter<PromoterGiveTerminal>{
    private TextView nameView;

    public PromoterGiveTerminalAdapter(Context context, List<PromoterGiveTerminal> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_promoter_apply_give_terminal;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameView = (TextView) holder.getView(R.id.txt_terminal_name);
    }

    @Override
    protected void convert(BaseViewHolder holder, PromoterGiveTerminal data, int position) {
        // Joins the name, a space, the count and a unit suffix. For example, name "A" with count 3
        // gives "A 3台".
        nameView.setText(data.getBizName()+" "+data.getNum()+"台");
    }
}
