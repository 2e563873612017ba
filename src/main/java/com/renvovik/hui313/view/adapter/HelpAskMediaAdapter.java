/*
 * Shows media picked for a new help question as tiles, where each HelpMedia's type decides what a
 * tile shows. Type -1 shows a fixed drawable, type 0 shows a picture thumbnail with a delete
 * badge, and type 1 shows a video thumbnail with delete and play badges. Taps, long presses and
 * taps on the delete badge each go to their own optional listener with the tile's position. The
 * adapter never changes the list itself, so any removal is up to the delete listener.
 * getChoosedCount scans the same list for items marked as chosen.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpMedia;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemLongClickListener;

import java.util.List;

public class HelpAskMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<HelpMedia> medias;

    private OnRecyclerItemClickListener clickListener;

    private OnRecyclerItemLongClickListener longClickListener;

    private DeleteListener deleteListener;

    public HelpAskMediaAdapter(Context context, List<HelpMedia> medias) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_question_help_ask_media, parent, false);
        return new HelpAskMediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HelpAskMediaViewHolder mediaViewHolder = (HelpAskMediaViewHolder) holder;
        HelpMedia media = medias.get(position);
        // A type outside -1, 0 and 1 matches no case, so the tile keeps the badges and image from
        // its previous binding.
        switch (media.getType()) {
            case -1:
                // Type -1 hides both badges, so its tile offers no delete badge.
                mediaViewHolder.delImage.setVisibility(View.GONE);
                mediaViewHolder.playImage.setVisibility(View.GONE);
                // The same Glide call loads a bundled drawable resource here instead of a path.
                Glide.with(context)
                        .load(R.drawable.qh_zh_8)
                        .into(mediaViewHolder.picImage);
                break;
            case 0:
                mediaViewHolder.delImage.setVisibility(View.VISIBLE);
                mediaViewHolder.playImage.setVisibility(View.GONE);
                // Glide takes the thumbnail path for both pictures and videos. Only the play badge
                // tells them apart.
                Glide.with(context)
                        .load(media.getThumbPath())
                        .into(mediaViewHolder.picImage);
                break;
            case 1:
                mediaViewHolder.delImage.setVisibility(View.VISIBLE);
                mediaViewHolder.playImage.setVisibility(View.VISIBLE);
                Glide.with(context)
                        .load(media.getThumbPath())
                        .into(mediaViewHolder.picImage);
                break;
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnItemLongClickListener(OnRecyclerItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public void setOnItemDeleteListener(DeleteListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    /**
     * Counts the items whose isChoosed is true across the whole list, regardless of type. An empty
     * list returns 0, and every call walks the full list.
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

    private class HelpAskMediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;

        private ImageView delImage;

        private ImageView playImage;

        HelpAskMediaViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            delImage = (ImageView) itemView.findViewById(R.id.img_del);
            playImage = (ImageView) itemView.findViewById(R.id.img_play);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (longClickListener != null) {
                        longClickListener.onItemLongClick(v, getLayoutPosition());
                    }
                    // Returning true consumes the long press even when no listener is set. A long
                    // press therefore never also fires the row's click listener.
                    return true;
                }
            });
            // The delete badge has its own click listener, so a tap on it goes to the delete
            // listener and not to the row's click listener.
            delImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (deleteListener != null) {
                        deleteListener.onItemDelete(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Receives only the tile's position at tap time, not the view.
     */
    public interface DeleteListener {
        void onItemDelete(int position);
    }

}
