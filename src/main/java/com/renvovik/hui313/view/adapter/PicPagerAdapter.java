/*
 * Pages through a list of image URLs and loads each one into a zoomable PhotoView with Glide when
 * its page is created. Each page's view is added to the container and also returned as its key,
 * which isViewFromObject matches by identity and destroyItem removes. A null list counts as zero
 * pages.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;
import com.renvovik.hui313.R;

import java.util.List;

/**
 * 图片PhotoView的Adapter
 */

public class PicPagerAdapter extends PagerAdapter {

    private Context context;
    private List<String> picUrls;
    private LayoutInflater inflater;

    public PicPagerAdapter(Context context, List<String> picUrls) {
        this.context = context;
        this.picUrls = picUrls;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return picUrls == null ? 0 : picUrls.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The view is inflated with no parent, so the root's layout attributes in the XML are not
        // applied; the container gives it default params when addView attaches it.
        View view = inflater.inflate(R.layout.view_pager_item_pic, null);
        PhotoView photoView = view.findViewById(R.id.img);
        Glide.with(context)
                .load(picUrls.get(position))
                .into(photoView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

}
