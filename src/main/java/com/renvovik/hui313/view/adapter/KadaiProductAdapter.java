/*
 * Binds a list of KadaiProduct entries to RecyclerView rows showing name, introduction, picture
 * and a commission figure, and reports row taps to one optional listener. The holder finds its
 * views and attaches the click handler once; onBindViewHolder fills them for each position. The
 * commission is written either as a percentage or as an amount in yuan, chosen by the product's
 * proportions type.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 卡贷商品列表数据适配器类
 */
public class KadaiProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<KadaiProduct> products;
    private OnRecyclerItemClickListener itemClickListener;

    public KadaiProductAdapter(Context context, List<KadaiProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
        // The list is read without a null check, so a non-null list is required.
        return products.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A single row type; the default returns 0 for every position.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_kadai_product, parent, false);
        return new KadaiProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns KadaiProductViewHolder.
        KadaiProductViewHolder viewHolder = (KadaiProductViewHolder) holder;

        KadaiProduct product = products.get(position);
        viewHolder.nameText.setText(product.getProductName());
        viewHolder.descText.setText(product.getIntroduce());
        // Each bind starts a new load into the recycled ImageView for the current product's
        // picture.
        GlideImageLoader.with(context).load(product.getPicture()).into(viewHolder.picImage);
        double proportions = product.getProportions();
        // 提成方式（0：%，1：元)
        if (product.getProportionsType() == 0) {
            viewHolder.percentText.setText(NumberUtils.format(proportions, 2) + "%");
        } else {
            viewHolder.percentText.setText("¥" + NumberUtils.format(proportions, 2));
        }


    }

    /**
     * 设置单击事件监听器
     *
     * @param itemClickListener 监听器实例
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 子项 View holder 类
     */
    private class KadaiProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;
        private TextView nameText;
        private TextView descText;
        private TextView percentText;

        KadaiProductViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
            percentText = (TextView) itemView.findViewById(R.id.txt_per);

            // 子项视图单击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the position as of the last layout pass; taps are dropped while
                        // no listener is set.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }
}
