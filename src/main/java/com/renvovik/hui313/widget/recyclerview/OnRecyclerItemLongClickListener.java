/*
 * Callback for long presses, taking the pressed view and a position argument.
 */
package com.renvovik.hui313.widget.recyclerview;

import android.view.View;

/**
 * 列表项长按监听
 */
public interface OnRecyclerItemLongClickListener {

    void onItemLongClick(View view, int position);
}
