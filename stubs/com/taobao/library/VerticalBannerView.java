// Stand-in for com.taobao.library.VerticalBannerView (Rowandjj/VerticalBannerView, not served here): shows one
// item of its BaseBannerAdapter at a time and, once start() is called, slides the next one up from below every
// few seconds, round and round.
package com.taobao.library;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class VerticalBannerView extends FrameLayout {
    private static final long GAP = 4000;
    private static final long ANIM_DURATION = 1000;

    private BaseBannerAdapter adapter;
    private View currentView;
    private View nextView;
    private int position;
    private boolean started;
    private AnimatorSet animator;

    private final Runnable switchTask = new Runnable() {
        @Override
        public void run() {
            switchToNext();
        }
    };

    public VerticalBannerView(Context context) {
        this(context, null);
    }

    public VerticalBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * No attributes are read, so switches stay 4000 ms apart and each slide takes 1000 ms. The
     * library takes both values from its gap and animDuration attributes.
     */
    public VerticalBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(BaseBannerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.attach(null);
        }
        this.adapter = adapter;
        adapter.attach(this);
        setupViews();
    }

    public void start() {
        started = true;
        schedule();
    }

    void onDataChanged() {
        setupViews();
    }

    @SuppressWarnings("unchecked")
    private void setupViews() {
        removeCallbacks(switchTask);
        if (animator != null) {
            animator.cancel();
        }
        removeAllViews();
        position = 0;
        currentView = null;
        nextView = null;
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        currentView = adapter.getView(this);
        adapter.setItem(currentView, adapter.getItem(0));
        addView(currentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        if (adapter.getCount() > 1) {
            nextView = adapter.getView(this);
            adapter.setItem(nextView, adapter.getItem(1));
            nextView.setVisibility(INVISIBLE);
            addView(nextView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        schedule();
    }

    private void schedule() {
        removeCallbacks(switchTask);
        if (started && nextView != null) {
            postDelayed(switchTask, GAP);
        }
    }

    @SuppressWarnings("unchecked")
    private void switchToNext() {
        if (nextView == null || getHeight() == 0) {
            schedule();
            return;
        }
        final View outgoing = currentView;
        final View incoming = nextView;
        incoming.setTranslationY(getHeight());
        incoming.setVisibility(VISIBLE);
        animator = new AnimatorSet();
        animator.playTogether(ObjectAnimator.ofFloat(outgoing, "translationY", 0, -getHeight()),
                ObjectAnimator.ofFloat(incoming, "translationY", getHeight(), 0));
        animator.setDuration(ANIM_DURATION);
        animator.addListener(new AnimatorListenerAdapter() {
            private boolean canceled;

            @Override
            public void onAnimationCancel(Animator animation) {
                canceled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    return;
                }
                position = (position + 1) % adapter.getCount();
                outgoing.setTranslationY(0);
                outgoing.setVisibility(INVISIBLE);
                adapter.setItem(outgoing, adapter.getItem((position + 1) % adapter.getCount()));
                currentView = incoming;
                nextView = outgoing;
                schedule();
            }
        });
        animator.start();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(switchTask);
    }
}
