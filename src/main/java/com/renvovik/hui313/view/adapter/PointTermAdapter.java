/*
 * Renders point-change records on top of BaseRecyclerAdapter. getLayoutId names the row layout,
 * prepareItemView looks up four text views from a holder and stores them in this adapter's fields,
 * and convert writes one PointTerm into those fields. Gains and losses are told apart by sign and
 * colour. A marker view appears only for records whose getMembersDay() returns 1.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.PointTerm;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class PointTermAdapter extends BaseRecyclerAdapter<PointTerm>{
    private TextView nameView;
    private TextView pointView;
    private TextView timeView;
    private TextView vipView;

    public PointTermAdapter(Context context, List<PointTerm> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_point_term;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameView = (TextView) holder.getView(R.id.txt_name);
        pointView = (TextView) holder.getView(R.id.txt_point);
        timeView = (TextView) holder.getView(R.id.txt_time);
        vipView = (TextView) holder.getView(R.id.txt_vip);
    }

    @Override
    protected void convert(BaseViewHolder holder, PointTerm data, int position) {
        nameView.setText(data.getContent());
        timeView.setText(data.getCreateTime());
        // A positive value gets an explicit plus sign and yellow text, so 20 shows as "+20". Zero
        // and negatives take the red branch: 0 shows "0" and -15 shows "-15", with the minus
        // coming from the number itself.
        if (data.getIntegral() > 0) {
            pointView.setText(String.valueOf("+" + data.getIntegral()));
            pointView.setTextColor(ContextCompat.getColor(context, R.color.common_text_yellow));
        } else {
            pointView.setText(String.valueOf(data.getIntegral()));
            pointView.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
        }
        // Only exactly 1 shows the marker; any other value hides it with GONE, which frees its
        // space. The else branch is needed because row views are reused.
        if(data.getMembersDay() == 1){
            vipView.setVisibility(View.VISIBLE);
        }else{
            vipView.setVisibility(View.GONE);
        }
    }
}
