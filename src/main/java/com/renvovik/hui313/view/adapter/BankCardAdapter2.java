/*
 * Shows a list of bank cards in a RecyclerView, one row per BankCard in the list given to the
 * constructor. onCreateViewHolder inflates a row, and its holder looks up the name, last-digits
 * and icon views once; onBindViewHolder then fills those views from the card at the bound
 * position. A tap on a row goes through the holder's click handler to the listener last passed to
 * setOnItemClickListener, and is ignored while none is set.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class BankCardAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The caller's list is kept by reference, so the adapter sees later changes to it only after
     * the caller notifies it. The list must not be null, because getItemCount calls size on it.
     */
    private List<BankCard> cards;
    private OnRecyclerItemClickListener itemClickListener;

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    public BankCardAdapter2(Context context, List<BankCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return this.cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The default implementation returns 0 for every position, so all rows share one view type
        // and one layout.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.view_list_item_unbind_bank_card, viewGroup, false);
        return new BankCardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BankCardViewHolder holder = (BankCardViewHolder) viewHolder;
        BankCard card = cards.get(i);
        holder.bankNameView.setText(card.getBankName());
        String cardNo = card.getCardNo();
        // Shows "尾号" (last digits) followed by the final four characters of the card number, so
        // "6222021234" becomes "尾号1234". The number needs at least four characters, or substring
        // throws.
        holder.cardEndView.setText("尾号" + cardNo.substring(cardNo.length() - 4, cardNo.length()));
        // Glide loads the icon URL asynchronously into this row's ImageView and replaces any
        // earlier request on that recycled view.
        Glide.with(context).load(card.getUrl()).into(holder.iconView);
    }

    private class BankCardViewHolder extends RecyclerView.ViewHolder {
        private TextView bankNameView;
        private TextView cardEndView;
        private ImageView iconView;

        BankCardViewHolder(final View itemView) {
            super(itemView);
            bankNameView = itemView.findViewById(R.id.txt_name);
            cardEndView = itemView.findViewById(R.id.txt_end_num);
            iconView = itemView.findViewById(R.id.img_ic);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemClickListener != null) {
                        // getLayoutPosition gives the row's position in the latest layout pass,
                        // which is the position the user actually tapped.
                        itemClickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
