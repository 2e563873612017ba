/*
 * Callback for item taps; BaseRecyclerAdapter passes the tapped view and the holder's layout
 * position.
 */
package com.renvovik.hui313.widget.recyclerview;

import android.view.View;

/**
 * 列表项点击监听
 */
public interface OnRecyclerItemClickListener {

    void onItemClick(View view, int position);
}
