/*
 * Generic RecyclerView adapter over a caller-supplied list. Subclasses supply a layout for each
 * view type. RecyclerView calls onCreateViewHolder once per holder and onBindViewHolder on every
 * binding, which runs prepareItemView and then convert. The list is kept by reference, so callers
 * who change it must notify the adapter themselves, and a null list shows as empty. Each item view
 * gets one click listener, which reports the holder's current layout position.
 */
package com.renvovik.hui313.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 通用列表适配器：子类给出布局 getLayoutId，在 prepareItemView 中查找控件，在 convert 中绑定数据
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    protected Context context;
    protected List<T> items;
    private OnRecyclerItemClickListener itemClickListener;

    public BaseRecyclerAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * 列表项布局
     */
    protected abstract int getLayoutId(int viewType);

    /**
     * 查找列表项控件（每次绑定前调用）
     */
    protected abstract void prepareItemView(BaseViewHolder holder, int viewType);

    /**
     * 绑定列表项数据
     */
    protected abstract void convert(BaseViewHolder holder, T item, int position);

    public void setOnRecyclerItemClickListener(OnRecyclerItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(getLayoutId(viewType), parent, false);
        final BaseViewHolder holder = new BaseViewHolder(itemView);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time instead of being captured at creation,
                // because recycled holders move between positions. NO_POSITION, which occurs
                // during layout changes, is not reported.
                int position = holder.getLayoutPosition();
                if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                    itemClickListener.onItemClick(v, position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // This runs on every bind, so prepareItemView should stay cheap; BaseViewHolder caches
        // lookups, so repeated calls cost only a SparseArray read.
        prepareItemView(holder, getItemViewType(position));
        convert(holder, items.get(position), position);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
