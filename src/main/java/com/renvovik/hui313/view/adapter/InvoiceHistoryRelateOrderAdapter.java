/*
 * Lists the orders tied to an invoice through BaseRecyclerAdapter. prepareItemView keeps a
 * holder's icon, top label, name, amount and time views in adapter fields. convert fills them from
 * one InvoiceHistoryRelateOrder and loads the goods image with a crossfade and rounded corners.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceHistoryRelateOrder;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 发票历史的发票关联订单适配器
 */

public class InvoiceHistoryRelateOrderAdapter extends BaseRecyclerAdapter<InvoiceHistoryRelateOrder> {

    private ImageView iconView;

    /**
     * Fields shared across rows. convert writes into the views stored by the last prepareItemView
     * call.
     */
    private TextView nameView, moneyView, timeView, topView;

    public InvoiceHistoryRelateOrderAdapter(Context context, List<InvoiceHistoryRelateOrder> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_invoice_history_relate_order;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int position) {
        iconView = (ImageView) holder.getView(R.id.img_ic);
        topView = (TextView) holder.getView(R.id.txt_bank_top);
        nameView = (TextView) holder.getView(R.id.txt_name);
        moneyView = (TextView) holder.getView(R.id.txt_money);
        timeView = (TextView) holder.getView(R.id.txt_time);
    }

    @Override
    protected void convert(BaseViewHolder holder, InvoiceHistoryRelateOrder subItem, int position) {
        // Only row 0 shows the top label. Every other row hides it explicitly, since rows are
        // reused.
        if (position == 0) { //第一条顶部显示
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

        nameView.setText(subItem.getGoodsName());

        // The yen sign is prefixed to the amount as formatted by NumberUtils.format with 2.
        moneyView.setText("¥" + NumberUtils.format(subItem.getGoodsMoney(), 2));

        timeView.setText(subItem.getCreateTime());

        // The corner radius is 3 dp converted to pixels by dp2px.
        GlideImageLoader.with(context)
                .load(subItem.getGoodsImg())
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new RoundedCorners(NetworkUtils.dp2px(context, 3.0F)))//圆角3dp
                .into(iconView); //图标
    }

}
