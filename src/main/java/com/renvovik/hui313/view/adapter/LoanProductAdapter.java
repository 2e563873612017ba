/*
 * Lists KadaiProduct entries as loan products in a RecyclerView, with a circle-cropped picture,
 * name, introduction, bank name and a commission value. Unlike KadaiProductAdapter, the number
 * here is always shown without a unit, and a separate caption view carries whether it is a
 * percentage or yuan. Holders wire the row click once; binding only copies fields into the views.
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

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 贷款商品列表数据适配器类
 */
public class LoanProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    // 商品列表
    private List<KadaiProduct> products;
    // 商品单击事件监听器
    private OnRecyclerItemClickListener itemClickListener;

    public LoanProductAdapter(Context context, List<KadaiProduct> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getItemCount() {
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_loan_product, parent, false);
        return new LoanProductViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LoanProductViewHolder viewHolder = (LoanProductViewHolder) holder;

        KadaiProduct product = products.get(position);
        viewHolder.nameText.setText(product.getProductName());
        viewHolder.descText.setText(product.getIntroduce());
        // The product's bank name is shown in the view held as limitText.
        viewHolder.limitText.setText(product.getBankName());
        // CircleCrop crops the loaded image to a circle before it is displayed.
        GlideImageLoader.with(context).load(product.getPicture()).transform(new CircleCrop()).into(viewHolder.picImage);
        double proportions = product.getProportions();
        // The value carries no unit; the caption set below tells which unit applies, so for
        // example 3 with type 0 reads as a 3 percent reward.
        viewHolder.percentText.setText(NumberUtils.format(proportions, 2));
        // 提成方式（0：%，1：元)
        if (product.getProportionsType() == 0) {
            viewHolder.percentTipText.setText("提成奖励（%）");
        } else {
            viewHolder.percentTipText.setText("提成奖励（元）");
        }

    }

    /**
     * 设置商品列表项单击事件监听器
     *
     * @param itemClickListener 监听器实例
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 子项 View holder 类
     */
    private class LoanProductViewHolder extends RecyclerView.ViewHolder {

        private ImageView picImage;
        private TextView nameText;
        private TextView descText;
        private TextView percentText;
        private TextView limitText;
        private TextView percentTipText;

        LoanProductViewHolder(View itemView) {
            super(itemView);
            picImage = (ImageView) itemView.findViewById(R.id.img_pic);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            descText = (TextView) itemView.findViewById(R.id.txt_desc);
            percentText = (TextView) itemView.findViewById(R.id.txt_per);
            limitText = (TextView) itemView.findViewById(R.id.txt_limit);
            percentTipText = (TextView) itemView.findViewById(R.id.txt_per_tip);

            // 单击事件
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // Reports the layout position of the tapped row.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

        }
    }
}
