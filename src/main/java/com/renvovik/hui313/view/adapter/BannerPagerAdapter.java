/*
 * Supplies a ViewPager with one page per image URL, each page an inflated layout whose ImageView
 * is filled through GlideImageLoader with a cross-fade. instantiateItem adds the page view to the
 * container and returns that same view as the page key, which is why isViewFromObject compares by
 * identity and destroyItem removes the key cast back to a View.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.glide.GlideImageLoader;

import java.util.List;

/**
 * 卡贷商品详情轮播数据适配器类
 */
public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> imageUrls;
    private LayoutInflater inflater;

    public BannerPagerAdapter(Context context, List<String> imageUrls) {
        this.context = context;
        this.imageUrls = imageUrls;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null URL list gives zero pages.
        return imageUrls == null ? 0 : imageUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = inflater.inflate(R.layout.view_pager_item_kadai_product_detail_banner, container, false);
        ImageView imageView = itemView.findViewById(R.id.img);
        // Glide loads the image asynchronously, so the page is added to the container before the
        // image arrives.
        GlideImageLoader.with(context).load(imageUrls.get(position)).transition(DrawableTransitionOptions.withCrossFade()).into(imageView);
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem.
        container.removeView((View) object);
    }

}
