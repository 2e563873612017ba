/*
 * Binds Terminal entities to rows showing the terminal number, subscription fee, activation status
 * and time, and transfer status. Each bind makes three independent choices from the terminal's
 * fields. The fee line shows only for a positive spreader amount. Activation state 1 selects the
 * activated text, background and time. Transfer state 1 selects black "transferred" text, and any
 * other value selects red. A tap on a row is forwarded with its layout position to the optional
 * item click listener.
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
import com.renvovik.hui313.entity.Terminal;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TerminalAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and must not be null. Changes appear after the caller notifies the
     * adapter.
     */
    private List<Terminal> terminals;
    private OnRecyclerItemClickListener itemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public TerminalAdapter(Context context, List<Terminal> terminals) {
        this.context = context;
        this.terminals = terminals;
    }

    @Override
    public int getItemCount() {
        return this.terminals.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default returns 0, so every terminal uses the one row layout.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_list_item_terminal
                , viewGroup, false);
        return new TerminalViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TerminalViewHolder holder = (TerminalViewHolder) viewHolder;
        Terminal terminal = terminals.get(i);
        holder.numberView.setText(terminal.getTerminalNo());
        // Only a strictly positive amount shows "认购费:¥" (subscription fee) with the
        // NumberUtils-formatted value. Zero or a negative amount clears the text, so a recycled
        // row never keeps another terminal's fee.
        if (terminal.getSpreaderMoney() > 0) {
            holder.depositView.setText("认购费:¥" + NumberUtils.format(terminal.getSpreaderMoney(), 2));
        } else {
            holder.depositView.setText("");
        }
        // Activation state 1 shows "已激活" (activated), the second status background and the
        // activation time. Any other value shows "未激活" (not activated) in both the status and time
        // views.
        if (terminal.getActivationState() == 1) {
            holder.statusView.setText("已激活");
            holder.statusView.setBackgroundResource(R.drawable.shape_circle_sdb_terminal_status_bg_2);
            holder.timeView.setText("激活时间：" + terminal.getActivationTime());
        } else {
            holder.statusView.setText("未激活");
            holder.statusView.setBackgroundResource(R.drawable.shape_circle_sdb_terminal_status_bg_1);
            holder.timeView.setText("未激活");
        }
        // Transfer state 1 shows "已划拨" (transferred) in black, and any other value shows "未划拨"
        // (not transferred) in red. Both branches set the color, because a recycled view keeps the
        // last one set.
        if (terminal.getTransferState() == 1) {
            holder.transferStatusView.setText("已划拨");
            holder.transferStatusView.setTextColor(ContextCompat.getColor(context, R.color.common_text_black));
        } else {
            holder.transferStatusView.setText("未划拨");
            holder.transferStatusView.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
        }
    }

    private class TerminalViewHolder extends RecyclerView.ViewHolder {
        private TextView numberView;
        private TextView statusView;
        private TextView depositView;
        private TextView timeView;
        private TextView transferStatusView;

        /**
         * Looks up the five row views once per inflated row, so each bind only writes to them.
         */
        TerminalViewHolder(final View itemView) {
            super(itemView);
            numberView = itemView.findViewById(R.id.txt_no);
            statusView = itemView.findViewById(R.id.txt_status);
            timeView = itemView.findViewById(R.id.txt_time);
            depositView = itemView.findViewById(R.id.txt_deposit);
            transferStatusView = itemView.findViewById(R.id.txt_transfer_status);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // Passes the position from the latest layout pass, matching the row the
                        // user saw when tapping.
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
