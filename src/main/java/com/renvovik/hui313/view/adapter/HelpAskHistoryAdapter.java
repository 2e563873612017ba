/*
 * Lists a user's past help questions, showing the title, description, time and a reply status, and
 * passes row taps to an optional listener. onBindViewHolder fills each reused row from the list at
 * its position. The status label is the only part that branches: getIsAnswer chooses both its text
 * and its color, and the color is resolved from the context given to the constructor. Holders are
 * built in onCreateViewHolder from a single row layout and keep their four text views for later
 * binds.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpAskHistory;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class HelpAskHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<HelpAskHistory> histories;

    private OnRecyclerItemClickListener clickListener;

    public HelpAskHistoryAdapter(Context context, List<HelpAskHistory> histories) {
        this.context = context;
        this.histories = histories;
    }

    @Override
    public int getItemCount() {
        return histories.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @androidx.annotation.NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@androidx.annotation.NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_help_ask_history, parent, false);
        return new HelpAskHistoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@androidx.annotation.NonNull RecyclerView.ViewHolder holder, int position) {
        HelpAskHistoryViewHolder historyViewHolder = (HelpAskHistoryViewHolder) holder;
        HelpAskHistory history = histories.get(position);
        historyViewHolder.titleText.setText(history.getAnswerTitle());
        historyViewHolder.descText.setText(history.getAnswerDesc());
        historyViewHolder.timeText.setText(history.getCreateTime());
        // Only the value 1 counts as answered. 0, or any other value, falls through to the
        // unanswered label in theme red. Both branches set the text and the color together, so a
        // reused row never keeps the other state's color.
        if (history.getIsAnswer() == 1) {
            historyViewHolder.statusText.setText("已回复");
            // ContextCompat resolves the color from the adapter's context, so that context must
            // stay valid while rows are bound.
            historyViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
        } else {
            historyViewHolder.statusText.setText("未回复");
            historyViewHolder.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
        }
    }

    /**
     * Holders read this field when a row is tapped, so setting it later still applies to rows
     * already on screen.
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class HelpAskHistoryViewHolder extends RecyclerView.ViewHolder {

        private TextView titleText;

        private TextView descText;

        private TextView timeText;

        private TextView statusText;

        HelpAskHistoryViewHolder(View itemView) {
            super(itemView);
            titleText = (TextView) itemView.findViewById(R.id.txt_title);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            // Reports getLayoutPosition at tap time, so the index matches the list as it is
            // currently laid out.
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
