/*
 * Lists KadaiOrder items in a RecyclerView. Each row shows the customer's real name, the product
 * name, the order time and the commission, written as a percentage or as a yen amount depending on
 * the commission type. Row clicks go from the holder to the listener set through
 * setOnItemClickListener, with the row's layout position.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiOrder;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;

import java.util.List;

/**
 * 卡贷订单列表适配器
 */

public class KadaiOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;

    /**
     * Looked up at click time. A null listener means clicks are ignored.
     */
    private OnRecyclerItemClickListener listener;

    private List<KadaiOrder> orders;  //订单列表

    public KadaiOrderAdapter(Context context, List<KadaiOrder> kadaiOrderList) {
        this.context = context;
        this.orders = kadaiOrderList;
    }

    @Override
    public int getItemCount() {
        // orders is the caller's list kept as given, so it must not be null.
        return orders.size();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_list_item_kadai_order_invalid, parent, false);
        return new KadaiOrderViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KadaiOrderViewHolder myViewHolder = (KadaiOrderViewHolder) holder;

        KadaiOrder order = orders.get(position);

        String realName = order.getRealName();
        // An empty or missing name is written as an empty string, which clears whatever a reused
        // row showed before.
        if (!StringUtils.isEmpty((CharSequence) realName)) {
            myViewHolder.customerNameView.setText(realName);
        } else {
            myViewHolder.customerNameView.setText("");
        }

        myViewHolder.nameView.setText(order.getProductName()); //产品名称

        myViewHolder.timeView.setText(order.getCreateTime()); //订单时间

        int proportionsType = order.getProportionsType();
        double proportions = order.getProportions();

        // Only type 0 is treated as a percentage. Type 1, and any other value, gets the yen prefix
        // instead.
        if (proportionsType == 0) { //分佣方式：0百分比 1金额
            // For example, type 0 with proportions 12.5 shows the NumberUtils.format result for
            // 12.5 with 2, followed by a percent sign.
            myViewHolder.perView.setText(NumberUtils.format(proportions, 2) + "%");
        } else {
            myViewHolder.perView.setText("¥" + NumberUtils.format(proportions, 2));
        }
    }

    public void setOnItemClickListener(OnRecyclerItemClickListener listener) {
        this.listener = listener;
    }

    private class KadaiOrderViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView, perView, timeView, customerNameView;

        KadaiOrderViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.txt_name);
            perView = (TextView) itemView.findViewById(R.id.txt_per);
            timeView = (TextView) itemView.findViewById(R.id.txt_time);
            customerNameView = (TextView) itemView.findViewById(R.id.txt_customer_name); //客户姓名

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read from the layout when the click happens.
                        listener.onItemClick(v, getLayoutPosition());
                    }
                }
            });
        }
    }
}
