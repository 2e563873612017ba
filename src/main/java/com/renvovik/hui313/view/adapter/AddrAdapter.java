/*
 * Shows a list of Addr entries in a RecyclerView, one row per entry with only its name filled in,
 * and reports row taps to an optional listener. onCreateViewHolder inflates a row and builds an
 * AddrViewHolder, which looks up the name view once and attaches the click handler;
 * onBindViewHolder then writes the name for a given position. The listener can be set or replaced
 * at any time, because each click reads the field when it fires.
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

/**
 * 地址列表的数据适配器
 */

public class AddrAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference, so later changes to the caller's list appear only after the adapter is
     * notified; it must not be null, since getItemCount calls size() on it directly.
     */
    private List<Addr> addrs;

    private OnRecyclerItemClickListener itemClickListener;

    public AddrAdapter(Context context, List<Addr> addrs) {
        this.context = context;
        this.addrs = addrs;
    }

    @Override
    public int getItemCount() {
        return addrs.size();
    }

    @Override
    public int getItemViewType(int position) {
        //其实这个方法的重载没什么意义
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //绑定item中的布局
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_point_pcc, parent, false);
        //创建一个ViewHolder实例
        return new AddrViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AddrViewHolder addrViewHolder = (AddrViewHolder) holder;
        // The cast in the line above holds because onCreateViewHolder only ever returns
        // AddrViewHolder instances.
        final Addr addr = addrs.get(position);
        addrViewHolder.nameText.setText(addr.getName());
    }

    private class AddrViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;

        AddrViewHolder(View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.txt_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        // getLayoutPosition gives the row's index in the current layout, so the
                        // listener receives the position of the row that was actually tapped.
                        itemClickListener.onItemClick(v,getLayoutPosition());
                    }
                }
            });
        }
    }


    public void setOnItemClickListener(OnRecyclerItemClickListener listener){
        this.itemClickListener = listener;
    }
}
