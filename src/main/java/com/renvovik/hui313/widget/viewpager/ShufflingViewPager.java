/*
 * ViewPager that advances pages on a timer by posting scrollTask to its own message queue every 3
 * seconds while autoScroll is set. A finger down cancels the pending step, and release or cancel
 * posts it again. A release that moved less than the touch slop on both axes is reported as a
 * single touch. Attaching reposts the task and detaching drops it, so the timer stops while the
 * view is off screen and resumes afterwards if startAutoScroll was called.
 */
package com.renvovik.hui313.widget.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * 自动轮播的 ViewPager：startAutoScroll 后定时翻到下一页，手指按下时暂停，松开后继续；
 * 单击时回调 OnSingleTouchListener。
 */
public class ShufflingViewPager extends ViewPager {

    private static final long SCROLL_INTERVAL = 3000;

    /**
     * Set by startAutoScroll rather than read from the adapter, so startAutoScroll must be called
     * again when the page count changes.
     */
    private int pageCount;
    private boolean autoScroll;
    private OnSingleTouchListener singleTouchListener;
    private final int touchSlop;
    private float downX;
    private float downY;

    private final Runnable scrollTask = new Runnable() {
        @Override
        public void run() {
            if (!autoScroll || pageCount <= 1) {
                return;
            }
            int next = getCurrentItem() + 1;
            // Wrapping from the last page to page 0 jumps without animation; with 3 pages the
            // steps are 0→1 and 1→2 animated, then 2→0 instantly.
            if (next >= pageCount) {
                setCurrentItem(0, false);
            } else {
                setCurrentItem(next, true);
            }
            // The task posts itself again, so one chain keeps running until stopAutoScroll, a
            // finger down, or detach removes it.
            postDelayed(this, SCROLL_INTERVAL);
        }
    };

    public ShufflingViewPager(Context context) {
        this(context, null);
    }

    public ShufflingViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 开始自动轮播
     *
     * @param count 页数（适配器的 getCount()）
     */
    public void startAutoScroll(int count) {
        pageCount = count;
        autoScroll = true;
        // Removing first keeps repeated calls from stacking several chains, which would advance
        // pages faster than every 3 seconds.
        removeCallbacks(scrollTask);
        postDelayed(scrollTask, SCROLL_INTERVAL);
    }

    public void stopAutoScroll() {
        autoScroll = false;
        removeCallbacks(scrollTask);
    }

    public void setOnSingleTouchListener(OnSingleTouchListener singleTouchListener) {
        this.singleTouchListener = singleTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // This only cancels the step; autoScroll stays true, so resumeAutoScroll restarts
                // the timer on release.
                removeCallbacks(scrollTask);
                break;
            case MotionEvent.ACTION_UP:
                // Example: with a slop of 24 px, a release 10 px from the down point counts as a
                // tap, while a release 30 px away is a swipe and is not reported.
                if (singleTouchListener != null
                        && Math.abs(ev.getX() - downX) < touchSlop
                        && Math.abs(ev.getY() - downY) < touchSlop) {
                    singleTouchListener.onSingleTouch(getCurrentItem());
                }
                resumeAutoScroll();
                break;
            case MotionEvent.ACTION_CANCEL:
                resumeAutoScroll();
                break;
        }
        // Every event still reaches ViewPager, so swiping keeps working; this override only
        // observes events.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAutoScroll();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(scrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Restarts with a full 3-second delay rather than continuing the earlier countdown.
     */
    private void resumeAutoScroll() {
        removeCallbacks(scrollTask);
        if (autoScroll) {
            postDelayed(scrollTask, SCROLL_INTERVAL);
        }
    }

    /**
     * 单击监听
     */
    public interface OnSingleTouchListener {

        /**
         * @param position 被点击的页（ViewPager 中的位置）
         */
        void onSingleTouch(int position);
    }
}
