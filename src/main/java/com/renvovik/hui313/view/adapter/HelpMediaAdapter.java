/*
 * Shows local media for picking, with each HelpMedia tile showing its thumbnail through Glide.
 * Type 0 tiles get a choose marker that reflects isChoosed, while other types get a play badge and
 * a duration label. A tap on the choose area goes to ChooseListener, and a tap elsewhere on the
 * tile goes to the click listener, both with the position. The adapter never changes isChoosed
 * itself. getChoosedCount counts the chosen items over the same list.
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

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.entity.TimeDiff;
import com.renvovik.hui313.utils.DateUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class HelpMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<HelpMedia> medias;

    private OnRecyclerItemClickListener clickListener;

    private ChooseListener chooseListener;

    public HelpMediaAdapter(Context context, List<HelpMedia> medias) {
        this.context = context;
        this.medias = medias;
    }

    @Override
    public int getItemCount() {
        return medias.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_help_media, parent, false);
        return new HelpMediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HelpMediaViewHolder mediaViewHolder = (HelpMediaViewHolder) holder;
        HelpMedia media = medias.get(position);
        Glide.with(context)
                .load(media.getThumbPath())
                .into(mediaViewHolder.picImage);
        // Type 0 is treated as a picture, and any other type as a video with a duration.
        if (media.getType() == 0) {
            mediaViewHolder.playImage.setVisibility(View.GONE);
            mediaViewHolder.chooseImage.setVisibility(View.VISIBLE);
            if (media.isChoosed()) {
                // The marker is set as a background resource, so a row whose chosen state changes
                // must be rebound to update it.
                mediaViewHolder.chooseImage.setBackgroundResource(R.drawable.qh_ps_yes);
            } else {
                mediaViewHolder.chooseImage.setBackgroundResource(R.drawable.qh_ps_no);
            }
            // Cleared so that a recycled row which showed a video duration does not keep it.
            mediaViewHolder.timeText.setText("");
        } else {
            mediaViewHolder.playImage.setVisibility(View.VISIBLE);
            mediaViewHolder.chooseImage.setVisibility(View.GONE);
            // The TimeDiff from DateUtils supplies the hour, minute and second as strings.
            TimeDiff timeDiff = DateUtils.getTimeDiff(media.getDuration());
            // The hour is dropped when it reads "00". Hour "00", min "03" and sec "15" give
            // "03:15", while hour "01" gives "01:03:15".
            if ("00".equals(timeDiff.getHour())) {
                mediaViewHolder.timeText.setText(timeDiff.getMin() + ":" + timeDiff.getSec());
            } else {
                mediaViewHolder.timeText.setText(timeDiff.getHour() + ":" + timeDiff.getMin() + ":" + timeDiff.getSec());
            }
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemChooseListener(ChooseListener chooseListener) {
        this.chooseListener = chooseListener;
    }

    /**
     * Counts the items whose isChoosed is true, regardless of type, by walking the whole list. An
     * empty list returns 0.
     */
    public int getChoosedCount() {
        int num = 0;
        for (HelpMedia media : medias) {
            if (media.isChoosed()) {
                num++;
            }
        }
        return num;
    }

    private class HelpMediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;

        private ImageView chooseImage;

        private ImageView playImage;

        private RelativeLayout chooseLayout;

        private TextView timeText;

        HelpMediaViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            chooseImage = (ImageView) itemView.findViewById(R.id.img_choose);
            playImage = (ImageView) itemView.findViewById(R.id.img_play);
            chooseLayout = (RelativeLayout) itemView.findViewById(R.id.rLayout_choose);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            // chooseLayout has its own listener, so a tap there is delivered to ChooseListener
            // instead of the row's click listener.
            chooseLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (chooseListener != null) {
                        chooseListener.onItemChoose(getLayoutPosition());
                    }
                }
            });
        }

    }

    /**
     * Reports only the tapped position. The adapter neither flips isChoosed nor refreshes the row.
     */
    public interface ChooseListener {
        void onItemChoose(int position);
    }

}
