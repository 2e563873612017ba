/*
 * Renders VipHelpRecord entries as cards showing the target count, reward days, creation time and
 * current helper count, and styles each card by its state. State 1 gets the enabled background,
 * black, red and yellow text, and the 助力成功 label. Every other value, unknown ones included, gets
 * the disabled background, gray and white text, and the 助力失败 label. Colors are resolved through
 * the constructor's context. Taps go to an optional OnRecyclerItemClickListener with the layout
 * position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipHelpRecord;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * VIP 邀请好友赠送会员记录列表 RecyclerView 适配器
 */

public class VipHelpRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used by ContextCompat.getColor on every bind, so it must stay valid for as long as rows are
     * bound.
     */
    private Context context;
    private List<VipHelpRecord> recordList;

    private OnRecyclerItemClickListener itemClickListener;

    public VipHelpRecordAdapter(Context context, List<VipHelpRecord> recordList) {
        this.context = context;
        this.recordList = recordList;
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_vip_help_record, parent, false);
        return new VipHelpRecordViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipHelpRecordViewHolder holder1 = (VipHelpRecordViewHolder) holder;
        VipHelpRecord viewBean = recordList.get(position);

        // 绑定数据
        holder1.targetNumText.setText("目标人数：" + viewBean.getTarget() + "人");
        holder1.rewardDayText.setText("奖励天数：" + viewBean.getRewardDays() + "天");
        holder1.createTimeText.setText(viewBean.getCreateTime());
        // Each number is wrapped in a label and a unit. For example, a target of 5 and a num of 3
        // show 目标人数：5人 and 已助力：3人.
        holder1.hasNumText.setText("已助力：" + viewBean.getNum() + "人");

        // 根据记录状态来定义显示样式
        if (viewBean.getState() == 1) {
            // 1 助力成功
            holder1.bgLayout.setBackgroundResource(R.drawable.layer_shadow_vip_help_record_list_item_enable);
            // Both branches set the same six properties: background, three text colors, the
            // helper-count background and the status text. This way a recycled holder never keeps
            // another record's styling, and a new styled property must be added to both branches.
            holder1.targetNumText.setTextColor(ContextCompat.getColor(context, R.color.common_text_black));
            holder1.rewardDayText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            holder1.hasNumText.setBackgroundResource(R.drawable.shape_rect_vip_help_record_item_txt_bg_enable);
            holder1.hasNumText.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
            holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            holder1.statusText.setText("助力成功");
        } else {
            // 其他情况 失效状态
            holder1.bgLayout.setBackgroundResource(R.drawable.layer_shadow_vip_help_record_list_item_disable);
            // Reached for state 0, 2, negative values or anything else that is not exactly 1.
            holder1.targetNumText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
            holder1.rewardDayText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
            holder1.hasNumText.setBackgroundResource(R.drawable.shape_rect_vip_help_record_item_txt_bg_disable);
            // On the disabled background, the helper count turns white rather than gray.
            holder1.hasNumText.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
            holder1.statusText.setText("助力失败");
        }
    }

    private class VipHelpRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView targetNumText;
        private TextView rewardDayText;
        private TextView statusText;
        private TextView createTimeText;
        private TextView hasNumText;
        private LinearLayout bgLayout;

        VipHelpRecordViewHolder(View itemView) {
            super(itemView);
            targetNumText = (TextView) itemView.findViewById(R.id.txt_target_num);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            rewardDayText = (TextView) itemView.findViewById(R.id.txt_reward_day);
            createTimeText = (TextView) itemView.findViewById(R.id.txt_create_time);
            hasNumText = (TextView) itemView.findViewById(R.id.txt_has_num);
            bgLayout = (LinearLayout) itemView.findViewById(R.id.lLayout_bg);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the layout position at click time; the listener must map it back
                        // to recordList itself.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
