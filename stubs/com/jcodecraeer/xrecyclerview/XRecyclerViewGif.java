// Stand-in for XRecyclerViewGif (com.jcodecraeer:xrecyclerview, the app's GIF-header fork; not served here):
// a RecyclerView with header views, pull-down refresh at the top and load-more at the end of the list.
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class XRecyclerViewGif extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener loadingListener;
    private final List<View> headerViews = new ArrayList<>();
    private final StatusAdapter refreshAdapter;
    private final StatusAdapter footAdapter;
    private ConcatAdapter concatAdapter;
    private Adapter<?> contentAdapter;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean noMore;
    private String loadingText = "正在加载...";
    private String noMoreText = "没有更多了";
    private float downY = -1;
    private boolean downAtTop;

    public XRecyclerViewGif(Context context) {
        this(context, null);
    }

    public XRecyclerViewGif(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XRecyclerViewGif(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        refreshAdapter = new StatusAdapter(true);
        refreshAdapter.setText("正在刷新...");
        footAdapter = new StatusAdapter(false);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                // XRecyclerView checks for load-more only when scrolling stops, but this also
                // checks on each downward scroll step, so onLoadMore can fire before a fling ends.
                if (dy > 0) {
                    checkLoadMore();
                }
            }

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (newState == SCROLL_STATE_IDLE) {
                    checkLoadMore();
                }
            }
        });
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
        if (!enabled) {
            loadingMore = false;
        }
        updateFooter();
    }

    public void setFootViewText(String loading, String noMore) {
        loadingText = loading;
        noMoreText = noMore;
        updateFooter();
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        if (concatAdapter != null) {
            concatAdapter.addAdapter(headerViews.size(), new HeaderAdapter(view));
        }
    }

    /**
     * The refresh row is emptied at once, whereas XRecyclerView's refresh header first shows a
     * finished state and then collapses after a short delay.
     */
    public void refreshComplete() {
        refreshing = false;
        refreshAdapter.setShown(false);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        updateFooter();
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
        loadingMore = false;
        updateFooter();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        contentAdapter = adapter;
        if (concatAdapter != null) {
            // Let go of the previous wrapping, so the reused refresh and foot rows report only to the new one.
            for (Adapter<? extends ViewHolder> old : new ArrayList<>(concatAdapter.getAdapters())) {
                concatAdapter.removeAdapter(old);
            }
        }
        if (adapter == null) {
            concatAdapter = null;
            super.setAdapter(null);
            return;
        }
        concatAdapter = new ConcatAdapter();
        concatAdapter.addAdapter(refreshAdapter);
        for (View header : headerViews) {
            concatAdapter.addAdapter(new HeaderAdapter(header));
        }
        concatAdapter.addAdapter(adapter);
        concatAdapter.addAdapter(footAdapter);
        super.setAdapter(concatAdapter);
        updateSpanLookup();
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        updateSpanLookup();
    }

    // Header, refresh and foot rows take a whole row in a grid.
    private void updateSpanLookup() {
        if (!(getLayoutManager() instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) getLayoutManager();
        grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (contentAdapter == null) {
                    return grid.getSpanCount();
                }
                int first = refreshAdapter.getItemCount() + headerViews.size();
                boolean content = position >= first && position < first + contentAdapter.getItemCount();
                return content ? 1 : grid.getSpanCount();
            }
        });
    }

    private void updateFooter() {
        if (noMore && loadingMoreEnabled) {
            footAdapter.setText(noMoreText);
            footAdapter.setShown(true);
        } else if (loadingMore) {
            footAdapter.setText(loadingText);
            footAdapter.setShown(true);
        } else {
            footAdapter.setShown(false);
        }
    }

    private void checkLoadMore() {
        if (loadingListener == null || !loadingMoreEnabled || loadingMore || noMore || refreshing
                || contentAdapter == null || contentAdapter.getItemCount() == 0) {
            return;
        }
        if (!(getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        int total = manager.getItemCount();
        if (manager.getChildCount() > 0 && manager.findLastVisibleItemPosition() >= total - 1
                && !atTop()) {
            loadingMore = true;
            updateFooter();
            loadingListener.onLoadMore();
        }
    }

    // Pull-to-refresh: a downward drag that starts and ends with the list at its top.
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                downAtTop = atTop();
                break;
            case MotionEvent.ACTION_UP:
                float pulled = ev.getY() - downY;
                // XRecyclerView's header grows with the finger during the pull and starts
                // refreshing on release past its height, but here nothing is drawn while pulling.
                // Only a release more than 60 dp below the touch-down point, with the list at its
                // top at both moments, starts the refresh; on a screen of density 3, for example,
                // the drag must exceed 180 px.
                if (downY >= 0 && downAtTop && atTop()
                        && pulled > 60 * getResources().getDisplayMetrics().density) {
                    startRefresh();
                }
                downY = -1;
                break;
            case MotionEvent.ACTION_CANCEL:
                downY = -1;
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    // The list shows its first row at the top. (canScrollVertically(-1) can't tell: the empty refresh row at
    // position 0 is not counted as visible, so the estimated scroll offset is one row even at the top.)
    private boolean atTop() {
        View first = getChildAt(0);
        return first == null || (getChildAdapterPosition(first) == 0 && first.getTop() >= getPaddingTop());
    }

    private void startRefresh() {
        if (!pullRefreshEnabled || refreshing || loadingListener == null) {
            return;
        }
        refreshing = true;
        refreshAdapter.setShown(true);
        scrollToPosition(0);
        loadingListener.onRefresh();
    }

    private static class SimpleHolder extends ViewHolder {
        SimpleHolder(View itemView) {
            super(itemView);
        }
    }

    // One row holding a header view added by addHeaderView.
    private static class HeaderAdapter extends Adapter<SimpleHolder> {
        private final View view;

        HeaderAdapter(View view) {
            this.view = view;
        }

        @NonNull
        @Override
        public SimpleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            FrameLayout holder = new FrameLayout(parent.getContext());
            holder.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new SimpleHolder(holder);
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleHolder holder, int position) {
            FrameLayout frame = (FrameLayout) holder.itemView;
            if (view.getParent() != frame) {
                if (view.getParent() instanceof ViewGroup) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                frame.addView(view, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }
        }

        @Override
        public int getItemCount() {
            return 1;
        }
    }

    // Zero or one row of centred text: the refresh indicator and the load-more / no-more foot. As in XRecyclerView,
    // the refresh row is always position 0 (the app's click listeners subtract it), empty while not refreshing.
    private static class StatusAdapter extends Adapter<SimpleHolder> {
        private final boolean keepRow;
        private boolean shown;
        private String text = "";

        StatusAdapter(boolean keepRow) {
            this.keepRow = keepRow;
        }

        void setShown(boolean show) {
            if (show == shown || keepRow) {
                shown = show;
                if (show || keepRow) {
                    notifyItemChanged(0);
                }
                return;
            }
            shown = show;
            if (show) {
                notifyItemInserted(0);
            } else {
                notifyItemRemoved(0);
            }
        }

        void setText(String text) {
            this.text = text == null ? "" : text;
        }

        @NonNull
        @Override
        public SimpleHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
            textView.setPadding(pad, pad, pad, pad);
            textView.setGravity(Gravity.CENTER);
            textView.setTextColor(0xFF999999);
            textView.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new SimpleHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleHolder holder, int position) {
            ((TextView) holder.itemView).setText(text);
            holder.itemView.getLayoutParams().height = shown ? LayoutParams.WRAP_CONTENT : 0;
            holder.itemView.setVisibility(shown ? VISIBLE : GONE);
        }

        @Override
        public int getItemCount() {
            return shown || keepRow ? 1 : 0;
        }
    }
}
