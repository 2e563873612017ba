/*
 * Lists VIP purchase records. Each row shows the card name with its day count, the price in yuan,
 * a payment-method label and the pay time string. The payment label comes from an integer code,
 * where two codes map to each method and any other code clears the label. Taps go to an optional
 * OnRecyclerItemClickListener with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipRecord;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * VIP 记录列表 RecyclerView 适配器
 */

public class VipRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<VipRecord> recordList;

    private OnRecyclerItemClickListener itemClickListener;

    public VipRecordAdapter(Context context, List<VipRecord> recordList) {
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
                .inflate(R.layout.view_list_item_vip_record, parent, false);
        return new VipRecordViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        VipRecordViewHolder holder1 = (VipRecordViewHolder) holder;
        VipRecord viewBean = recordList.get(position);

        // 绑定数据
        holder1.titleText.setText(viewBean.getVipName() + "(" + viewBean.getVipTime() + "天)");
        // The title above joins name and days as name(30天) for a vipTime of 30. Here
        // NumberUtils.format receives 2 as its second argument, and the amount is suffixed with 元
        // rather than prefixed with ¥.
        holder1.moneyText.setText(NumberUtils.format(viewBean.getPrice(), 2) + "元");

        // 支付方式 1、5 支付宝 2、6 微信
        switch (viewBean.getPayType()) {
            // Every case, including default, writes payTypeText, so a recycled row never keeps the
            // previous record's method. For example, codes 1 and 5 both show 支付宝.
            case 1: // 支付宝
            case 5:
                holder1.payTypeText.setText("支付宝");
                break;
            case 2: // 微信
            case 6:
                holder1.payTypeText.setText("微信");
                break;
            // Codes other than 1, 2, 5 and 6, such as 0 or 3, show an empty label rather than an
            // error.
            default: // 未知
                holder1.payTypeText.setText("");
                break;
        }

        holder1.timeText.setText(viewBean.getPayTime());
    }

    private class VipRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;
        private TextView moneyText;
        private TextView timeText;
        private TextView payTypeText;

        VipRecordViewHolder(View itemView) {
            super(itemView);
            // The combined name-and-days title goes into the txt_name view.
            titleText = (TextView) itemView.findViewById(R.id.txt_name);
            moneyText = (TextView) itemView.findViewById(R.id.txt_money);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            payTypeText = (TextView) itemView.findViewById(R.id.txt_pay_type);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The listener is optional and read at click time; it gets the view and
                        // the layout position.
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
