/*
 * Lists payment methods as tappable rows, showing each method's name with one of two icons and a
 * matching text colour chosen from its pay type. onCreateViewHolder inflates a row and builds a
 * PayModeViewHolder, which finds its three views once and installs a click handler.
 * onBindViewHolder then fills the row for a given position. Taps go to an optional
 * OnRecyclerItemClickListener together with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PayMode;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 兑换支付方式列表的数据适配器
 */

public class PayModeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * getItemCount and onBindViewHolder read this list directly, so it must not be null; it is
     * held by reference rather than copied.
     */
    private List<PayMode> payModes;

    private OnRecyclerItemClickListener itemClickListener;

    public PayModeAdapter(Context context, List<PayMode> payModes) {
        this.context = context;
        this.payModes = payModes;
    }

    @Override
    public int getItemCount() {
        return payModes.size();
    }

    @Override
    public int getItemViewType(int position) {
        //其实这个方法的重载没什么意义
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        //绑定item中的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_pay_mode, parent, false);
        //创建一个ViewHolder实例
        return new PayModeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PayModeViewHolder payModeViewHolder = (PayModeViewHolder) holder;
        final PayMode payMode = payModes.get(position);
        payModeViewHolder.nameText.setText(payMode.getName());
        // Pay types 1 and 5 show the alipay icon and types 2 and 6 show the wx icon, each with its
        // own fixed text colour. Every branch sets both icons' visibility, so a recycled row never
        // keeps the other type's icon.
        switch (payMode.getPayType()){
            case 1://支付宝支付
            case 5:
                payModeViewHolder.alipayIcon.setVisibility(View.VISIBLE);
                payModeViewHolder.wxIcon.setVisibility(View.GONE);
                payModeViewHolder.nameText.setTextColor(Color.parseColor("#338ef4"));
                break;
            case 6:
            case 2://微信支付
                payModeViewHolder.alipayIcon.setVisibility(View.GONE);
                payModeViewHolder.wxIcon.setVisibility(View.VISIBLE);
                payModeViewHolder.nameText.setTextColor(Color.parseColor("#0bbb08"));
                break;
            default:
                payModeViewHolder.alipayIcon.setVisibility(View.GONE);
                payModeViewHolder.wxIcon.setVisibility(View.GONE);
                // An unknown pay type clears the name set above and hides both icons, so the row
                // appears blank. The text colour is not set in this branch.
                payModeViewHolder.nameText.setText("");
                break;
        }
    }

    private class PayModeViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private ImageView alipayIcon;
        private ImageView wxIcon;

        PayModeViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            alipayIcon = itemView.findViewById(R.id.img_alipay);
            wxIcon = itemView.findViewById(R.id.img_wx);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getLayoutPosition gives the index of the tapped row in the current
                        // layout.
                        itemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });
        }
    }


    public void setOnItemClickListener(OnRecyclerItemClickListener listener){
        this.itemClickListener = listener;
    }
}
