/*
 * Feeds a ViewPager with one freshly inflated page per VIP card, showing the name, a labelled
 * duration, a labelled price and a struck-through original price. Each page view is its own key.
 * instantiateItem adds the view to the container and returns it, isViewFromObject compares by
 * identity, and destroyItem removes the view again. selectCard and getSelectedCard keep selection
 * as a flag on the shared VipCard objects, and page binding does not read that flag.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.VipCard;
import com.renvovik.hui313.utils.NumberUtils;

import java.util.List;

/**
 * VIP 充值卡样式 pagerAdapter
 */

public class VipCardPagerAdapter extends PagerAdapter {

    private Context context;
    private List<VipCard> cards;
    private LayoutInflater inflater;

    public VipCardPagerAdapter(Context context, List<VipCard> cards) {
        this.context = context;
        this.cards = cards;
        // The inflater is built once from the construction context and reused for every page.
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        // Only this method treats a null list as empty; every other method reads the list
        // directly.
        return cards == null ? 0 : cards.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Identity works here because instantiateItem returns the page view itself as its key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View layout = inflater.inflate(R.layout.view_pager_item_vip_card,
                container, false);
        // 初始化
        TextView nameText = (TextView) layout.findViewById(R.id.txt_name);
        TextView dayText = (TextView) layout.findViewById(R.id.txt_day);
        TextView priceText = (TextView) layout.findViewById(R.id.txt_price);
        // The old price's paint flags are replaced with strike-through plus anti-aliasing before
        // any text is set.
        TextView oldPriceText = (TextView) layout.findViewById(R.id.txt_old_price);
        // 给旧价格加中划线
        oldPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);

        // 绑定数据
        VipCard viewBean = cards.get(position);
        nameText.setText(viewBean.getVipName());
        dayText.setText("有效时长：" + viewBean.getVipTime() + "天");
        priceText.setText("价格：¥" + NumberUtils.format(viewBean.getPrice(), 2));
        oldPriceText.setText("¥" + NumberUtils.format(viewBean.getOriginalPrice(), 2));

        // The adapter adds the page itself because inflate was called with attachToRoot set to
        // false.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    //点击选择样式框选中
    public void selectCard(int position) {
        // Only the flags change here; no page is rebuilt or redrawn by this call.
        for (VipCard card : cards) {
            //循环先把每一个样式框设置成不变色
            card.setChoosed(false);
        }
        //再将点击的样式框设置成选中变色
        cards.get(position).setChoosed(true);
    }

    /**
     * 获取选中的卡项
     */
    public VipCard getSelectedCard() {
        // Falls back to index 0 when no flag is set, and throws IndexOutOfBoundsException on an
        // empty list.
        int position = 0;
        for (int i = 0; i < cards.size(); i++) {
            if (cards.get(i).isChoosed()) {
                position = i;
                break;
            }
        }
        return cards.get(position);
    }

}
