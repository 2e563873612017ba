/*
 * Shows a list of Addr entries as rows, each holding the entry's name, and reports row taps to a
 * listener the caller sets. RecyclerView calls onCreateViewHolder to inflate a row and wrap it in
 * an AddrViewHolder, then calls onBindViewHolder to fill that row from the list at a given
 * position. The list is held by reference, so the caller changes it and then notifies the adapter.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Addr;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class AddrAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<Addr> addrs;

    private OnRecyclerItemClickListener clickListener;

    public AddrAdapter2(Context context, List<Addr> addrs) {
        this.context = context;
        this.addrs = addrs;
    }

    @Override
    public int getItemCount() {
        // The row count follows the list's current size, so the list must not be null.
        return addrs.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_choose_addr, parent, false);
        return new AddrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        AddrViewHolder addrViewHolder = (AddrViewHolder) holder;
        Addr addr = addrs.get(position);
        // Only the name is written, and every bind replaces the text a recycled holder showed
        // before.
        addrViewHolder.nameText.setText(addr.getName());
    }

    /**
     * Can be set before or after rows exist, because each tap reads this field when it happens.
     * Passing null stops taps from being reported.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class AddrViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;

        AddrViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            // The listener is attached once per holder, not on every bind. getLayoutPosition is
            // read when the row is tapped, so the reported index matches where the row sits now.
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
