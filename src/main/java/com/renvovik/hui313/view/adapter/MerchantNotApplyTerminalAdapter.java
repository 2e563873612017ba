/*
 * Fills a list of terminal entries with their business name and description, and sets two
 * separator images so that items are treated as pairs with no trailing lines. prepareItemView
 * stores the row's views in fields, and convert then writes to those same fields, so
 * prepareItemView must have run for a holder before convert uses them. The visibility decisions
 * depend on both the position and the size of the shared items list.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.MerchantTerminalApplyInfo;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 未申请显示的商户终端概要信息列表
 */

public class MerchantNotApplyTerminalAdapter extends BaseRecyclerAdapter<MerchantTerminalApplyInfo> {

    private TextView nameText;
    private TextView descText;
    private ImageView horiSepView;
    private ImageView verSepView;

    public MerchantNotApplyTerminalAdapter(Context context, List<MerchantTerminalApplyInfo> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_merchant_not_apply_terminal_info;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameText = holder.getView(R.id.txt_terminal_name);
        descText = holder.getView(R.id.txt_terminal_desc);
        horiSepView = holder.getView(R.id.img_hori_sep);
        verSepView = holder.getView(R.id.img_ver_sep);
    }

    @Override
    protected void convert(BaseViewHolder holder, MerchantTerminalApplyInfo terminalInfo, int position) {
        nameText.setText(terminalInfo.getBizName());
        descText.setText(terminalInfo.getDesc());

        // Even positions show the vertical separator and odd positions hide it; for example,
        // positions 0 and 2 show it while 1 and 3 do not.
        int mod = position % 2;
        if (mod == 0) {
            verSepView.setVisibility(View.VISIBLE);
        }else {
            verSepView.setVisibility(View.GONE);
        }
        //设置最后两个item分隔线不显示
        if (items.size() <= 1){
            horiSepView.setVisibility(View.GONE);
        } else if (position == items.size() - 1) {
            horiSepView.setVisibility(View.GONE);
        } else if (position == items.size() - 2) {
            // The second-last item hides its horizontal line only when its position is even. With
            // 4 items, position 2 is second-last and even, so it hides the line. With 5 items,
            // position 3 is odd and keeps it, while position 4 is last and hides it.
            if (mod==0){
                horiSepView.setVisibility(View.GONE);
            }else {
                horiSepView.setVisibility(View.VISIBLE);
            }
        }else {
            horiSepView.setVisibility(View.VISIBLE);
        }
    }
}
