/*
 * Lists invite code documents in a RecyclerView, one text row per InviteCodeDoc showing its
 * content. Row clicks go from each holder's click handler to the listener given to
 * setOnItemClickListener, with the row's current layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteCodeDoc;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 邀请码文档列表适配器
 */

public class InviteCodeDocAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Read each time a row is clicked, so setting it later still applies. While it is null, clicks
     * are dropped.
     */
    private OnRecyclerItemClickListener listener;

    private List<InviteCodeDoc> docs;  //文档列表

    public InviteCodeDocAdapter(Context context, List<InviteCodeDoc> docList) {
        this.context = context;
        this.docs = docList;
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly, so docs must be non-null.
        return docs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the single layout inflated in
        // onCreateViewHolder.
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_invite_code_doc, parent, false);
        return new InviteCodeDocViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InviteCodeDocViewHolder myViewHolder = (InviteCodeDocViewHolder) holder;

        InviteCodeDoc doc = docs.get(position);
        myViewHolder.nameView.setText(doc.getContent()); //文档内容
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    private class InviteCodeDocViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;

        InviteCodeDocViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the click happens, so it follows moves made
                        // after binding.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
