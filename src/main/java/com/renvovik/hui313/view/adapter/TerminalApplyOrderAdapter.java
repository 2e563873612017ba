/*
 * Binds terminal application orders into RecyclerView rows showing time, quantity, price, pay
 * method, picture, title and a status text. onBindViewHolder maps numeric codes from each
 * TerminalApplyOrder onto fixed labels: pay-type codes become method labels, and the refund and
 * state codes become a status. The express link is shown only for state-2 orders whose logistics
 * type is 0. Three optional listeners receive clicks, one each for the whole row, the address view
 * and the express view. Each gets the row's layout position so the caller can look the order up in
 * its own list.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalApplyOrder;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

public class TerminalApplyOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;

    private List<TerminalApplyOrder> orders;

    private OnRecyclerItemClickListener clickListener;
    private AddrClickListener addrClickListener;
    private ExpressClickListener expressClickListener;

    public TerminalApplyOrderAdapter(Context context, List<TerminalApplyOrder> orders) {
        this.context = context;
        this.orders = orders;
    }

    @Override
    public int getItemCount() {

        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        // One view type for all rows.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_terminal_apply_order, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        OrderHolder holder2 = (OrderHolder) holder;

        TerminalApplyOrder info = orders.get(position);
        holder2.timeView.setText(info.getCreateTime());
        holder2.numView.setText("数量：x"+info.getApplyNum());
        // Price and pay method show only for a positive amount. A zero or negative amount clears
        // both, which also wipes text left over from a reused row.
        if(info.getApplyAmount()>0){
            holder2.priceView.setText("¥" + NumberUtils.format(info.getApplyAmount(), 2));
            // Several codes share a label: 0, 1 and 5 give one method, 2 and 6 another, and 3 a
            // third. Any other code leaves the field blank.
            switch (info.getPayType()){
                case  0:
                case 1:
                case 5:
                    holder2.payTypeView.setText("支付方式:支付宝");
                    break;
                case 2:
                case 6:
                    holder2.payTypeView.setText("支付方式:微信");
                    break;
                case 3:
                    holder2.payTypeView.setText("支付方式:余额");
                    break;
                    default:
                        holder2.payTypeView.setText("");
            }
        }else{
            holder2.priceView.setText("");
            holder2.payTypeView.setText("");
        }
        // Draws the picture with corners rounded to a 3-pixel radius through Glide's
        // RoundedCorners.
        GlideImageLoader
                .with(context)
                .load(info.getImg())
                .transform(new RoundedCorners(3))
                .into(holder2.imageView);
        holder2.nameView.setText(info.getTitle());

        // A pay state of 3 overrides the order state: the refunded label shows whatever getState
        // returns, and the express link is hidden.
        if (info.getPayState() == 3) {
            holder2.statusView.setText("已退还");
            holder2.expressView.setVisibility(View.GONE);
        }else{
            // Every branch sets both the status text and the express visibility, because the
            // holder is reused and would otherwise keep the previous order's values.
            switch (info.getState()) {
                case -1:
                    holder2.statusView.setText("未申请");
                    holder2.expressView.setVisibility(View.GONE);
                    break;
                case 0:
                    holder2.statusView.setText("未划拨");
                    holder2.expressView.setVisibility(View.GONE);
                    break;
                case 1:
                    // An exe state of 1 adds a suffix to the undelivered label; any other value
                    // shows the label plain.
                    if(info.getExeState() == 1){
                        holder2.statusView.setText("未发货/被操作");
                    } else {
                        holder2.statusView.setText("未发货");
                    }
                    holder2.expressView.setVisibility(View.GONE);
                    break;
                case 2:
                    if(info.getExeState() == 1){
                        holder2.statusView.setText("已完成/被操作");
                    } else {
                        holder2.statusView.setText("已完成");
                    }

                    // For example, state 2 with logistics type 0 shows the express link, while
                    // state 2 with logistics type 1 shows the completed label but hides the link.
                    if(info.getLogisticsType()==0){
                        holder2.expressView.setVisibility(View.VISIBLE);
                    }else{
                        holder2.expressView.setVisibility(View.GONE);
                    }
                    break;
                default:
                    holder2.statusView.setText("");
                    holder2.expressView.setVisibility(View.GONE);
            }
        }

    }

    public void setOnItemClickListener(OnRecyclerItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setOnAddrClickListener(AddrClickListener addrClickListener) {
        this.addrClickListener = addrClickListener;
    }
    public void setOnExpressClickListener(ExpressClickListener expressClickListener) {
        this.expressClickListener = expressClickListener;
    }

    private class OrderHolder extends RecyclerView.ViewHolder {
        private TextView timeView;
        private TextView statusView;
        private TextView nameView;
        private TextView priceView;//价格
        private TextView numView;//数量
        private TextView payTypeView;//支付方式
        private TextView addrView;
        private TextView expressView;

        private ImageView imageView;

        OrderHolder(View itemView) {
            super(itemView);
            timeView = itemView.findViewById(R.id.txt_time);
            statusView = itemView.findViewById(R.id.txt_status);
            nameView = itemView.findViewById(R.id.txt_name);
            numView = itemView.findViewById(R.id.txt_num);
            priceView = itemView.findViewById(R.id.txt_price);
            payTypeView = itemView.findViewById(R.id.txt_pay_type);
            addrView = itemView.findViewById(R.id.txt_addr);
            expressView = itemView.findViewById(R.id.txt_express);
            imageView = itemView.findViewById(R.id.img_pic);

            // Listeners are read when the click happens, so the setters may be called after rows
            // exist. A null listener makes the click a no-op.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.onItemClick(v, getLayoutPosition());
                    }
                }
            });

            // onBindViewHolder never sets addrView's text, so what it shows comes from the layout
            // alone. Taps on it go to the address listener with the layout position.
            addrView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (addrClickListener != null) {
                        addrClickListener.onAddrClick(getLayoutPosition());
                    }
                }
            });
            // expressView only receives taps while visible, and onBindViewHolder makes it visible
            // only for state-2 orders with logistics type 0.
            expressView .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (expressClickListener != null) {
                        expressClickListener.onExpressClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * Callback for taps on the address view, given the row's layout position.
     */
    public interface AddrClickListener {
        void onAddrClick(int position);
    }

    /**
     * Callback for taps on the express view, given the row's layout position within the adapter's
     * list.
     */
    public interface ExpressClickListener {
        void onExpressClick(int position);
    }
}
