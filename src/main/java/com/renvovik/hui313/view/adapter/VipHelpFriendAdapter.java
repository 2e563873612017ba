/*
 * Lists VipHelpFriend entries in a RecyclerView, one row each, showing the nickname and the
 * creation time. Both strings are passed through unchanged. Rows come from a single layout and are
 * bound by position from the list given to the constructor. Taps go to an optional
 * OnRecyclerItemClickListener with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipHelpFriend;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * Vip 帮好友列表 RecyclerView 适配器
 */

public class VipHelpFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Kept by reference, so changes to it appear only after the caller notifies the adapter.
     * getItemCount reads its size, so it must not be null.
     */
    private List<VipHelpFriend> friendList;

    private OnRecyclerItemClickListener itemClickListener;

    public VipHelpFriendAdapter(Context context, List<VipHelpFriend> friendList) {
        this.context = context;
        this.friendList = friendList;
    }

    @Override
    public int getItemCount() {
        return friendList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_vip_help_friend, parent, false);
        return new VipHelpFriendViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only builds this holder type.
        VipHelpFriendViewHolder holder1 = (VipHelpFriendViewHolder) holder;
        VipHelpFriend viewBean = friendList.get(position);

        // 绑定数据
        holder1.nameText.setText(viewBean.getNickName());
        // The time string is shown exactly as the entity supplies it, with no parsing or
        // formatting.
        holder1.timeText.setText(viewBean.getCreateTime());
    }

    private class VipHelpFriendViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;
        private TextView timeText;

        VipHelpFriendViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Until setOnItemClickListener is called, taps do nothing. The field is read
                    // at click time, so a listener set after rows exist still applies.
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
