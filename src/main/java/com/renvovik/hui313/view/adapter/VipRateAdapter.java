package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipRate;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 终端扣率 通道展示 扣率分类扣率区 Adapter
 */

public class VipRateAdapter extends BaseRecyclerAdapter<VipRate> {

    /**
     * These fields point at the views of the holder last passed to prepareItemView; convert
     * writes through them, so both must run for the same holder in turn.
     */
    private TextView nameText; //类型名称
    private ImageView picImage; //类型图标
    private ImageView verLineImage; //分割竖线

    /**
     * @param context           上下文
     * @param datas             数据列表
     */
    public VipRateAdapter(Context context, List<VipRate> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_vip_terminal_rate_show;
    }

    @Override
    protected void prepareItemView(final BaseViewHolder holder, int position) {
        // 初始化子控件
        nameText = (TextView) holder.getView(R.id.txt_name);
        picImage = (ImageView) holder.getView(R.id.img_pic);
        verLineImage = (ImageView) holder.getView(R.id.img_ver_line);
    }

    @Override
    protected void convert(final BaseViewHolder holder, VipRate entity, int position) {
        // 绑定数据
        nameText.setText(entity.getBizName());
        // The icon is loaded into whichever picImage the last prepareItemView call stored.
        GlideImageLoader.with(context)
                .load(entity.getIcon())
                .into(picImage);

        // 显示竖线，每行最后一项不显示
        if (position % 4 == 3) {
            // Rows hold four items, so positions 3, 7, 11 and so on end a row and hide the
            // divider; position 6 is third in its row and keeps it. The else branch restores
            // visibility on recycled views.
            verLineImage.setVisibility(View.GONE);
        } else {
            verLineImage.setVisibility(View.VISIBLE);
        }
    }
}
