/*
 * Fills a list of exchangeable goods laid out in pairs. Each row gets spacing views set from its
 * position, the goods name, either a price in yuan or a point count depending on payment type, and
 * a rounded image loaded through GlideImageLoader. The promoter flag is fixed at construction and
 * chooses the promoter price over the business price for yuan goods. prepareItemView caches the
 * row views in fields that convert writes to, and clearItems empties the shared item list and
 * refreshes the whole list.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeThings;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundSeveralCenterCropTransform;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;
import com.renvovik.hui313.widget.span.TagSpan;

import java.util.List;

/**
 * 积分兑换各种类商品列表的数据适配器
 */

public class PointExchangeGoodsAdapter extends BaseRecyclerAdapter<PointExchangeThings> {

    private TextView blankLeftView;
    private TextView blankTopView;
    private TextView blankRightView;
    private TextView nameText;
    private TextView pointText;
    private TextView pointTipText;

    private ImageView iconView;

    /**
     * Defaults to false, so the two-argument constructor shows business prices.
     */
    private boolean promoter = false;

    public PointExchangeGoodsAdapter(Context context, List<PointExchangeThings> points) {
        super(context, points);
    }

    public PointExchangeGoodsAdapter(Context context, List<PointExchangeThings> points, boolean promoter) {
        super(context, points);
        this.promoter = promoter;
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_exchange_goods;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        iconView = holder.getView(R.id.img_ic);
        blankLeftView = holder.getView(R.id.txt_blank_left);
        blankTopView = holder.getView(R.id.txt_blank_top);
        blankRightView = holder.getView(R.id.txt_blank_right);
        nameText = holder.getView(R.id.txt_name);
        pointText = holder.getView(R.id.txt_point);
        pointTipText = holder.getView(R.id.txt_point_tip);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointExchangeThings entityPoint, int position) {
        ViewGroup.LayoutParams layoutParams = blankTopView.getLayoutParams();
        // Positions 0 and 1 form the first pair, so both get a white top gap with 15 passed
        // through dp2px. Every later row gets 10 and a translucent fill. The height is reassigned
        // on every bind so a recycled row does not keep its earlier size.
        if (position == 0 || position == 1){
            blankTopView.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
            layoutParams.height = NetworkUtils.dp2px(context, 15);
        }else {
            blankTopView.setBackgroundColor(Color.parseColor("#4DF2F2F2"));
            layoutParams.height = NetworkUtils.dp2px(context, 10);
        }
        blankTopView.setLayoutParams(layoutParams);

        // Even positions hide the left blank and show the right one, and odd positions do the
        // reverse. For example, position 2 shows only its right blank and position 3 shows only
        // its left.
        if (position%2 == 0){
            blankLeftView.setVisibility(View.GONE);
            blankRightView.setVisibility(View.VISIBLE);
        }else {
            blankLeftView.setVisibility(View.VISIBLE);
            blankRightView.setVisibility(View.GONE);
        }

        nameText.setText(entityPoint.getGoodsName());

        //判断商品类型，积分兑换或者人民币兑换类型；
        if (entityPoint.getPaymentType() == 1) {//人民币兑换
            // For yuan goods the promoter flag picks which price is shown, formatted with 2 as the
            // second argument, next to the yuan label. Every other payment type shows the integral
            // value next to the points label.
            pointText.setText(NumberUtils.format(promoter?entityPoint.getPromoterPrice():entityPoint.getBusinessPrice(),2));
            pointText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            pointTipText.setText("元");
        } else {//积分兑换
            pointText.setText(entityPoint.getGoodsIntegral());
            pointText.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
            pointTipText.setText("积分");
        }

        GlideImageLoader.with(context).load(entityPoint.getGoodsImg()).transform(new RoundSeveralCenterCropTransform(context, 3, true, true, false, false)).into(iconView);
    }

    /**
     * Prefixes the text with a fixed four-character label and a space, then covers only those four
     * characters with a TagSpan built from two fixed colours and sizes converted by NetworkUtils.
     * INCLUSIVE_EXCLUSIVE means text inserted at the span's start joins the tag, while text
     * inserted at its end does not.
     */
    private void setPromoterText(TextView textView,String text){
        SpannableString styledText = new SpannableString("赠推广员 " + text);
        TagSpan tagSpan =  new TagSpan(Color.parseColor("#ff4b4d"),Color.parseColor("#ffffff"), NetworkUtils.dp2px(context,3), NetworkUtils.sp2px(context,10), NetworkUtils.dp2px(context,5), NetworkUtils.dp2px(context,2)) ;
        styledText.setSpan(tagSpan, 0, "赠推广员".length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        textView.setText(styledText);
    }

    /**
     * Empties items in place and calls notifyDataSetChanged so the list redraws with no rows.
     */
    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }
}
