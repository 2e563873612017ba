/*
 * Lists withdrawal records. Each row shows a type name, the destination account reduced to its
 * bank and last four digits, the amount, an icon loaded by URL, the creation time, and a status
 * label whose text and color come from an integer state. The holder wires two separate click
 * targets. The item layout reports to an OnRecyclerItemClickListener, and the change-card area,
 * visible only for state 4, reports to the adapter's own OnChangeCardListener. Both listeners are
 * optional, read at click time, and report the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.WithdrawRecord;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 提现记录列表 RecyclerView 适配器
 */
public class WithdrawRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<WithdrawRecord> recordList;

    /**
     * Set through setOnChangeCardClickListener. Unlike the item listener, it receives only an
     * index and no view.
     */
    private OnChangeCardListener changeCardListener;
    private OnRecyclerItemClickListener itemClickListener;

    public WithdrawRecordAdapter(Context context, List<WithdrawRecord> recordList) {
        this.context = context;
        this.recordList = recordList;
    }

    @Override
    public int getItemCount() {
        return recordList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View convertView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_withdraw_record, parent, false);
        return new WithdrawRecordViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        WithdrawRecordViewHolder holder1 = (WithdrawRecordViewHolder) holder;
        WithdrawRecord viewBean = recordList.get(position);

        // 绑定数据
        holder1.typeNameText.setText(viewBean.getBalanceTypeName());

        // 显示提现到的账户
        String cardNo = viewBean.getCardNo();
        // Both strings must be non-empty and the card number at least four characters long,
        // because substring would otherwise get a negative start. For example, card number
        // 12345678 with bank name X shows X(5678).
        String bank = viewBean.getBankName();
        // 卡号和银行名都不为空且卡号不少于4位的时候
        if (!(StringUtils.isEmpty(cardNo)) && !(StringUtils.isEmpty(bank)) && cardNo.length() >= 4) {
            // The result is bank(last four digits).
            holder1.bankText.setText(bank + "(" + cardNo.substring(cardNo.length() - 4) + ")");
        } else {
            // Cleared explicitly so a recycled row does not keep another record's account text.
            holder1.bankText.setText("");
        }
        // 提现 金额
        holder1.moneyText.setText("¥" + NumberUtils.format(viewBean.getPresentMoney(), 2));

        // The icon comes from the record's URL through GlideImageLoader, bound with the
        // constructor's context.
        GlideImageLoader.with(context).load(viewBean.getUrl())
                .into(holder1.iconImage);
        // 提现时间
        holder1.timeText.setText(viewBean.getCreateTime());

        // 审核状态 1 审核未通过 2 已到账 3、4 提现失败 其他 提现中
        int state = viewBean.getState();
        // State 4 is checked first because only it reveals the change-card area. State 3 shows the
        // same red 提现失败 text but keeps that area hidden.
        if (state == 4) {
            holder1.changeCardLayout.setVisibility(View.VISIBLE);
            holder1.statusText.setText("提现失败");
            holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
        } else {
            // Hidden for every other state, so a recycled row that showed state 4 loses the
            // button.
            holder1.changeCardLayout.setVisibility(View.GONE);
            if (state == 2) {
                holder1.statusText.setText("已到账");
                holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_text_gray));
            } else if (state == 3) {
                holder1.statusText.setText("提现失败");
                holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            } else if (state == 1) {
                holder1.statusText.setText("审核未通过");
                holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_red));
            } else {
                // Any state other than 1, 2, 3 or 4, including 0 and negative values, is shown as
                // in progress in blue.
                holder1.statusText.setText("提现中");
                holder1.statusText.setTextColor(ContextCompat.getColor(context, R.color.common_theme_blue));
            }
        }
    }

    private class WithdrawRecordViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage;
        private TextView typeNameText;
        private TextView bankText; //银行账号
        private TextView moneyText; //提现金额
        private TextView timeText;
        private TextView statusText;
        private LinearLayout itemLayout;
        private RelativeLayout changeCardLayout;

        WithdrawRecordViewHolder(View itemView) {
            super(itemView);
            timeText = (TextView) itemView.findViewById(R.id.txt_time);
            bankText = (TextView) itemView.findViewById(R.id.txt_bank);
            moneyText = (TextView) itemView.findViewById(R.id.txt_money);
            statusText = (TextView) itemView.findViewById(R.id.txt_status);
            typeNameText = (TextView) itemView.findViewById(R.id.txt_type_name);
            iconImage = (ImageView) itemView.findViewById(R.id.img_ic);
            // Item clicks are bound to this inner layout rather than to itemView, and
            // changeCardLayout has its own listener, so a tap on the change-card area reaches only
            // changeCardListener.
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lLayout_item);
            changeCardLayout = (RelativeLayout) itemView.findViewById(R.id.rLayout_change_card);

            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            changeCardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (changeCardListener != null) {
                        // Only the index reaches the listener, so the caller must look up the
                        // record in its own list.
                        changeCardListener.onChangeCard(getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    // 显示更换银行卡按钮 后进行的操作
    public void setOnChangeCardClickListener(OnChangeCardListener changeCardListener) {
        // Without this listener, taps on the change-card area do nothing even when it is visible.
        this.changeCardListener = changeCardListener;
    }

    /**
     * Implemented by the caller to react to a row's change-card area; index is that row's layout
     * position at click time.
     */
    public interface OnChangeCardListener {
        void onChangeCard(int index);
    }
}
