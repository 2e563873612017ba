/*
 * Lists the businesses in a merchant's detail view, each row showing the business name and, when
 * open, its terminal number and total transaction amount. It follows the same template as
 * MerchantAdapter, holding the row's views in adapter fields set by prepareItemView.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.MerchantDetailProduct;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 商户详情中业务开通数据适配器类
 */
public class MerchantDetailProductAdapter extends BaseRecyclerAdapter<MerchantDetailProduct> {

    private TextView nameText;
    private TextView terminalNoText;
    private TextView tradeMoneyText;

    public MerchantDetailProductAdapter(Context context, List<MerchantDetailProduct> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_merchant_detail_product;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameText = (TextView) holder.getView(R.id.txt_name);
        terminalNoText = (TextView) holder.getView(R.id.txt_terminal_no);
        tradeMoneyText = (TextView) holder.getView(R.id.txt_trade_money);
    }

    @Override
    protected void convert(BaseViewHolder holder, MerchantDetailProduct bean, int position) {
        nameText.setText(bean.getBizName());
        // Only isOpen 1 counts as open; any other value puts the not-opened text in both fields.
        if (bean.getIsOpen() == 1) {
            terminalNoText.setText(bean.getTerminalNo());
            // The amount is shown in units of ten thousand: the cast makes the division
            // floating-point, so 123456 becomes 12.3456 before it is formatted to two decimals and
            // given the 万元 suffix.
            tradeMoneyText.setText(NumberUtils.format((double)bean.getTotalTransaction() / 10000d, 2) + "万元");
        } else {
            terminalNoText.setText("未开通");
            tradeMoneyText.setText("未开通");
        }
    }

}
