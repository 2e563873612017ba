/*
 * Lists registration invite records in a RecyclerView. Each row shows the nickname, phone,
 * registration time, and either the trade time or a no-trade label. Row clicks go from the holder
 * to the listener set through setOnItemClickListener, with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.InviteRecord;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 注册邀请记录适配器
 */

public class InviteRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Checked on every click, so it may be set or replaced at any time. Null disables clicks.
     */
    private OnRecyclerItemClickListener listener;

    private List<InviteRecord> records;  //邀请记录列表

    public InviteRecordAdapter(Context context, List<InviteRecord> recordList) {
        this.context = context;
        this.records = recordList;
    }

    @Override
    public int getItemCount() {
        // records is the caller's list as passed in, so it must not be null.
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_invite_record, parent, false);
        return new InviteRecordViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        InviteRecordViewHolder myViewHolder = (InviteRecordViewHolder) holder;

        InviteRecord record = records.get(position);
        myViewHolder.nameView.setText(record.getNickName()); //昵称

        myViewHolder.phoneView.setText(record.getPhone()); //手机号

        // A null create time is printed as the text null after the label, by Java string
        // concatenation.
        myViewHolder.registerTimeView.setText("注册时间：" + record.getCreateTime()); //注册时间

        // The cast makes the CharSequence form of StringUtils.isEmpty the one called. An empty
        // trade time shows the no-trade label instead of a labelled time.
        if (!StringUtils.isEmpty((CharSequence) record.getTradeTime())) {
            myViewHolder.tradeTimeView.setText("交易时间：" + record.getTradeTime());
        } else {
            // Set in the empty case too, so a reused row does not keep the trade time of the
            // record it showed before.
            myViewHolder.tradeTimeView.setText("无交易");
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    private class InviteRecordViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, registerTimeView, phoneView, tradeTimeView;

        InviteRecordViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            registerTimeView = (TextView) itemView.findViewById(R.id.txt_register_time);
            phoneView = (TextView) itemView.findViewById(R.id.txt_phone);
            tradeTimeView = (TextView) itemView.findViewById(R.id.txt_trade_time);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is taken from the layout at click time.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
