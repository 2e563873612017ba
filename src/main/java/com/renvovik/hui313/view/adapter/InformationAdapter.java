/*
 * Shows Information items in a RecyclerView. Each row gets a title, a Glide-loaded picture, the
 * browse count and a cover layout. The cover is shown or hidden by comparing the item's current
 * time with its end time. Clicks go through the holder to the listener set by
 * setOnItemClickListener, together with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Information;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.Date;
import java.util.List;

/**
 * 资讯适配器
 */

public class InformationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Read at click time, so it may be set after rows exist. While it is null, clicks are ignored.
     */
    private OnRecyclerItemClickListener listener;

    /**
     * The caller's list, stored as given. It must not be null, because getItemCount calls size on
     * it.
     */
    private List<Information> informations;  //资讯列表

    public InformationAdapter(Context context, List<Information> informationList) {
        this.context = context;
        this.informations = informationList;
    }

    @Override
    public int getItemCount() {
        return informations.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_information, parent, false);
        return new InformationViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InformationViewHolder myViewHolder = (InformationViewHolder) holder;

        Information information = informations.get(position);
        myViewHolder.titleView.setText(information.getTitle()); //标题
        Glide.with(context).load(information.getPicture()).into(myViewHolder.iconView);  //图标
        myViewHolder.visitCountView.setText(String.valueOf(information.getBrowseTimes())); //浏览次数

        String startTimeStr = information.getStartTime();
        String endTimeStr = information.getEndTime();
        String nowTimeStr = information.getCurrentTime();

        Date startTime = DateUtils.parseDate(startTimeStr);
        Date endTime = DateUtils.parseDate(endTimeStr);
        Date nowTime = DateUtils.parseDate(nowTimeStr);

        // If any of the three times parses to null, the cover is hidden.
        // startTime is used only in this check.
        if (startTime != null && endTime != null && nowTime != null) {
            // The cover is shown when now is equal to or after the end. With end 10:00 and now
            // 10:00, before is false, so the VISIBLE branch runs.
            if (nowTime.before(endTime)) { //当前时间在活动结束时间之前
                myViewHolder.coverLayout.setVisibility(View.GONE);
            } else {
                myViewHolder.coverLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // Every branch sets visibility explicitly because RecyclerView reuses holders. A
            // reused row would otherwise keep the cover state of the item it showed before.
            myViewHolder.coverLayout.setVisibility(View.GONE);
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    private class InformationViewHolder extends RecyclerView.ViewHolder {

        private TextView titleView, visitCountView, shareCountView;

        private ImageView iconView;

        private RelativeLayout coverLayout;

        InformationViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.txt_title);
            visitCountView = (TextView) itemView.findViewById(R.id.txt_visit_count);
            shareCountView = (TextView) itemView.findViewById(R.id.txt_share_count);
            iconView = (ImageView) itemView.findViewById(R.id.img_ic);
            coverLayout = (RelativeLayout) itemView.findViewById(R.id.rLayout_cover); //资讯规定时间后关闭浏览资讯详情权限

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Reports the position the row occupies in the layout at the moment of the
                        // click, not the one it had when the holder was built.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
