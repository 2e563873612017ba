/*
 * Lists help questions as numbered rows and shows one of two line images depending on whether the
 * row is the last one. onBindViewHolder writes "n、name", with n counted from 1, and toggles the
 * two line images. Taps on the row's root layout go to an optional listener with the row position.
 * Both the number and the line choice depend on position, so rows must be rebound when items are
 * added or removed.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpIssue;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class HelpIssueAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<HelpIssue> issues;

    private OnRecyclerItemClickListener clickListener;

    public HelpIssueAdapter(Context context, List<HelpIssue> issues) {
        this.context = context;
        this.issues = issues;
    }

    @Override
    public int getItemCount() {
        return issues.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_help_issue, parent, false);
        return new HelpIssueViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HelpIssueViewHolder issueViewHolder = (HelpIssueViewHolder) holder;
        HelpIssue helpIssue = issues.get(position);
        // Position 0 with the question name "Login" shows "1、Login".
        issueViewHolder.indexText.setText((position + 1) + "、" + helpIssue.getQuestionName());
        // The last row shows maxLine and hides leftLine, and every other row does the reverse.
        // Both are set on every bind because holders are reused between positions.
        if (position == issues.size() - 1) {
            issueViewHolder.leftLine.setVisibility(View.GONE);
            issueViewHolder.maxLine.setVisibility(View.VISIBLE);
        } else {
            issueViewHolder.leftLine.setVisibility(View.VISIBLE);
            issueViewHolder.maxLine.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class HelpIssueViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootLayout;

        private TextView indexText;

        private ImageView leftLine;

        private ImageView maxLine;

        HelpIssueViewHolder(View itemView) {
            super(itemView);
            rootLayout = (RelativeLayout) itemView.findViewById(R.id.rLayout_item);
            indexText = (TextView) itemView.findViewById(R.id.txt_name);
            leftLine = (ImageView) itemView.findViewById(R.id.img_line_left10);
            maxLine = (ImageView) itemView.findViewById(R.id.img_line_max);
            // The click is attached to rLayout_item rather than to the whole itemView, so only
            // taps inside that layout are reported.
            rootLayout.setOnClickListener(new View.OnClickListener() {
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
