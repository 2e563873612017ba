/*
 * Fills a single-column list of goods bought with money, showing each one's name, price and point
 * count. Two blank views add a gap above the first row and below every row except the last.
 * prepareItemView caches the row views in fields that convert writes to, and clearItems empties
 * the list and refreshes it.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeThings;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 人民币兑换类商品列表的数据适配器
 */

public class PointExchangeMoneyAdapter extends BaseRecyclerAdapter<PointExchangeThings> {

    private TextView blankTopView;
    private TextView blankBottomView;
    private TextView nameText;
    private TextView pointText;
    private TextView priceText;

    public PointExchangeMoneyAdapter(Context context, List<PointExchangeThings> points) {
        super(context, points);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_exchange_money;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        blankTopView = holder.getView(R.id.txt_blank_top);
        blankBottomView = holder.getView(R.id.txt_blank_bottom);
        nameText = holder.getView(R.id.txt_name);
        pointText = holder.getView(R.id.txt_point);
        priceText = holder.getView(R.id.txt_price);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointExchangeThings entityPoint, int position) {
        // Only the first row shows the top blank, and every row except the last shows the bottom
        // blank. With 3 items, rows 0 and 1 have bottom gaps and row 2 has none.
        if (position == 0) {
            blankTopView.setVisibility(View.VISIBLE);
        } else {
            blankTopView.setVisibility(View.GONE);
        }

        if (position == items.size() - 1) {
            blankBottomView.setVisibility(View.GONE);
        } else {
            blankBottomView.setVisibility(View.VISIBLE);
        }

        nameText.setText(entityPoint.getGoodsName());
        // The price is formatted with 0 as the second argument, unlike the 2 used for amounts in
        // the other adapters.
        priceText.setText(NumberUtils.format(entityPoint.getGoodsMoney(),0));
        pointText.setText(entityPoint.getGoodsIntegral());
    }


    /**
     * Empties items in place and calls notifyDataSetChanged so the list redraws with no rows.
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }
}
