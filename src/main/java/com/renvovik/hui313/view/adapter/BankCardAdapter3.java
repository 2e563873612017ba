/*
 * Shows bank cards as selectable rows. Each row has the bank name, the last four digits of the
 * card number, a bank icon fetched by Glide from the card's URL, and a cover image over cards that
 * cannot be chosen. RecyclerView inflates a row for each holder in onCreateViewHolder and fills it
 * from the list in onBindViewHolder. Taps go to an optional listener along with the row's
 * position. The list is kept by reference, so edits made by the caller show after the adapter is
 * notified.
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

public class BankCardAdapter3 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<BankCard> cards;

    private OnRecyclerItemClickListener clickListener;

    public BankCardAdapter3(Context context, List<BankCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getItemCount() {
        return cards.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_choose_bank_card, parent, false);
        return new BankCardViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankCardViewHolder bankCardViewHolder = (BankCardViewHolder) holder;
        BankCard bankCard = cards.get(position);
        bankCardViewHolder.nameText.setText(bankCard.getBankName());
        String cardNo = bankCard.getCardNo();
        // Keeps the final four characters of the card number, so "6222021234" shows as "尾号1234".
        // The number needs at least four characters.
        bankCardViewHolder.numText.setText("尾号" + cardNo.substring(cardNo.length() - 4));
        // Glide loads the icon asynchronously into the ImageView. A new load on the same view
        // replaces the request left from the row's previous binding.
        Glide.with(context)
                .load(bankCard.getUrl())
                .into(bankCardViewHolder.iconImage);

        // 不可选时的遮罩
        if (bankCard.isCanChoose()) {
            // Both branches set the visibility explicitly because holders are reused. Otherwise a
            // cover left visible from an unselectable card would stay on a selectable one.
            bankCardViewHolder.coverImage.setVisibility(View.GONE);
        } else {
            bankCardViewHolder.coverImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Passing null turns tap reporting off.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class BankCardViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        private TextView numText;

        private ImageView iconImage;

        private ImageView coverImage;

        BankCardViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            numText = (TextView) itemView.findViewById(R.id.txt_end_num);
            iconImage = (ImageView) itemView.findViewById(R.id.img_ic);
            coverImage = (ImageView) itemView.findViewById(R.id.img_cover);
            // Taps anywhere on the row are reported, including rows that show the cover. The
            // adapter itself never checks isCanChoose when a row is tapped.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }

    }

}
