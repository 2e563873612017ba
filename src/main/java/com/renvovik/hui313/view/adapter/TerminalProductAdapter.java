/*
 * Renders TerminalProduct items as rows with an image, a title taken from the business name and a
 * description taken from the business detail, using BaseRecyclerAdapter's layout, view lookup and
 * bind hooks.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class TerminalProductAdapter extends BaseRecyclerAdapter<TerminalProduct>{
    private ImageView imageView;
    private TextView titleView;
    private TextView descView ;

    public TerminalProductAdapter(Context context, List<TerminalProduct> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_terminal_apply_product;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        imageView = (ImageView) holder.getView(R.id.img_ic);
        titleView = (TextView) holder.getView(R.id.txt_title);
        descView = (TextView) holder.getView(R.id.txt_desc);
    }

    @Override
    protected void convert(BaseViewHolder holder, TerminalProduct data, int position) {
        titleView.setText(data.getBizName());
        descView.setText(data.getBizDetail());
        // The image source is whatever getImgs returns, handed straight to GlideImageLoader. The
        // request targets the image view found in prepareItemView.
        GlideImageLoader
                .with(context)
                .load(data.getImgs())
                .into(imageView);
    }
}
