/*
 * Feeds Headline items to a VerticalBannerView. getView inflates an empty headline row from the
 * parent's context, and setItem writes one headline's content into a given row, so creating a row
 * and filling it are separate steps.
 */
package com.renvovik.hui313.view.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Headline;
import com.taobao.library.BaseBannerAdapter;
import com.taobao.library.VerticalBannerView;

import java.util.List;

/**
 * 首页头条VerticalBanner适配器
 */

public class HeadlineBannerAdapter extends BaseBannerAdapter<Headline> {

    public HeadlineBannerAdapter(List<Headline> datas) {
        super(datas);
    }

    @Override
    public View getView(VerticalBannerView parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_home_headline, null);
        return view;
    }

    @Override
    public void setItem(View view, Headline data) {
        TextView contentView = view.findViewById(R.id.txt_msg);
        contentView.setText(data.getContent());
    }

}
