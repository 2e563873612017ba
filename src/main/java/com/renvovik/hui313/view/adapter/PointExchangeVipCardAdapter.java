/*
 * Fills a list of VIP cards that can be exchanged for points, showing each card's name, point cost
 * and reward days. The card background and day-text colour alternate by row. Two blank views add a
 * gap above the first row and below every row except the last. prepareItemView caches the row
 * views in fields that convert writes to, and clearItems empties the list and refreshes it.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeThings;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * VIP卡列表的数据适配器
 */

public class PointExchangeVipCardAdapter extends BaseRecyclerAdapter<PointExchangeThings> {

    private TextView blankTopView;
    private TextView blankBottomView;
    private TextView nameText;
    private TextView pointText;
    private TextView vipDayText;

    private ImageView iconView;

    public PointExchangeVipCardAdapter(Context context, List<PointExchangeThings> points) {
        super(context, points);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_exchange_vip_card;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        iconView = holder.getView(R.id.img_ic);
        blankTopView = holder.getView(R.id.txt_blank_top);
        blankBottomView = holder.getView(R.id.txt_blank_bottom);
        nameText = holder.getView(R.id.txt_name);
        pointText = holder.getView(R.id.txt_point);
        vipDayText = holder.getView(R.id.txt_vip_day);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointExchangeThings entityPoint, int position) {
        // With 2 items, row 0 shows the top blank and the bottom blank, while row 1 shows neither.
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
        // Even rows use po_v_b_1 with one fixed day-text colour and odd rows use po_v_b_2 with
        // another, so rows 0, 2 and 4 look alike, as do rows 1 and 3.
        if (position%2 == 0){
            iconView.setImageResource(R.drawable.po_v_b_1);
            vipDayText.setTextColor(Color.parseColor("#aa8c61"));
        }else {
            iconView.setImageResource(R.drawable.po_v_b_2);
            vipDayText.setTextColor(Color.parseColor("#787d94"));
        }
        nameText.setText(entityPoint.getGoodsName());
        pointText.setText(entityPoint.getGoodsIntegral());
        // The reward day count is wrapped in a fixed label and a unit character.
        vipDayText.setText("VIP天数：" + entityPoint.getRewardDays() + "天");

    }

    /**
     * Empties items in place and calls notifyDataSetChanged so the list redraws with no rows.
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }
}
