/*
 * Lists merchants whose terminals are waiting to ship or have shipped. Each row shows the phone,
 * nickname, application time, transfer time and a shipping status. onBindViewHolder picks one of
 * two row states from getState: 1 means shipped, with gray status text, the delivery time shown
 * and the deliver button hidden. Any other value means pending, with yellow status text and the
 * deliver button shown. Taps leave the adapter through two separate callbacks: the whole row goes
 * to OnRecyclerItemClickListener with the view and position, and the deliver view goes to
 * OnDeliverClickListener with the position only. An unset callback is skipped.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalDeliverMerchant;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class DeliverMerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and must not be null, since getItemCount and onBindViewHolder read it
     * directly.
     */
    private List<TerminalDeliverMerchant> merchants;
    private OnRecyclerItemClickListener itemClickListener;
    /**
     * Fires only from the deliver view, and that view is visible only on rows whose state is not
     * 1.
     */
    private OnDeliverClickListener deliverClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnDeliverClickListener(OnDeliverClickListener clickListener) {
        this.deliverClickListener = clickListener;
    }

    public DeliverMerchantAdapter(Context context, List<TerminalDeliverMerchant> merchants) {
        this.context = context;
        this.merchants = merchants;
    }

    @Override
    public int getItemCount() {
        return this.merchants.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_list_item_terminal_deliver_merchant, viewGroup, false);
        return new DeliverMerchantViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        DeliverMerchantAdapter.DeliverMerchantViewHolder holder = (DeliverMerchantAdapter.DeliverMerchantViewHolder) viewHolder;
        TerminalDeliverMerchant merchant = merchants.get(i);
        holder.phoneView.setText(merchant.getPhone());
        holder.merchantNameView.setText(merchant.getNickName());
        // Application and transfer times are shown as the entity returns them, after the labels
        // "申请时间：" (application time) and "划拨时间：" (transfer time).
        holder.applyTimeView.setText("申请时间：" + merchant.getCreateTime());
        holder.transferTimeView.setText("划拨时间：" + merchant.getTransferTime());
        // Only state 1 counts as "已发货" (shipped). Every other value, including 0, takes the "待发货"
        // (pending) branch.
        if (merchant.getState() == 1) {
            holder.statusView.setText("已发货");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));

            // Both branches set the visibility of the button and of the delivery-time view. A
            // recycled holder keeps whatever the previous row set, so setting only one side would
            // leak that state.
            holder.toDeliverView.setVisibility(View.GONE);
            holder.deliverTimeView.setVisibility(View.VISIBLE);
            // The shipping time comes from getLogisticsTime and is labelled "发货时间：" (shipping
            // time).
            holder.deliverTimeView.setText("发货时间：" + merchant.getLogisticsTime());

        } else {
            holder.statusView.setText("待发货");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));

            holder.toDeliverView.setVisibility(View.VISIBLE);
            holder.deliverTimeView.setVisibility(View.GONE);
            // Clearing the text stops a hidden view from holding another merchant's delivery time
            // if a later branch shows it again.
            holder.deliverTimeView.setText("");
        }
    }

    private class DeliverMerchantViewHolder extends RecyclerView.ViewHolder {
        private TextView phoneView;
        private TextView statusView;
        private TextView merchantNameView;
        private TextView applyTimeView;
        private TextView transferTimeView;
        private TextView deliverTimeView;
        private TextView toDeliverView;

        DeliverMerchantViewHolder(final View itemView) {
            super(itemView);
            phoneView = itemView.findViewById(R.id.txt_phone);
            statusView = itemView.findViewById(R.id.txt_deliver_status);
            merchantNameView = itemView.findViewById(R.id.txt_merchant_name);
            deliverTimeView = itemView.findViewById(R.id.txt_deliver_time);
            transferTimeView = itemView.findViewById(R.id.txt_transfer_time);
            toDeliverView = itemView.findViewById(R.id.txt_to_deliver);
            applyTimeView = itemView.findViewById(R.id.txt_apply_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // Clicks on the deliver view are handled here. The row-level listener above covers
            // taps elsewhere in the row.
            toDeliverView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deliverClickListener != null) {
                        // Only the position is passed, so the receiver must map it back to a
                        // merchant itself, for example through the list it gave the constructor.
                        deliverClickListener.onDeliver(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Callback for a row's deliver button, kept separate from the whole-row item click.
     */
    public interface OnDeliverClickListener {
        void onDeliver(int position);
    }
}
