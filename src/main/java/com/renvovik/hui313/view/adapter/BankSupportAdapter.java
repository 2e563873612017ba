/*
 * Shows a list of BankSupport entries as RecyclerView rows, each holding a bank name and a
 * Glide-loaded icon. There is one view type and one holder class that caches its views. The list
 * is held by reference, so a caller that changes it must call a notify method before the rows
 * redraw. Clicks on a row report the view and its layout position to the listener set through
 * setOnItemClickListener; with no listener set, clicks do nothing.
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
import com.renvovik.hui313.entity.BankSupport;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class BankSupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<BankSupport> supports;

    private OnRecyclerItemClickListener clickListener;

    public BankSupportAdapter(Context context, List<BankSupport> supports) {
        this.context = context;
        this.supports = supports;
    }

    @Override
    public int getItemCount() {

        return supports.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Defers to the default single view type, so every row inflates
        // view_list_item_support_bank_card.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself. The parent is still
        // passed so that the layout params from the XML are applied.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_support_bank_card, parent, false);
        return new BankSupportHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BankSupportHolder holder2 = (BankSupportHolder) holder;
        BankSupport info = supports.get(position);

        holder2.nameView.setText(info.getBankName());
        // Glide is tied to the stored context rather than the row view, so the load follows that
        // context's lifecycle. When a row is recycled, the new request on its ImageView replaces
        // the earlier one.
        Glide.with(context).load(info.getUrl()).into(holder2.iconView);
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class BankSupportHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private ImageView iconView;

        BankSupportHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txt_name);
            iconView = itemView.findViewById(R.id.img_ic);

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
