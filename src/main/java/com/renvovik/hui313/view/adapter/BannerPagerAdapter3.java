/*
 * Pages a list of Rushvert banner images in a ViewPager. Without infinite there is one page per
 * item; with it there are 1000 pages that cycle through the items. getCount fixes the page count,
 * and instantiateItem maps a page position back to an item, inflates a page view, starts a Glide
 * load of the item's backend URL and adds the view to the container. destroyItem removes that same
 * view again.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Rushvert;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;

import java.util.List;

/**
 * 首页banner适配器
 * 可左右无限滑动循环
 */

public class BannerPagerAdapter3 extends PagerAdapter {

    private Context context;

    private List<Rushvert> rushverts;

    private LayoutInflater inflater;

    /**
     * When true, getCount reports 1000 pages for any non-empty list, so paging can run far past
     * the list length.
     */
    private boolean infinite;  //是否可以无限滑动

    public BannerPagerAdapter3(Context context, List<Rushvert> rushverts, boolean infinite) {
        this.context = context;
        this.rushverts = rushverts;
        this.infinite = infinite;
        this.inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        if (infinite) {
            return rushverts != null && rushverts.size() != 0 ?
                    1000 : 0; // 设置较大的数值作为其总数量，可看成无限滑动
        }

        return rushverts != null ? rushverts.size() : 0;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // With infinite off, position is already below size, so this changes nothing. With 3 items
        // and infinite on, page 7 maps to 7 % 3 = 1, the second item.
        position %= rushverts.size(); // 取出的真正位置的关键代码

        Rushvert rushvert = rushverts.get(position);

        View view = inflater.inflate(R.layout.view_pager_item_home_banner, container, false);

        ImageView iconView = (ImageView) view.findViewById(R.id.img);
        GlideImageLoader.with(context)
                .load(HttpUtils.backendUrl(rushvert.getPicUrl())).into(iconView);

        // inflate was told not to attach, so the view is added here. isViewFromObject then matches
        // it by identity, because the view itself is the returned key.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
