/*
 * Lists filter options by name, drawing the chosen one in the theme red and the others in black.
 * The selection state lives on the PointTermTypeFilter objects themselves. selectItem leaves
 * exactly the given option chosen and then redraws.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointTermTypeFilter;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class PointTermTypeFilterAdapter extends BaseRecyclerAdapter<PointTermTypeFilter>{
    private TextView nameView;

    public PointTermTypeFilterAdapter(Context context, List<PointTermTypeFilter> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_term_type_filter;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameView = (TextView) holder.getView(R.id.txt_name);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointTermTypeFilter data, int position) {
        nameView.setText(data.getName());
        // Both branches set a colour, so a reused row never keeps the previous item's highlight.
        if(data.isChoosed()){
            nameView.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
        }else{
            nameView.setTextColor(ContextCompat.getColor(context, R.color.common_text_black));
        }
    }

    /**
     * Clears every flag first and then sets the one at position, so exactly one option ends up
     * chosen. position must be a valid index into items.
     */
    public void selectItem(int position){
        for(PointTermTypeFilter typeFilter : items){
            typeFilter.setChoosed(false);
        }
        items.get(position).setChoosed(true);
        // The whole list is redrawn because at least two rows change: the old choice and the new
        // one.
        notifyDataSetChanged();
    }
}
