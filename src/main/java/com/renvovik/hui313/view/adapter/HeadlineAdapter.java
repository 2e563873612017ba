/*
 * Lists headlines as rows showing each item's content and creation time, and reports row taps to
 * an optional listener with the tapped position. RecyclerView creates a HeadlineViewHolder for
 * each inflated row in onCreateViewHolder. It refills that holder from the list in
 * onBindViewHolder whenever the row is shown or reused. The list is read by reference on every
 * count and bind, so the caller's changes take effect once the adapter is notified of them.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Headline;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class HeadlineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<Headline> headlines;

    private OnRecyclerItemClickListener clickListener;

    public HeadlineAdapter(Context context, List<Headline> headlines) {
        this.context = context;
        this.headlines = headlines;
    }

    @Override
    public int getItemCount() {
        // The list must be non-null. An empty list shows no rows.
        return headlines.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_headline, parent, false);
        return new HeadlineViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        HeadlineViewHolder headlineViewHolder = (HeadlineViewHolder) holder;
        Headline headline = headlines.get(position);
        headlineViewHolder.msgText.setText(headline.getContent());
        // The creation time is shown exactly as the entity returns it, with no formatting here.
        headlineViewHolder.timeText.setText(headline.getCreateTime());
    }

    /**
     * Replaces any earlier listener. Passing null stops tap reporting.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class HeadlineViewHolder extends RecyclerView.ViewHolder {

        private TextView msgText;

        private TextView timeText;

        HeadlineViewHolder(View itemView) {
            super(itemView);
            msgText = (TextView) itemView.findViewById(R.id.txt_msg);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            // There is one listener per holder, created in the constructor. The position is read
            // when the row is tapped rather than when it was bound, so reused holders report their
            // current row.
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
