/*
 * Shows merchants through BaseRecyclerAdapter's template methods: getLayoutId names the row
 * layout, prepareItemView looks up the row's text views, and convert fills them from one Merchant.
 * The looked-up views are kept in adapter fields, not in the holder, so convert writes to
 * whichever views prepareItemView stored last.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Merchant;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

/**
 * 商户数据适配器类
 */
public class MerchantAdapter extends BaseRecyclerAdapter<Merchant> {

    /**
     * These fields are shared by all rows and must point at the views of the row being converted.
     */
    private TextView nameText;
    private TextView statusText;
    private TextView phoneText;
    private TextView timeText;

    public MerchantAdapter(Context context, List<Merchant> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_merchant;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameText = (TextView) holder.getView(R.id.txt_name);
        statusText = (TextView) holder.getView(R.id.txt_status);
        phoneText = (TextView) holder.getView(R.id.txt_phone);
        timeText = (TextView) holder.getView(R.id.txt_time);
    }

    @Override
    protected void convert(BaseViewHolder holder, Merchant bean, int position) {
        nameText.setText(bean.getNickName());
        phoneText.setText(bean.getPhone());
        // The creation time is shown after a fixed registration label.
        timeText.setText("注册:" + bean.getCreateTime());
        // State 1 shows the opened label in yellow with its bordered background; every other state
        // shows the not-opened label in gray. Both branches set text, colour and background so a
        // reused view keeps nothing from a previous merchant.
        if (bean.getState() == 1) {
            statusText.setText("已开通");
            statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
            statusText.setBackgroundResource(R.drawable.shape_rect_stroke_merchant_list_status_bg_yes);
        } else {
            statusText.setText("未开通");
            statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
            statusText.setBackgroundResource(R.drawable.shape_rect_stroke_merchant_list_status_bg_no);
        }
    }

}
