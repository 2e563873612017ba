/*
 * Lists orders that can be picked for an invoice, through BaseRecyclerAdapter. prepareItemView
 * stores a holder's check, icon, name, amount, time and top label views in adapter fields. convert
 * fills them from one InvoiceOrder and picks the check drawable from its chosen flag. toggleChoose
 * flips that flag and rebinds the list.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceOrder;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundCenterCropTransform;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 发票订单选择适配器
 */

public class InvoiceOrderChooseAdapter extends BaseRecyclerAdapter<InvoiceOrder> {

    /**
     * Shared by all rows and reassigned by each prepareItemView call.
     */
    private ImageView checkIcon, iconView;

    private TextView nameView, moneyView, timeView, topView;

    public InvoiceOrderChooseAdapter(Context context, List<InvoiceOrder> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_invoice_order_choose;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int position) {
        checkIcon = (ImageView) holder.getView(R.id.img_check);
        iconView = (ImageView) holder.getView(R.id.img_ic);
        nameView = (TextView) holder.getView(R.id.txt_name);
        moneyView = (TextView) holder.getView(R.id.txt_money);
        timeView = (TextView) holder.getView(R.id.txt_time);
        topView = (TextView) holder.getView(R.id.txt_bank_top);
    }

    @Override
    protected void convert(BaseViewHolder holder, InvoiceOrder subItem, int position) {
        // Only row 0 shows the top label. Other rows hide it explicitly, since rows are reused.
        if (position == 0) { //第一条顶部显示
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

        nameView.setText(subItem.getGoodsName());

        moneyView.setText("¥" + NumberUtils.format(subItem.getOrderMoney(), 2));

        timeView.setText(subItem.getCreateTime()); //下单时间

        GlideImageLoader.with(context)
                .load(subItem.getGoodsImg())
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new RoundCenterCropTransform(3)) //圆角
                .into(iconView); //图标

        // Both states set a drawable, so a reused row shows this item's state rather than the
        // previous item's.
        if (subItem.isChoosed()) { //选中
            checkIcon.setBackgroundResource(R.drawable.check_on);
        } else { //未选中
            checkIcon.setBackgroundResource(R.drawable.check_off);
        }
    }

    /**
     * 切换选中状态
     */
    public void toggleChoose(int position) {
        // For example, a chosen order at position 2 becomes unchosen. The flag lives on the item
        // in items, so the new state survives rebinding.
        boolean choosed = items.get(position).isChoosed();
        items.get(position).setChoosed(!choosed);
        // Rebinds every row, not just the one at position, so convert redraws the check icon from
        // the new flag.
        notifyDataSetChanged();
    }
}
