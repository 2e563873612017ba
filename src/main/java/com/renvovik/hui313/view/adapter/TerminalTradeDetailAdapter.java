/*
 * Lists trade records for terminals. Each row shows the order number, amount, trade type, profit,
 * time, an optional fee line and a VIP icon. onBindViewHolder formats the money fields with
 * NumberUtils and makes two choices per row. The fee layout appears only when cntProfit is
 * positive. A vip value of exactly 1 picks one icon drawable, and any other value picks the other.
 * A tap on a row reaches the optional item click listener with the layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalTradeDetail;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TerminalTradeDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Held by reference and must not be null. Only the size and the entry at each bound position
     * are read from it.
     */
    private List<TerminalTradeDetail> details;
    private OnRecyclerItemClickListener itemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public TerminalTradeDetailAdapter(Context context, List<TerminalTradeDetail> data) {
        this.context = context;
        this.details = data;
    }

    @Override
    public int getItemCount() {
        return this.details.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default returns 0, so all trade rows share one view type.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_list_item_terminal_trade_detail, viewGroup, false);
        return new TradeDetailViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        TradeDetailViewHolder holder = (TradeDetailViewHolder) viewHolder;
        TerminalTradeDetail detail = details.get(i);
        holder.tradeNoView.setText(detail.getOrderNo());
        // Amount, profit and fee are all formatted through NumberUtils with 2 as the
        // second argument.
        holder.tradeAmountView.setText(NumberUtils.format(detail.getTradeAmount(), 2));
        holder.tradeTypeView.setText(detail.getTradeType());
        holder.profitView.setText(NumberUtils.format(detail.getProfit(), 2));
        holder.timeView.setText(detail.getTradeTime());

        // The fee row shows only for a strictly positive cntProfit. With 0 or less, the whole
        // LinearLayout, label included, is hidden. Its text is left unchanged because nobody can
        // see it.
        if(detail.getCntProfit() > 0) {
            holder.feeLayout.setVisibility(View.VISIBLE);
            holder.feeMoneyView.setText(NumberUtils.format(detail.getCntProfit(), 2));
        } else {
            // A recycled holder may still show the fee layout from an earlier row, so it is hidden
            // explicitly here.
            holder.feeLayout.setVisibility(View.GONE);
        }

        // vip == 1 selects tl_tr_vc and every other value selects tl_tr_vcn. Both are set as the
        // ImageView's background, not as its image source.
        if (detail.getVip() == 1) {
            holder.vipIconView.setBackgroundResource(R.drawable.tl_tr_vc);
        } else {
            holder.vipIconView.setBackgroundResource(R.drawable.tl_tr_vcn);
        }

    }

    private class TradeDetailViewHolder extends RecyclerView.ViewHolder {
        private TextView tradeNoView;
        private TextView tradeAmountView;
        private TextView tradeTypeView;
        private TextView profitView;
        private TextView timeView;
        private ImageView vipIconView;
        private TextView feeMoneyView;
        private LinearLayout feeLayout;

        /**
         * Looks up the eight row views, including the fee container and its amount text, once per
         * inflated row.
         */
        TradeDetailViewHolder(final View itemView) {
            super(itemView);
            tradeAmountView= itemView.findViewById(R.id.txt_trade_money);
            profitView = itemView.findViewById(R.id.txt_profit);
            timeView = itemView.findViewById(R.id.txt_time);
            tradeTypeView= itemView.findViewById(R.id.txt_trade_type);
            tradeNoView = itemView.findViewById(R.id.txt_trade_no);
            vipIconView = itemView.findViewById(R.id.img_vip);
            feeLayout = itemView.findViewById(R.id.lLayout_fee_money);
            feeMoneyView = itemView.findViewById(R.id.txt_fee_money);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // Sends the clicked view and its position from the latest layout pass.
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
