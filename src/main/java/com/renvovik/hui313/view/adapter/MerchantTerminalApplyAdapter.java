/*
 * Shows each applied-for terminal group as a row holding a ViewPager of its terminals, with a page
 * indicator and animated arrows when there is more than one page, plus optional apply-more and
 * account buttons. convert builds a new MerchantTerminalInfoPagerAdapter for the row's list on
 * every bind and forwards its info and trade taps, together with the row position, to this
 * adapter's listeners. The page last viewed is kept in each entry's childIndex: onPageSelected
 * writes it, convert restores it, and refreshData copies it into replacement entries so a reload
 * keeps the pagers where they were.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.MerchantTerminalApplyInfo;
import com.renvovik.hui313.widget.recyclerview.BaseRecyclerAdapter;
import com.renvovik.hui313.widget.recyclerview.BaseViewHolder;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.List;

/**
 * 已申请的终端信息数据适配器类
 */
public class MerchantTerminalApplyAdapter extends BaseRecyclerAdapter<MerchantTerminalApplyInfo> {

    /**
     * Row views are held in adapter fields, set by prepareItemView and read by convert for the row
     * being bound.
     */
    private ViewPager viewPager;
    private TextView applyText;
    private TextView accountText;
    private ImageView leftArrow;
    private ImageView rightArrow;
    private CirclePageIndicator indicator;

    private RelativeLayout leftArrowLayout;
    private RelativeLayout rightArrowLayout;
    private RelativeLayout operaArrowLayout;
    private LinearLayout operaButtonLayout;

