/*
 * Shows a list of Address entries in a RecyclerView, one inflated row per entry, and forwards
 * three kinds of taps to listeners the caller sets. onCreateViewHolder inflates the row and builds
 * a holder that looks up its views and attaches click handlers once; onBindViewHolder then fills
 * those views from the entry at the given position. The handlers read the listener fields only
 * when a tap happens, so listeners may be set or replaced after the adapter is attached.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Address;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemLongClickListener;

import java.util.List;

/**
 * 地址列表数据适配器类
 */
public class AddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * The list passed to the constructor is kept as is. A null list counts as empty in
     * getItemCount, but onBindViewHolder indexes it directly.
     */
    private List<Address> addresses;
    /**
     * All three listeners stay null until set, and every handler checks for null before calling,
     * so taps before that are ignored.
     */
    private OnRecyclerItemClickListener itemClickListener;
    private OnRecyclerItemLongClickListener itemLongClickListener;
    private OnEditClickListener editClickListener;

    public AddressAdapter(Context context, List<Address> addresses) {
        this.context = context;
        this.addresses = addresses;
    }

    @Override
    public int getItemCount() {
        // Returns 0 for a null list so the RecyclerView shows no rows instead of failing.
        return addresses == null ? 0 : addresses.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type is used; the default returns 0 for every position.
        return super.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout params from the XML apply.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_list_item_address, parent, false);
        return new AddressViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns AddressViewHolder.
        AddressViewHolder viewHolder = (AddressViewHolder) holder;

        Address address = addresses.get(position);
        viewHolder.nameText.setText(address.getConsigneeName());
        viewHolder.phoneText.setText(address.getConsigneePhone());
        // Holders are recycled, so both branches are needed: the default badge shows only when
        // isDefault is exactly 1 and is reset to GONE otherwise, which also frees its space.
        if (address.getIsDefault() == 1) {
            viewHolder.defaultText.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultText.setVisibility(View.GONE);
        }
        // Province, city, area and street parts are joined with no separator into one line.
        viewHolder.addressText.setText(address.getConsigneeProvinceName() + address.getConsigneeCityName() + address.getConsigneeAreaName() + address.getConsigneeAddress());
    }

    /**
     * 设置子项长按事件监听器
     *
     * @param itemLongClickListener 监听器实例
     */
    public void setOnItemLongClickListener(OnRecyclerItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    /**
     * 设置编辑按钮点击事件监听器
     *
     * @param editClickListener 监听器实例
     */
    public void setOnEditClickListener(OnEditClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    /**
     * 设置子项单击事件监听器
     *
     * @param itemClickListener 监听器实例
     */
    public void setOnItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * 子项 View holder 类
     */
    private class AddressViewHolder extends RecyclerView.ViewHolder {

        private TextView defaultText;
        private TextView nameText;
        private TextView phoneText;
        private TextView addressText;
        private LinearLayout itemLayout;
        private LinearLayout editLayout;

        /**
         * Views are looked up and handlers attached once per holder rather than on each bind, so
         * rebinding creates no new listener objects.
         */
        AddressViewHolder(View itemView) {
            super(itemView);
            defaultText = (TextView) itemView.findViewById(R.id.txt_default);
            nameText = (TextView) itemView.findViewById(R.id.txt_name);
            phoneText = (TextView) itemView.findViewById(R.id.txt_phone);
            addressText = (TextView) itemView.findViewById(R.id.txt_addr);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.lLayout_item);
            editLayout = (LinearLayout) itemView.findViewById(R.id.lLayout_edit);

            // 子项视图单击事件
            itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getLayoutPosition is the row's position as of the last layout pass,
                        // matching what the user tapped on screen.
                        itemClickListener.onItemClick(view, getLayoutPosition());
                    }
                }
            });

            // 子项视图长按事件
            itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (itemLongClickListener != null) {
                        itemLongClickListener.onItemLongClick(view, getLayoutPosition());
                    }
                    // Returns true even when no listener is set, so a long press is always
                    // consumed and no ordinary click follows it.
                    return true;
                }
            });

            // 编辑按钮视图点击事件
            editLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (editClickListener != null) {
                        editClickListener.onEditClick(view, getLayoutPosition());
                    }
                }
            });
        }
    }

    /**
     * 列表项中编辑按钮点击事件接口
     */
    public interface OnEditClickListener {
        /**
         * position is the layout position of the row whose edit area was tapped.
         */
        void onEditClick(View view, int position);
    }


}
