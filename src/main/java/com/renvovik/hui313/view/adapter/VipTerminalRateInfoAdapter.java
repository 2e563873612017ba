package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipTerminalRateInfo;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 终端扣率 通道展示 扣率分类扣率区 Adapter
 */

public class VipTerminalRateInfoAdapter extends BaseRecyclerAdapter<VipTerminalRateInfo> {

    /**
     * These fields hold the views of the holder last passed to prepareItemView; convert writes
     * through them, so both must run for the same holder in turn.
     */
    private TextView nameText; //扣率名称
    private TextView baseRateText; //普通会员扣率
    private TextView vipRateText; //VIP会员扣率

    /**
     * @param context           上下文
     * @param datas             数据列表
     */
    public VipTerminalRateInfoAdapter(Context context, List<VipTerminalRateInfo> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_vip_terminal_rate_info;
    }

    @Override
    protected void prepareItemView(final BaseViewHolder holder, int position) {
        // 初始化子控件
        nameText = (TextView) holder.getView(R.id.txt_rate_name);
        baseRateText = (TextView) holder.getView(R.id.txt_not_vip_rate);
        vipRateText = (TextView) holder.getView(R.id.txt_vip_rate);
    }

    @Override
    protected void convert(final BaseViewHolder holder, VipTerminalRateInfo entity, int position) {
        // 绑定数据
        nameText.setText(entity.getName());
        // base and vip are shown as given with % appended; they are not scaled by 100 here.
        baseRateText.setText(NumberUtils.format(entity.getBase(), 2) + "%");
        vipRateText.setText(NumberUtils.format(entity.getVip(), 2) + "%");
    }
}