    /**
     * One animation object per direction, shared by the arrows of every row.
     */
    private AnimationSet leftArrowAnim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.arrow_left_indicate);
    private AnimationSet rightArrowAnim = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.arrow_right_indicate);

    /**
     * All six listeners stay null until set; every handler checks before calling, so unset ones
     * are ignored.
     */
    private OnInfoClickListener infoClickListener;
    private OnTradeClickListener tradeClickListener;
    private OnLeftArrowClickListener leftArrowClickListener;
    private OnRightArrowClickListener rightArrowClickListener;
    private OnApplyClickListener applyClickListener;
    private OnAccountClickListener accountClickListener;

    public MerchantTerminalApplyAdapter(Context context, List<MerchantTerminalApplyInfo> data) {
        super(context, data);
    }

    @Override
    protected int getLayoutId(int viewType) {
        return R.layout.view_list_item_merchant_has_apply_terminal_info;
    }

    @Override
    protected void prepareItemView(BaseViewHolder holder, int viewType) {
        viewPager = (ViewPager) holder.getView(R.id.viewpager);
        applyText = (TextView) holder.getView(R.id.txt_apply);
        accountText = (TextView) holder.getView(R.id.txt_account);
        leftArrow = (ImageView) holder.getView(R.id.img_arrow_left);
        rightArrow = (ImageView) holder.getView(R.id.img_arrow_right);
        indicator = (CirclePageIndicator) holder.getView(R.id.circlePageIndicator);
        leftArrowLayout = (RelativeLayout) holder.getView(R.id.rLayout_arrow_left);
        rightArrowLayout = (RelativeLayout) holder.getView(R.id.rLayout_arrow_right);
        operaArrowLayout = (RelativeLayout) holder.getView(R.id.rLayout_opera_arrow);
        operaButtonLayout = (LinearLayout) holder.getView(R.id.lLayout_opera_button);
    }

    @Override
    protected void convert(final BaseViewHolder holder, final MerchantTerminalApplyInfo bean, final int position) {
        // 可申请更多或类型为1时才显示底部操作按钮布局
        if (bean.getIsApplyMore() == 1 || bean.getType() == 1) {
            operaButtonLayout.setVisibility(View.VISIBLE);
            if (bean.getIsApplyMore() == 1) {
                applyText.setVisibility(View.VISIBLE);
            } else {
                applyText.setVisibility(View.GONE);
            }
            if (bean.getType() == 1) {
                accountText.setVisibility(View.VISIBLE);
            } else {
                accountText.setVisibility(View.GONE);
            }
        } else {
            operaButtonLayout.setVisibility(View.GONE);
        }

        // Arrows appear only for two or more terminals; for one or none the animations are cleared
        // so a reused row does not keep animating hidden arrows.
        if (bean.getList().size() > 1) {
            operaArrowLayout.setVisibility(View.VISIBLE);
            leftArrow.startAnimation(leftArrowAnim);
            rightArrow.startAnimation(rightArrowAnim);
        } else {
            operaArrowLayout.setVisibility(View.GONE);
            leftArrow.clearAnimation();
            rightArrow.clearAnimation();
        }

        // A new pager adapter per bind, so the info and trade listeners set below belong to this
        // binding only.
        MerchantTerminalInfoPagerAdapter pagerAdapter = new MerchantTerminalInfoPagerAdapter(context, bean.getList());
        viewPager.setAdapter(pagerAdapter);

        // 仅在ChildIndex有效时恢复之前选中的页
        if (bean.getChildIndex() <= bean.getList().size() - 1) {
            viewPager.setCurrentItem(bean.getChildIndex());
        }

        // The indicator is bound to the pager only when there are at least two pages.
        if (bean.getList().size() > 1) {
            indicator.setVisibility(View.VISIBLE);
            indicator.setViewPager(viewPager);
        } else {
            indicator.setVisibility(View.GONE);
        }

        // The previous binding's page listener is kept in the pager's tag under R.id.viewpager and
        // removed here. Without this, each rebind would add another listener, and stale ones would
        // keep writing childIndex into the entries they were first bound to.
        Object oldPageChangeListener = viewPager.getTag(R.id.viewpager);
        if (oldPageChangeListener instanceof ViewPager.OnPageChangeListener) {
            viewPager.removeOnPageChangeListener((ViewPager.OnPageChangeListener) oldPageChangeListener);
        }
        ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // position is the one captured at bind time, so the selected page is stored on the
                // entry currently bound to this row.
                items.get(position).setChildIndex(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        // Stored so the next bind of this row can remove it.
        viewPager.setTag(R.id.viewpager, pageChangeListener);

        // Child taps arrive with only the page index; the row position is added here before
        // forwarding.
        pagerAdapter.setOnInfoClickListener(new MerchantTerminalInfoPagerAdapter.OnInfoClickListener() {
            @Override
            public void onInfoClick(int childIndex) {
                if (infoClickListener != null) {
                    infoClickListener.onInfoClick(position, childIndex);
                }
            }
        });

        pagerAdapter.setOnTradeClickListener(new MerchantTerminalInfoPagerAdapter.OnTradeClickListener() {
            @Override
            public void onTradeClick(int childIndex) {
                if (tradeClickListener != null) {
                    tradeClickListener.onTradeClick(position, childIndex);
                }
            }
        });

        // Arrow taps pass the holder and the terminal count rather than a page index, so the
        // listener gets the row's views and the page total.
        leftArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftArrowClickListener != null) {
                    leftArrowClickListener.onLeftArrowClick(holder, bean.getList().size());
                }
            }
        });
        rightArrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightArrowClickListener != null) {
                    rightArrowClickListener.onRightArrowClick(holder, bean.getList().size());
                }
            }
        });

        // These buttons report only the row position; the handlers are reattached on each bind so
        // they carry the current position.
        applyText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (applyClickListener != null) {
                    applyClickListener.onApplyClick(position);
                }
            }
        });
        accountText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (accountClickListener != null) {
                    accountClickListener.onAccountClick(position);
                }
            }
        });

    }

    /**
     * 设置子项视图信息按钮点击事件监听器
     *
     * @param infoClickListener 监听器实例
     */
    public void setOnInfoClickListener(OnInfoClickListener infoClickListener) {
        this.infoClickListener = infoClickListener;
    }

    /**
     * 设置子项视图交易按钮点击事件监听器
     *
     * @param tradeClickListener 监听器实例
     */
    public void setOnTradeClickListener(OnTradeClickListener tradeClickListener) {
        this.tradeClickListener = tradeClickListener;
    }

    /**
     * 设置子项视图左箭头点击事件监听器
     *
     * @param leftArrowClickListener 监听器实例
     */
    public void setOnLeftArrowClickListener(OnLeftArrowClickListener leftArrowClickListener) {
        this.leftArrowClickListener = leftArrowClickListener;
    }

    /**
     * 设置子项视图右箭头点击事件监听器
     *
     * @param rightArrowClickListener 监听器实例
     */
    public void setOnRigthArrowClickListener(OnRightArrowClickListener rightArrowClickListener) {
        this.rightArrowClickListener = rightArrowClickListener;
    }

    /**
     * 设置子项视图申请更多按钮点击事件监听器
     *
     * @param applyClickListener 监听器实例
     */
    public void setOnApplyClickListener(OnApplyClickListener applyClickListener) {
        this.applyClickListener = applyClickListener;
    }

    /**
     * 设置子项视图入账按钮点击事件监听器
     *
     * @param accountClickListener 监听器实例
     */
    public void setOnAccountClickListener(OnAccountClickListener accountClickListener) {
        this.accountClickListener = accountClickListener;
    }

    /**
     * 刷新数据列表
     *
     * @param newList 新的数据列表
     */
    public void refreshData(List<MerchantTerminalApplyInfo> newList) {
        // Leaves the data unchanged if either list is null.
        if (items == null || newList == null) {
            return;
        }

        // 新的数据列表childIndex保持与原数据列表一致
        if (items.size() == newList.size()) {
            // Entries are matched by index, and only when both lists have the same length. An
            // entry takes the old childIndex only if its terminal list has the same size, so for
            // old sizes 3 and 1 and new sizes 3 and 2, the first keeps its page and the second
            // keeps its own childIndex.
            for (int i = 0; i < items.size(); i++) {
                MerchantTerminalApplyInfo newInfo = newList.get(i);
                MerchantTerminalApplyInfo oldInfo = items.get(i);

                if (newInfo.getList().size() == oldInfo.getList().size()) {
                    newInfo.setChildIndex(oldInfo.getChildIndex());
                }
            }
        }
        // The new entries are copied into the existing items list instead of replacing it, then
        // every row is rebound.
        items.clear();
        items.addAll(newList);

        notifyDataSetChanged();
    }

    /**
     * 终端信息子项视图信息按钮点击事件接口
     */
    public interface OnInfoClickListener {
        void onInfoClick(int position, int childIndex);
    }

    /**
     * 终端信息子项视图交易按钮点击事件接口
     */
    public interface OnTradeClickListener {
        void onTradeClick(int position, int childIndex);
    }

    /**
     * 终端信息子项视图左箭头点击事件接口
     */
    public interface OnLeftArrowClickListener {
        /**
         * total is the number of terminals in the row's list.
         */
        void onLeftArrowClick(BaseViewHolder holder, int total);
    }

    /**
     * 终端信息子项视图右箭头点击事件接口
     */
    public interface OnRightArrowClickListener {
        /**
         * total is the number of terminals in the row's list.
         */
        void onRightArrowClick(BaseViewHolder holder, int total);
    }

    /**
     * 终端信息子项视图申请更多按钮点击事件接口
     */
    public interface OnApplyClickListener {
        void onApplyClick(int position);
    }

    /**
     * 终端信息子项视图入账按钮点击事件接口
     */
    public interface OnAccountClickListener {
        void onAccountClick(int position);
    }

}
