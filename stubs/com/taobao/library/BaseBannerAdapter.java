// Stand-in for VerticalBannerView's com.taobao.library.BaseBannerAdapter (Rowandjj/VerticalBannerView, not
// served here): holds the items; getView makes an item view, setItem fills it; setData swaps the items.
package com.taobao.library;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseBannerAdapter<T> {
    private List<T> datas;
    private VerticalBannerView banner;

    public BaseBannerAdapter(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
    }

    public void setData(List<T> datas) {
        this.datas = datas == null ? new ArrayList<T>() : datas;
        if (banner != null) {
            banner.onDataChanged();
        }
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    void attach(VerticalBannerView banner) {
        this.banner = banner;
    }

    public abstract View getView(VerticalBannerView parent);

    public abstract void setItem(View view, T data);
}
