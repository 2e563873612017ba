/*
 * Summarises delivery counts per terminal product. Each row shows the name, the waiting and
 * non-waiting counts, an image, and an action label whose text, border and colour depend on
 * whether anything is waiting. Views are looked up in prepareItemView and filled from a
 * TerminalSummaryData in convert.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalSummaryData;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class TerminalSummaryAdapter extends BaseRecyclerAdapter<TerminalSummaryData>{
    private TextView nameView;
    private TextView notDeliverView;
    private TextView hasDeliverView;
    private TextView toDeliverView;

    private ImageView imageView;

    public TerminalSummaryAdapter(Context context, List<TerminalSummaryData> items) {
        super(context, items);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_terminal_deliver_manage_summary_data;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        nameView = (TextView) holder.getView(R.id.txt_terminal_name);
        notDeliverView = (TextView) holder.getView(R.id.txt_not_deliver_num);
        hasDeliverView = (TextView) holder.getView(R.id.txt_has_deliver_num);
        toDeliverView = (TextView) holder.getView(R.id.txt_to_deliver);

        imageView = (ImageView) holder.getView(R.id.img_ic);
    }

    @Override
    protected void convert(BaseViewHolder holder, TerminalSummaryData data, int position) {
        nameView.setText(data.getBizName());
        // String.valueOf turns the count into text; passing a bare int to setText would be read as
        // a string resource id.
        notDeliverView.setText(String.valueOf(data.getWaitDeliver()));
        // Any positive waiting count gives the red bordered style with the deliver label, while
        // zero or negative gives the black style with the list label. For example, 3 waiting shows
        // red and 0 shows black. Text, background and colour are set in both branches so that a
        // reused row switches style completely.
        if(data.getWaitDeliver()>0){
            toDeliverView.setText("去发货");
            toDeliverView.setBackgroundResource(R.drawable.shape_rect_stroke_terminal_manage_red_bg);
            toDeliverView.setTextColor(ContextCompat.getColor(context,R.color.common_theme_red));
        }else{
            toDeliverView.setText("发货列表");
            toDeliverView.setBackgroundResource(R.drawable.shape_rect_stroke_terminal_manage_black_bg);
            toDeliverView.setTextColor(ContextCompat.getColor(context,R.color.common_text_black));
        }
        hasDeliverView.setText(String.valueOf(data.getNoWaitDeliver()));

        GlideImageLoader
                .with(context)
                .load(data.getImg())
                .into(imageView);
    }
}
