/*
 * Lists merchants whose terminals are waiting for transfer or have been transferred. Each row
 * shows the phone, nickname, application time and a transfer status. onBindViewHolder picks one of
 * two row states from getState. State 1 means transferred: gray status text, the transfer time row
 * shown and the transfer button hidden. Any other value means pending: yellow status text and the
 * button shown. Taps leave through two callbacks: the whole row goes to
 * OnRecyclerItemClickListener with the view and position, and the transfer view goes to
 * OnTransferClickListener with the position only. An unset callback is skipped.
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
import com.renvovik.hui313.entity.TerminalTransferMerchant;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TransferMerchantAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and must not be null. The adapter reads the size and the entry at each
     * bound position.
     */
    private List<TerminalTransferMerchant> merchants;
    private OnRecyclerItemClickListener itemClickListener;
    /**
     * Fires only from the transfer view, which is visible only on rows whose state is not 1.
     */
    private OnTransferClickListener transferClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public void setOnTransferClickListener(OnTransferClickListener clickListener) {
        this.transferClickListener = clickListener;
    }

    public TransferMerchantAdapter(Context context, List<TerminalTransferMerchant> merchants) {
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
                .inflate(R.layout.view_list_item_terminal_transfer_merchant, viewGroup, false);
        return new TransferMerchantViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TransferMerchantAdapter.TransferMerchantViewHolder holder = (TransferMerchantAdapter.TransferMerchantViewHolder) viewHolder;
        TerminalTransferMerchant merchant = merchants.get(i);
        holder.phoneView.setText(merchant.getPhone());
        holder.merchantNameView.setText(merchant.getNickName());
        // The application time is shown as the entity returns it, after the "申请时间：" (application
        // time) label.
        holder.applyTimeView.setText("申请时间：" + merchant.getCreateTime());
        // Only state 1 counts as "已划拨" (transferred). Every other value, including 0, shows "待划拨"
        // (awaiting transfer).
        if(merchant.getState() == 1) {
            holder.statusView.setText("已划拨");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));

            // The whole LinearLayout holding the transfer time is toggled, not just its text. Both
            // branches set it, because recycled holders keep the previous row's visibility.
            holder.toTransferView.setVisibility(View.GONE);
            holder.transferTimeLayout.setVisibility(View.VISIBLE);
            // The transfer time comes from getUpdateTime and is labelled "划拨时间：" (transfer time).
            holder.transferTimeView.setText("划拨时间：" + merchant.getUpdateTime());

        } else {
            holder.statusView.setText("待划拨");
            holder.statusView.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));

            holder.toTransferView.setVisibility(View.VISIBLE);
            holder.transferTimeLayout.setVisibility(View.GONE);
            // Clearing the hidden text keeps another merchant's transfer time from lingering in a
            // recycled row.
            holder.transferTimeView.setText("");
        }
    }

    private class TransferMerchantViewHolder extends RecyclerView.ViewHolder {
        private TextView phoneView;
        private TextView statusView;
        private TextView merchantNameView;
        private TextView applyTimeView;
        private TextView transferTimeView;
        private TextView toTransferView;
        private LinearLayout transferTimeLayout;

        TransferMerchantViewHolder(final View itemView) {
            super(itemView);
            phoneView = itemView.findViewById(R.id.txt_phone);
            statusView = itemView.findViewById(R.id.txt_transfer_status);
            merchantNameView = itemView.findViewById(R.id.txt_merchant_name);
            applyTimeView = itemView.findViewById(R.id.txt_apply_time);
            transferTimeView = itemView.findViewById(R.id.txt_transfer_time);
            toTransferView = itemView.findViewById(R.id.txt_to_transfer);
            transferTimeLayout = itemView.findViewById(R.id.lLayout_transfer_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // Handles only the transfer view. Taps elsewhere in the row go to the item listener
            // above.
            toTransferView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(transferClickListener != null) {
                        // Only the position is passed, so the receiver must map it back to a
                        // merchant itself.
                        transferClickListener.onTransfer(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Callback for a row's transfer button, separate from the whole-row item click.
     */
    public interface OnTransferClickListener {
        void onTransfer(int position);
    }
}
