/*
 * Lists intention partners in a RecyclerView. Each row shows the nickname, a message containing
 * the scan time, the day time and a circle-cropped avatar loaded with GlideImageLoader. Clicks on
 * a row go from the holder to the listener registered with setOnItemClickListener, together with
 * the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.IntentionFriend;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 意向合作伙伴（意向商户）适配器
 */

public class IntentionFriendAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Looked up when a click happens, so registering it after rows are bound still takes effect.
     * Null means clicks do nothing.
     */
    private OnRecyclerItemClickListener listener;

    private List<IntentionFriend> friends;  //意向合作伙伴（意向商户）列表

    public IntentionFriendAdapter(Context context, List<IntentionFriend> intentionFriendList) {
        this.context = context;
        this.friends = intentionFriendList;
    }

    @Override
    public int getItemCount() {
        // friends is the caller's list as given, so it must be non-null.
        return friends.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_intention_partner, parent, false);
        return new IntentionFriendViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        IntentionFriendViewHolder myViewHolder = (IntentionFriendViewHolder) holder;

        IntentionFriend friend = friends.get(position);
        myViewHolder.nameView.setText(friend.getNickName()); //昵称

        // The scan time is inserted into a fixed sentence. A null time appears as the text null,
        // by Java string concatenation.
        myViewHolder.msgView.setText("他在" + friend.getHmTime() + "扫了您的码但未注册，快去聊聊吧"); //扫码时间

        GlideImageLoader.with(context)
                .load(friend.getPhoto())
                .transform(new CircleCrop())
                .into(myViewHolder.headView); //头像

        myViewHolder.timeView.setText(friend.getDayTime());
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    private class IntentionFriendViewHolder extends RecyclerView.ViewHolder {
        private TextView nameView, timeView, msgView;

        private ImageView headView;

        IntentionFriendViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
            msgView = (TextView) itemView.findViewById(R.id.txt_msg);
            headView = (ImageView) itemView.findViewById(R.id.img_head);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read at click time from the current layout, not captured
                        // when the holder was built.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
