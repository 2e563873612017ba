/*
 * Full-width drop-down panel that animates its content in when shown and out when dismissed,
 * optionally together with a separate companion view. The constructor loads both animations once
 * and configures the window. showAsDropDown displays the window, then reveals and fades in the
 * companion view, then plays the in-animation on the content. dismiss hides the companion at once
 * and plays the out-animation on the content, and it closes the window only from that animation's
 * end callback, so the window stays on screen until the out-animation has finished.
 */
package com.renvovik.hui313.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.NetworkUtils;

/**
 *
 * 筛选PopupWindow
 */

public class FilterPopupWindow extends BasePopupWindow {
    private Context context;
    private View contentView;
    private Animation popInAnimation;
    private Animation popOutAnimation;
    private View animatedView;      // 需要动画的View

    /**
     * contentView must be set before initPopup runs, because initPopup installs it as the window
     * content.
     */
    public FilterPopupWindow(Context context, View contentView) {
        this.context = context;
        this.contentView = contentView;
        initPopup();
    }

    private void initPopup() {
        // Both animations are loaded once here and reused on every show and dismiss.
        popInAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_pop_in);
        popOutAnimation = AnimationUtils.loadAnimation(context, R.anim.filter_pop_out);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable(context.getResources(), (Bitmap) null));
        // The width is the full display width taken from NetworkUtils.getDisplayMetrics, and the
        // height follows the content.
        setWidth(NetworkUtils.getDisplayMetrics(context).widthPixels);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The window transition comes from this style resource, while the content motion itself is
        // run as view animations in showAsDropDown and dismiss.
        setAnimationStyle(R.style.FilterPopAnimationPlaceholder);
    }

    @Override
    public void showAsDropDown(View anchor) {
        // The window is shown first so contentView is attached before its in-animation starts.
        super.showAsDropDown(anchor);
        showAnimatedView();
        contentView.startAnimation(popInAnimation);
    }

    @Override
    public void dismiss() {
        hideAnimatedView();
        // The listener is set again on each dismiss on the shared animation object, so the latest
        // call's listener is the one that fires.
        popOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // This qualified super call reaches PopupWindow's own dismiss rather than
                // re-entering this override, which would start the out-animation again.
                FilterPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        contentView.startAnimation(popOutAnimation);
    }

    /**
     * 添加动画视图伴随着popup一起动画
     */
    public void setAnimatedView(View animatedView) {
        this.animatedView = animatedView;
    }

    private void showAnimatedView() {
        if (animatedView != null) {
            animatedView.setVisibility(View.VISIBLE);
            // The companion view fades from transparent to opaque over 150 ms.
            ObjectAnimator.ofFloat(animatedView, "alpha", 0f, 1f).setDuration(150L).start();
        }
    }

    private void hideAnimatedView() {
        if (animatedView != null) {
            // Unlike showing, hiding uses no fade: the view becomes GONE at once, before the
            // content's out-animation starts.
            animatedView.setVisibility(View.GONE);
        }
    }
}
