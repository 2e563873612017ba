/*
 * Shows VIP cards in a RecyclerView. Each row gives the card's name, its day count, its price and
 * its original price with a strike-through, and the row's border drawable depends on the card's
 * chosen flag. Selection is kept on the VipCard objects themselves, not in the adapter. selectCard
 * clears every flag, sets one and rebinds all rows, while getSelectedCard scans for the first flag
 * that is set. Row taps go to an optional OnRecyclerItemClickListener together with the row's
 * layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipCard;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * VIP 充值卡样式 RecyclerView 适配器
 */

public class VipCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list is kept by reference, not copied, so selectCard changes the caller's own VipCard
     * objects. getItemCount reads its size, so it must not be null.
     */
    private List<VipCard> cards;

    private OnRecyclerItemClickListener itemClickListener;

    public VipCardAdapter(Context context, List<VipCard> cards) {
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

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same layout, so viewType is never looked at here.
        View converView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_vip_buy_card, parent, false);
        return new VipCardViewHolder(converView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds VipCardViewHolder.
        VipCardViewHolder holder1 = (VipCardViewHolder) holder;
        VipCard viewBean = cards.get(position);
        // 绑定数据
        holder1.nameText.setText(viewBean.getVipName());
        holder1.dayText.setText(viewBean.getVipTime() + "天");
        holder1.priceText.setText("¥" + NumberUtils.format(viewBean.getPrice(), 2));
        holder1.oldPriceText.setText("¥" + NumberUtils.format(viewBean.getOriginalPrice(), 2));
        // Both branches set a background so that a recycled row loses the highlight of a card it
        // showed before.
        if (viewBean.isChoosed()) {
            // 设置让点击的样式框变色
            holder1.cardBgLayout.setBackgroundResource(R.drawable.shape_rect_stroke_vip_card_bg_choosed);
        } else {
            holder1.cardBgLayout.setBackgroundResource(R.drawable.shape_rect_stroke_vip_card_bg_normal);
        }
    }

    private class VipCardViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout cardBgLayout;
        private TextView nameText;
        private TextView dayText;
        private TextView priceText;
        private TextView oldPriceText;

        VipCardViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            dayText = (TextView) itemView.findViewById(R.id.txt_day);
            priceText = (TextView) itemView.findViewById(R.id.txt_price);
            cardBgLayout = (LinearLayout) itemView.findViewById(R.id.lLayout_card_bg);
            // Right after this lookup, the paint's flags are replaced with strike-through plus
            // anti-aliasing, since setFlags overwrites all flags. Holders are reused, so doing it
            // once at creation covers every later bind.
            oldPriceText = (TextView) itemView.findViewById(R.id.txt_old_price);
            // 为旧的会员价格添加中间删除线
            oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The listener is read at click time, so setting it after rows exist still
                        // takes effect. It receives the view and the current layout position.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    //点击选择样式框选中
    public void selectCard(int position) {
        // An out-of-range position throws only after every flag has already been cleared.
        for (VipCard card : cards) {
            //循环先把每一个样式框设置成不变色
            card.setChoosed(false);
        }
        //再将点击的样式框设置成选中变色
        cards.get(position).setChoosed(true);
        // Rebinds every row because both the old and the new chosen row change. For example,
        // moving from index 0 to 2 redraws row 0 as normal and row 2 as chosen.
        notifyDataSetChanged();
    }

    /**
     * 获取选中的卡项
     */
    public VipCard getSelectedCard() {
        // Starts at 0, so the first card is returned when none is chosen. On an empty list,
        // cards.get(0) throws IndexOutOfBoundsException.
        int position = 0;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isChoosed()) {
                position = i;
                break;
            }
        }
        return cards.get(position);
    }
}
