/*
 * Lists the individual terminals of one application order. Each row shows the terminal number, the
 * deposit, an activation status with a matching background, the activation time and a transfer
 * status. The deliverType passed to the constructor applies to every row but only affects rows
 * whose state is 0; rows with state 1 or 2 get their own transfer labels instead. Row clicks go to
 * an optional listener along with the row's layout position.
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
import com.renvovik.hui313.entity.TerminalApplyOrderDetail;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TerminalApplyOrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Fixed for the adapter's lifetime. Only 1 and 2 map to labels; any other value blanks the
     * transfer status of state-0 rows.
     */
    private int deliverType;//发货类型 1未发货 2已完成

    private List<TerminalApplyOrderDetail> details;

    private OnRecyclerItemClickListener clickListener;

    public TerminalApplyOrderDetailAdapter(Context context, List<TerminalApplyOrderDetail> details, int deliverType) {
        this.context = context;
        this.details = details;
        this.deliverType = deliverType;
    }

    @Override
    public int getItemCount() {

        return details.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_terminal_apply_order_detail, parent, false);
        return new DetailHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DetailHolder holder2 = (DetailHolder) holder;

        TerminalApplyOrderDetail info = details.get(position);
        holder2.numView.setText(info.getTerminalNo());

        // The deposit is shown only when positive. Zero or negative clears the text, so a reused
        // row loses the old amount.
        if(info.getDeposit()>0){
            holder2.depositView.setText("押金:¥" +NumberUtils.format( info.getDeposit(), 2));
        }else{
            holder2.depositView.setText("");
        }

        // The activation flag is only read for state 0. Any other state shows the not-activated
        // label and background even if the flag is 1.
        if (info.getState() == 0) {
            if(info.getActivationState()==1){
                holder2.statusView.setText("已激活");
                holder2.statusView.setBackgroundResource(R.drawable.shape_circle_sdb_terminal_status_bg_2);
                // The activation time is concatenated as returned, so a null value would appear as
                // the text "null".
                holder2.timeView.setText("激活时间：" + info.getActivationTime());
            }else{
                holder2.statusView.setText("未激活");
                holder2.statusView.setBackgroundResource(R.drawable.shape_circle_sdb_terminal_status_bg_1);
                holder2.timeView.setText("未激活");
            }
        } else {//已被换或已被退货
            holder2.statusView.setText("未激活");
            holder2.statusView.setBackgroundResource(R.drawable.shape_circle_sdb_terminal_status_bg_1);
            holder2.timeView.setText("未激活");
        }

        // A second switch on the same state code, this time for the transfer label. State 0 with
        // deliverType 2 shows the completed label, state 1 the replaced label, state 2 the
        // returned label, and unknown codes blank the field.
        switch (info.getState()) {
            case 0:
                switch (deliverType) {
                    case 1:
                        holder2.transferView.setText("未发货");
                        break;
                    case 2:
                        holder2.transferView.setText("已完成");
                        break;
                    default:
                        holder2.transferView.setText("");
                        break;
                }
                break;
            case 1:
                holder2.transferView.setText("被更换");
                break;
            case 2:
                holder2.transferView.setText("被退还");
                break;
            default:
                holder2.transferView.setText("");
                break;
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    private class DetailHolder extends RecyclerView.ViewHolder {
        private TextView numView;
        private TextView statusView;
        private TextView timeView;
        private TextView depositView;
        private TextView transferView;

        DetailHolder(View itemView) {
            super(itemView);
            numView = itemView.findViewById(R.id.txt_no);
            statusView = itemView.findViewById(R.id.txt_status);
            timeView = itemView.findViewById(R.id.txt_time);
            depositView = itemView.findViewById(R.id.txt_deposit);
            transferView = itemView.findViewById(R.id.txt_transfer_status);

            // Set once per holder, but clickListener is read at click time, so a later
            // setOnItemClickListener call also applies to existing rows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
