/*
 * Shows one summary row per business: its name, icon, and counts of activated, not activated,
 * transferred and not transferred terminals. The work is split across BaseRecyclerAdapter hooks.
 * getLayoutId names the row layout, prepareItemView looks up the views, and convert writes one
 * TerminalSummaryData into them.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalSummaryData;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;

import java.util.List;

public class TerminalManageSummaryAdapter extends BaseRecyclerAdapter<TerminalSummaryData> {

    public TerminalManageSummaryAdapter(Context context, List<TerminalSummaryData> datas) {
        super(context, datas);
    }


    @Override
    protected int getLayoutId(int position) {
        // The position is ignored, so every row uses the same layout.
        return R.layout.view_list_item_terminal_manage_summary_data;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        // The looked-up views are kept in adapter fields, and convert writes to these fields
        // rather than fetching views from the holder it is given.
        bizNameView = holder.getView(R.id.txt_terminal_name);
        notActivateNumView = holder.getView(R.id.txt_not_activate_num);
        notTransferNumView = holder.getView(R.id.txt_not_transfer_num);
        hasActivateNumView = holder.getView(R.id.txt_has_activate_num);
        hasTransferNumView = holder.getView(R.id.txt_has_transfer_num);
        iconView = holder.getView(R.id.img_ic);
    }
    private TextView bizNameView;
    private TextView notActivateNumView;
    private TextView notTransferNumView;
    private TextView hasActivateNumView;
    private TextView hasTransferNumView;
    private ImageView iconView;

    @Override
    protected void convert(BaseViewHolder holder, TerminalSummaryData data, int position) {
        bizNameView.setText(data.getBizName());
        // String.valueOf turns each count into text. Passing a bare int to TextView.setText would
        // make it look up a string resource with that id instead.
        notActivateNumView.setText(String.valueOf(data.getNotActivateNum()));
        hasActivateNumView.setText(String.valueOf(data.getActivateNum()));
        notTransferNumView.setText(String.valueOf(data.getSpreaderNotTransfer()));
        // The transferred count is read from getSpeaderTransfer, and the not-transferred count
        // above from getSpreaderNotTransfer.
        hasTransferNumView.setText(String.valueOf(data.getSpeaderTransfer()));

        // context is not declared in this class. It is inherited from BaseRecyclerAdapter, which
        // receives it through the super constructor call.
        GlideImageLoader.with(context).load(data.getImg()).into(iconView);
    }
}
