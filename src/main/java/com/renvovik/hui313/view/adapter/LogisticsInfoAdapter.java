/*
 * Draws a vertical timeline of LogisticsInfo entries, one row per entry with message text, time, a
 * dot and line segments above and below it. The first row is highlighted in the theme red with a
 * red dot, and the lines are hidden at the ends so the timeline starts at the first dot and stops
 * at the last. Rows are display-only; no click handling is set.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.LogisticsInfo;

import java.util.List;

/**
 * 物流信息列表数据适配器类
 */
public class LogisticsInfoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<LogisticsInfo> infos;

    public LogisticsInfoAdapter(Context context, List<LogisticsInfo> infos) {
        this.context = context;
        this.infos = infos;
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows.
        return infos == null ? 0 : infos.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_logistics_info, parent, false);
        return new LogisticsViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogisticsViewHolder viewHolder = (LogisticsViewHolder) holder;

        LogisticsInfo info = infos.get(position);
        // The entry's getContext value is the message text shown in msgText.
        viewHolder.msgText.setText(info.getContext());
        viewHolder.timeText.setText(info.getFtime());

        // Only position 0 is highlighted; every other row is reset to the normal colour, gray dot
        // and visible top line because holders are reused across positions. INVISIBLE rather than
        // GONE keeps the line's space so dots stay aligned.
        if (position == 0) {
            viewHolder.msgText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            viewHolder.dot.setBackgroundResource(R.drawable.shape_circle_logistics_info_list_item_dot_red);
            viewHolder.topLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.msgText.setTextColor(ContextCompat.getColor(context, R.color.common_text_black_light));
            viewHolder.dot.setBackgroundResource(R.drawable.shape_circle_logistics_info_list_item_dot_gray);
            viewHolder.topLine.setVisibility(View.VISIBLE);
        }

        // The last row hides its bottom line. With a single entry, position 0 is also the last, so
        // both lines are hidden and only the red dot shows.
        if (position == infos.size() - 1) {
            viewHolder.bottomLine.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.bottomLine.setVisibility(View.VISIBLE);
        }

    }

    /**
     * 子项 View holder 类
     */
    private class LogisticsViewHolder extends RecyclerView.ViewHolder {

        private TextView msgText;
        private TextView timeText;
        private ImageView topLine;
        private ImageView dot;
        private ImageView bottomLine;

        LogisticsViewHolder(View itemView) {
            super(itemView);
            msgText = (TextView) itemView.findViewById(R.id.txt_msg);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            topLine = (ImageView) itemView.findViewById(R.id.img_line_top);
            dot = (ImageView) itemView.findViewById(R.id.img_dot);
            bottomLine = (ImageView) itemView.findViewById(R.id.img_line_bottom);

        }
    }


}
