/*
 * Fills rows of a points exchange record list with the goods name, creation time, a signed amount
 * and an icon. The amount is money or points depending on payment type, and its sign chooses both
 * the prefix and the colour. The icon is a bundled drawable for goods types 1 and 2 and a loaded
 * rounded image for all others. prepareItemView caches the row views in fields that convert writes
 * to.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointExchangeRecord;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.utils.glide.RoundCenterCropTransform;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 积分兑换记录列表的数据适配器
 */

public class PointExchangeRecordAdapter extends BaseRecyclerAdapter<PointExchangeRecord> {

    private TextView nameText;
    private TextView pointText;
    private TextView pointTipText;
    private TextView timeText;

    private ImageView iconView;

    public PointExchangeRecordAdapter(Context context, List<PointExchangeRecord> points) {
        super(context, points);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_exchange_record;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        iconView = holder.getView(R.id.img_ic);
        nameText = holder.getView(R.id.txt_name);
        pointText = holder.getView(R.id.txt_point);
        pointTipText = holder.getView(R.id.txt_point_tip);
        timeText = holder.getView(R.id.txt_time);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointExchangeRecord entityPoint, int position) {
        nameText.setText(entityPoint.getGoodsName());
        timeText.setText(entityPoint.getCreateTime());
        // Payment type 1 shows the order money next to the yuan label; any other type shows the
        // order integral next to the points label.
        if (entityPoint.getPaymentType() == 1) {
            pointTipText.setText("元");
            // A positive amount gets an explicit plus sign and the common_text_yellow colour. Zero
            // and negative amounts use common_theme_red with no added prefix.
            if (entityPoint.getOrderMoney() > 0) {
                pointText.setText(String.valueOf("+" + NumberUtils.format(entityPoint.getOrderMoney(), 2)));
                pointText.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
            } else {
                pointText.setText(NumberUtils.format(entityPoint.getOrderMoney(), 2));
                pointText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            }
        } else {
            pointTipText.setText("积分");
            // For example, an integral of 30 shows "+30" in yellow, -30 shows "-30" in red, and 0
            // shows "0" in red.
            if (entityPoint.getOrderIntegral() > 0) {
                pointText.setText(String.valueOf("+" + entityPoint.getOrderIntegral()));
                pointText.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
            } else {
                pointText.setText(String.valueOf(entityPoint.getOrderIntegral()));
                pointText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            }
        }
        // Goods types 1 and 2 use bundled drawables and load nothing over the network. Any other
        // type loads the goods image with a corner radius of 3.
        if (entityPoint.getGoodsType() == 1) {
            iconView.setImageResource(R.drawable.po_ic_c);
        } else if (entityPoint.getGoodsType() == 2) {
            iconView.setImageResource(R.drawable.po_ic_v);
        } else {
            GlideImageLoader.with(context).load(entityPoint.getGoodsImg()).transform(new RoundCenterCropTransform(3)).into(iconView);
        }
    }


}
