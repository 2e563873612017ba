/*
 * Shows the media attached to a past help question as image tiles. Pictures are loaded with Glide.
 * For videos, a play badge is shown and ThumbLoadTask extracts a thumbnail off the main thread.
 * Each holder remembers its running thumbnail task, and onBindViewHolder cancels that task before
 * rebinding, so a recycled row shows only the media of its current position. Taps on a row go to
 * an optional listener along with the tapped position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.HelpAskHistoryMedia;
import com.renvovik.hui313.utils.BitmapUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class HelpAskHistoryMediaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    private List<HelpAskHistoryMedia> medias;

    private OnRecyclerItemClickListener clickListener;

    public HelpAskHistoryMediaAdapter(Context context, List<HelpAskHistoryMedia> medias) {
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_help_ask_history_detail_media, parent, false);
        return new MediaViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MediaViewHolder mediaViewHolder = (MediaViewHolder) holder;
        HelpAskHistoryMedia helpAskHistoryMedia = medias.get(position);
        // Without this cancel, a slow thumbnail from the row's earlier video could arrive after
        // rebinding and cover the new item. A cancelled AsyncTask does not call onPostExecute, so
        // cancel(false) lets the background work finish but drops its result.
        if (mediaViewHolder.thumbTask != null) {
            mediaViewHolder.thumbTask.cancel(false);
            mediaViewHolder.thumbTask = null;
        }
        // Resource type 0 is handled as a picture URL. Every other value is treated as a video.
        if (helpAskHistoryMedia.getResourceType() == 0) {
            mediaViewHolder.playImage.setVisibility(View.GONE);
            Glide.with(context)
                    .load(helpAskHistoryMedia.getResourceUrl())
                    .into(mediaViewHolder.picImage);
        } else {
            mediaViewHolder.playImage.setVisibility(View.VISIBLE);
            // Loading null through Glide clears any pending Glide request left on this view by an
            // earlier picture binding. That request then cannot replace the thumbnail set later.
            Glide.with(context).load((String) null).into(mediaViewHolder.picImage);
            mediaViewHolder.thumbTask = new ThumbLoadTask(mediaViewHolder.picImage);
            // Runs on AsyncTask's default executor, with the video URL as the only parameter.
            mediaViewHolder.thumbTask.execute(helpAskHistoryMedia.getResourceUrl());
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class MediaViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;

        private ImageView playImage;

        /**
         * Holds the task currently filling picImage. It is null when the row shows a picture or no
         * task was started.
         */
        private ThumbLoadTask thumbTask;

        MediaViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            playImage = (ImageView) itemView.findViewById(R.id.img_play);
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

    /**
     * 加载视频缩略图任务
     */
    private class ThumbLoadTask extends AsyncTask<String, Void, Bitmap> {

        private ImageView imageView;

        private ThumbLoadTask(ImageView imageView) {
            this.imageView = imageView;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            return loadThumbnail(params);
        }

        protected Bitmap loadThumbnail(String... params) {
            // Runs on the background thread. If getVideoThumbnail returns null, scaling is skipped
            // and null reaches showBitmap.
            Bitmap bmp = BitmapUtils.getVideoThumbnail(params[0]);
            if (bmp != null) {
                bmp = BitmapUtils.scaleBitmap(bmp, 100, true);
            }
            return bmp;
        }

        // 在主线程中显示已经准备好的
        protected void showBitmap(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            // A null bitmap leaves the image view without a thumbnail, with only the play badge
            // showing over it.
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Runs on the main thread, where touching the ImageView is allowed.
            showBitmap(bitmap);
        }

    }

}
