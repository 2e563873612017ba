/*
 * Shows one transfer summary row per business: its name, icon, the transferred and
 * not-yet-transferred counts, and an action label. Through BaseRecyclerAdapter, getLayoutId
 * supplies the single row layout, prepareItemView looks up the views, and convert fills them from
 * one TerminalSummaryData. The label's wording and style depend on the pending count.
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

public class TerminalTransferSummaryAdapter extends BaseRecyclerAdapter<TerminalSummaryData> {

    public TerminalTransferSummaryAdapter(Context context, List<TerminalSummaryData> datas) {
        super(context, datas);
    }

    @Override
    protected int getLayoutId(int position) {
        // Every position gets the same layout, whatever the position argument.
        return R.layout.view_list_item_terminal_transfer_manage_summary_data;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        // The views are stored in adapter fields that convert later writes to, instead of being
        // fetched from its holder.
        bizNameView = holder.getView(R.id.txt_terminal_name);
        notTransferNumView = holder.getView(R.id.txt_not_transfer_num);
        transferNumView = holder.getView(R.id.txt_has_transfer_num);
        toTransferView = holder.getView(R.id.txt_to_transfer);
        iconView = holder.getView(R.id.img_ic);
    }

    private TextView bizNameView;
    private TextView notTransferNumView;
    private TextView transferNumView;
    private TextView toTransferView;
    private ImageView iconView;

    @Override
    protected void convert(BaseViewHolder holder, TerminalSummaryData data, int position) {
        bizNameView.setText(data.getBizName());
        // String.valueOf is needed because setText with a bare int would be read as a string
        // resource id.
        notTransferNumView.setText(String.valueOf(data.getNoTransferNum()));
        // A positive pending count shows a red "去划拨" (go transfer) label, and zero or less shows a
        // black "划拨列表" (transfer list) label. For example, 3 pending gives red and 0 gives black.
        // Text, background and color are all set in each branch, so the label never mixes the two
        // styles.
        if (data.getNoTransferNum() > 0) {
            toTransferView.setText("去划拨");
            toTransferView.setBackgroundResource(R.drawable.shape_rect_stroke_terminal_manage_red_bg);
            toTransferView.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));

        } else {
            toTransferView.setText("划拨列表");
            toTransferView.setBackgroundResource(R.drawable.shape_rect_stroke_terminal_manage_black_bg);
            toTransferView.setTextColor(ContextCompat.getColor(context, R.color.common_text_black));
        }
        transferNumView.setText(String.valueOf(data.getTransferNum()));

        // context is inherited from BaseRecyclerAdapter and set through the super constructor.
        GlideImageLoader.with(context).load(data.getImg()).into(iconView);
    }

}
