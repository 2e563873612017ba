/*
 * Shows invite code images through BaseRecyclerAdapter. getLayoutId gives the same row layout for
 * every position. prepareItemView looks up the image and top label in a holder, and convert fills
 * them for one InviteCode, loading its content with a crossfade and rounded corners.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteCode;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 邀请注册码列表适配器
 */

public class InviteCodeAdapter extends BaseRecyclerAdapter<InviteCode> {

    /**
     * Adapter-wide, not per holder: convert draws into whichever views prepareItemView stored
     * last.
     */
    private ImageView imageView;

    private TextView topView;

    public InviteCodeAdapter(Context context, List<InviteCode> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int position) {
        return R.layout.view_list_item_invite_code;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int position) {
        imageView = (ImageView) holder.getView(R.id.img_ic);
        topView = (TextView) holder.getView(R.id.txt_bank_top);
    }

    @Override
    protected void convert(BaseViewHolder holder, InviteCode subItem, int position) {
        // Positions 0 and 1 show the top label, and position 2 and later hide it. Hiding is
        // explicit because rows are reused.
        if (position == 0 || position == 1) { //前两条顶部显示
            topView.setVisibility(View.VISIBLE);
        } else {
            topView.setVisibility(View.GONE);
        }

        GlideImageLoader.with(context)
                .load(subItem.getContent())
                .transition(DrawableTransitionOptions.withCrossFade())
                .transform(new RoundedCorners(NetworkUtils.dp2px(context, 5.0F))) //圆角5dp
                .into(imageView); //码
    }
}
