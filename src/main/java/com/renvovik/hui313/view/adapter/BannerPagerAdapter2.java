/*
 * Builds pages of advert images for a ViewPager. Each page is inflated from a banner layout and
 * filled with the advert's picture through GlideImageLoader. In infinite mode the pager is told
 * there are 1000 pages, and each page position is folded back onto the advert list with a modulo
 * so swiping keeps cycling. Otherwise there is one page per advert. Each page is the inflated view
 * itself, which is why isViewFromObject compares by identity and destroyItem removes the object as
 * a view.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Advert;
import com.renvovik.hui313.utils.glide.GlideImageLoader;

import java.util.List;

public class BannerPagerAdapter2 extends PagerAdapter {

    private Context context;

    private LayoutInflater inflater;

    private List<Advert> banners;

    private boolean infinite;

    public BannerPagerAdapter2(Context context, List<Advert> banners, boolean infinite) {
        this.context = context;
        this.banners = banners;
        this.infinite = infinite;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // 循环轮播时返回足够多的页数
        if (infinite) {
            // An empty or null list gives 0 pages, so instantiateItem never runs its modulo by
            // zero.
            return (banners == null || banners.size() == 0) ? 0 : 1000;
        } else {
            return (banners != null) ? banners.size() : 0;
        }
    }

    @Override
    public boolean isViewFromObject(@androidx.annotation.NonNull View view, @androidx.annotation.NonNull Object object) {
        return view == object;
    }

    @androidx.annotation.NonNull
    @Override
    public Object instantiateItem(@androidx.annotation.NonNull ViewGroup container, int position) {
        int index;
        if (infinite) {
            // With 3 adverts, position 7 gives index 1 and position 999 gives index 0.
            index = position % banners.size();
        } else {
            index = position;
        }
        Advert advert = banners.get(index);
        View view = inflater.inflate(R.layout.view_pager_item_home_banner, container, false);
        ImageView imageView = (ImageView) view.findViewById(R.id.img);
        GlideImageLoader.with(context)
                .load(advert.getPicUrl())
                .into(imageView);
        // The page has to be added to the container here, because the pager does not add it
        // itself.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@androidx.annotation.NonNull ViewGroup container, int position, @androidx.annotation.NonNull Object object) {
        container.removeView((View) object);
    }

}
