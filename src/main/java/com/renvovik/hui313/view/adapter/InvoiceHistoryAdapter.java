/*
 * Shows invoice history rows through BaseRecyclerAdapter. prepareItemView stores a holder's time,
 * type and amount views in adapter fields, and convert fills them from one InvoiceHistory.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InvoiceHistory;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 发票历史适配器
 */

public class InvoiceHistoryAdapter extends BaseRecyclerAdapter<InvoiceHistory> {

    /**
     * Shared by all rows. They point at the views of the holder most recently passed to
     * prepareItemView.
     */
    private TextView timeView, typeView, moneyView;

    public InvoiceHistoryAdapter(Context context, List<InvoiceHistory> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_invoice_history;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int position) {
        timeView = (TextView) holder.getView(R.id.txt_time);
        typeView = (TextView) holder.getView(R.id.txt_type);
        moneyView = (TextView) holder.getView(R.id.txt_money);
    }

    @Override
    protected void convert(BaseViewHolder holder, InvoiceHistory subItem, int position) {
        int invoiceStyle = subItem.getInvoiceStyle(); //发票类型：0电子发票 1纸质发票

        // Only 0 gives the electronic label. 1, and any other value such as 2, falls to the paper
        // label.
        if (invoiceStyle == 0) {
            typeView.setText("电子发票");
        } else {
            typeView.setText("纸质发票");
        }

        timeView.setText(subItem.getCreateTime());

        // The amount is formatted by NumberUtils.format with 2 as its second argument, then
        // followed by the yuan sign.
        moneyView.setText(NumberUtils.format(subItem.getInvoiceMoney(), 2) + "元");
    }

}
