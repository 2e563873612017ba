/*
 * Feeds a ViewPager with one page per image URL; each page is an inflated layout whose ImageView
 * GlideImageLoader fills with a cross-fade. instantiateItem adds each page to the container itself
 * and returns the page view as its key object. That is why isViewFromObject compares by identity,
 * and why destroyItem can cast the key back to a View to remove it.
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

public class PointGoodsBannerAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater inflater;

    private List<String> images;

    public PointGoodsBannerAdapter(Context context, List<String> images) {
        this.context = context;
        this.images = images;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the pager shows no pages instead of failing.
        return images == null ? 0 : images.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false and then added by hand below, because PagerAdapter
        // expects instantiateItem to put the page into the container itself.
        View v = inflater.inflate(R.layout.view_pager_item_point_goods_detail_banner, container, false);
        ImageView imageView = v.findViewById(R.id.img);
        GlideImageLoader
                .with(context)
                .load(images.get(position))
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(imageView)
        ;
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
