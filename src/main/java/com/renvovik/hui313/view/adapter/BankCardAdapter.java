/*
 * Binds a list of BankCard entries into RecyclerView rows. Each row shows the bank name, the last
 * four characters of the card number after a fixed label, and an icon that Glide loads from the
 * card's URL. The adapter keeps the caller's list by reference, so later changes to it are counted
 * and bound, but rows only redraw after a notify call such as the one in setAllOnUnbind. Row
 * clicks go from the holder to the listener set by setOnItemClickListener. That field is read at
 * click time, so the listener can be set before or after rows exist.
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

public class BankCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<BankCard> cards;

    private OnRecyclerItemClickListener clickListener;

    public BankCardAdapter(Context context, List<BankCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {

        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same default view type, so onCreateViewHolder ignores viewType.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_bank_card, parent, false);
        return new BankCardHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankCardHolder holder2 = (BankCardHolder) holder;
        BankCard info = cards.get(position);

        holder2.nameView.setText(info.getBankName());
        String cardNo = info.getCardNo();
        // Requires a card number of at least four characters. For example, "6222001234" gives
        // substring(6), which is "1234"; a shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        holder2.endNumView.setText("尾号" + cardNo.substring(cardNo.length() - 4));
        Glide.with(context).load(info.getUrl()).into(holder2.iconView);
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Writes the same flag onto every card in the shared list, then notifyDataSetChanged rebinds
     * all rows. With an empty list only the redraw happens.
     */
    public void setAllOnUnbind(boolean onUnbind){
        for(int i=0;i<cards.size();i++){
            cards.get(i).setOnUnbind(onUnbind);
        }
        notifyDataSetChanged();
    }

    private class BankCardHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private TextView endNumView;
        private ImageView iconView;

        BankCardHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            endNumView = itemView.findViewById(R.id.txt_end_num);
            iconView = itemView.findViewById(R.id.img_ic);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is optional. getLayoutPosition gives the row's position as of
                    // the last layout pass, which can differ from the adapter position while
                    // updates are pending.
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
