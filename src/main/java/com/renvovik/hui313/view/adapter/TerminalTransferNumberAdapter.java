/*
 * Shows terminal numbers as a checkable list. Each row has the "终端号：" (terminal number) label and
 * a check icon. The icon is read from each item's isChoose flag at bind time, and the adapter
 * never changes that flag. Whatever handles the item click has to flip it and then notify the
 * adapter, or the icon keeps its old state.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalTransferNumber;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TerminalTransferNumberAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
    private Context context;
    /**
     * Held by reference, so flags changed on these items by the caller appear here on the next
     * rebind. Must not be null.
     */
    private List<TerminalTransferNumber> terminals;
    private OnRecyclerItemClickListener itemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public TerminalTransferNumberAdapter(Context context, List<TerminalTransferNumber> terminals) {
        this.context = context;
        this.terminals = terminals;
    }

    @Override
    public int getItemCount() {
        return this.terminals.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_list_item_terminal_transfer_number, viewGroup, false);
        return new TransferNumberViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        TransferNumberViewHolder holder = (TransferNumberViewHolder) viewHolder;
        TerminalTransferNumber number = terminals.get(i);
        // Only the terminal number follows the label. No other TerminalTransferNumber field is
        // shown.
        holder.numberView.setText("终端号：" + number.getTerminalNo());
        // Chosen items show check_on and others show check_off. Both branches set the background,
        // because a recycled row would otherwise keep the previous item's icon.
        if (number.isChoose()) {
            holder.chooseIconView.setBackgroundResource(R.drawable.check_on);
        } else {
            holder.chooseIconView.setBackgroundResource(R.drawable.check_off);
        }
    }

    private class TransferNumberViewHolder extends RecyclerView.ViewHolder {
        private ImageView chooseIconView;
        private TextView numberView;

        TransferNumberViewHolder(final View itemView) {
            super(itemView);
            chooseIconView = itemView.findViewById(R.id.img_choose);
            numberView = itemView.findViewById(R.id.txt_number);
            // The whole row is the touch target for toggling. There is no separate listener on the
            // check icon.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // The position comes from the latest layout pass, and the receiver uses it
                        // to find which item to toggle.
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
