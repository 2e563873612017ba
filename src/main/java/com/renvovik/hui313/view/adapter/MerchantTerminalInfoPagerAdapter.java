/*
 * Builds one pager page per terminal item, showing its name, status, terminal number and four
 * money totals, and forwards taps on the info block and on the trade block to two optional
 * listeners by page position. instantiateItem inflates and fills a page, adds it to the container
 * and returns the view itself as the page key, which isViewFromObject compares by identity and
 * destroyItem removes. getCount treats a null list as empty, while instantiateItem reads the list
 * directly.
 */
package com.renvovik.hui313.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.MerchantTerminalApplyInfoItem;
import com.renvovik.hui313.utils.NumberUtils;

import java.util.List;

/**
 * 商户详细终端信息的ViewPager的Adapter
 */

public class MerchantTerminalInfoPagerAdapter extends PagerAdapter {

    private Context context;
    private List<MerchantTerminalApplyInfoItem> terminals;
    private LayoutInflater inflater;

    private OnInfoClickListener infoClickListener;
    private OnTradeClickListener tradeClickListener;

    public MerchantTerminalInfoPagerAdapter(Context context, List<MerchantTerminalApplyInfoItem> terminals) {
        this.context = context;
        this.terminals = terminals;
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return terminals == null ? 0 : terminals.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, final int position) {
        // position is final so that the click handlers below can capture it; each page reports the
        // index it was built for, not the current page.
        final MerchantTerminalApplyInfoItem terminal = terminals.get(position);
        View view = inflater.inflate(R.layout.view_pager_item_merchant_terminal_info, container, false);
        TextView nameText = view.findViewById(R.id.txt_terminal_name);
        TextView statusText = view.findViewById(R.id.txt_status);
        TextView terminalNoText = view.findViewById(R.id.txt_terminal_no);
        TextView saveMoneyText = view.findViewById(R.id.txt_save_money);
        TextView tradeMoneyText = view.findViewById(R.id.txt_trade_money);
        TextView tradeMoneyMonthText = view.findViewById(R.id.txt_trade_money_month);
        TextView commissionMoneyMonthText = view.findViewById(R.id.txt_commission_money_month);
        ImageView tradeArrowIcon = view.findViewById(R.id.img_trade_arrow);
        ImageView statusArrowIcon = view.findViewById(R.id.img_status_arrow);
        LinearLayout terminalInfoLayout = view.findViewById(R.id.lLayout_terminal_info);
        LinearLayout tradeLayout = view.findViewById(R.id.lLayout_trade);

        nameText.setText(String.valueOf("我的" + terminal.getBizName()));
        // State 0 hides the trade arrow, and states 1 and 2 show it. State 2 also picks its label
        // from getActivityState, where only 1 counts as activated. Any other state hides the arrow
        // and clears the label, so a page never keeps stale text.
        switch (terminal.getState()){
            case 0://未划拨
                tradeArrowIcon.setVisibility(View.GONE);
                statusText.setText("未划拨");
                break;
            case 1://未发货
                tradeArrowIcon.setVisibility(View.VISIBLE);
                statusText.setText("未发货");
                break;
            case 2://已发货
                tradeArrowIcon.setVisibility(View.VISIBLE);
                if (terminal.getActivityState() == 1){//已激活
                    statusText.setText("已激活");
                } else {
                    statusText.setText("未激活");
                }
                break;
            default:
                tradeArrowIcon.setVisibility(View.GONE);
                statusText.setText("");
                break;
        }
        // This check runs after the state switch, so for the "npay" business type it replaces the
        // label chosen there with an empty one, hides the status arrow and disables the info
        // block. Every other type re-enables the block and shows the arrow.
        if (TextUtils.equals("npay",terminal.getBizType())){
            statusArrowIcon.setVisibility(View.GONE);
            terminalInfoLayout.setEnabled(false);
            statusText.setText("");
        }else {
            statusArrowIcon.setVisibility(View.VISIBLE);
            terminalInfoLayout.setEnabled(true);
        }
        terminalNoText.setText(terminal.getTerminalNo());
        saveMoneyText.setText(NumberUtils.format(terminal.getTotalCommission(),2));
        tradeMoneyText.setText(NumberUtils.format(terminal.getTotalTransaction(),2));
        tradeMoneyMonthText.setText(NumberUtils.format(terminal.getMonthTransaction(),2));
        commissionMoneyMonthText.setText(NumberUtils.format(terminal.getMonthCommission(),2));
        terminalInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoClickListener != null) {
                    infoClickListener.onInfoClick(position);
                }
            }
        });
        tradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tradeClickListener != null) {
                    tradeClickListener.onTradeClick(position);
                }
            }
        });
        // The page attaches itself to the container before returning, as PagerAdapter requires of
        // instantiateItem. The same view is returned as the key that isViewFromObject matches.
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // object is the view returned by instantiateItem, so the cast holds.
        container.removeView((View) object);
    }

    /**
     * Receives the position of the page whose info block was tapped.
     */
    public interface OnInfoClickListener{
        void onInfoClick(int position);
    }

    public void setOnInfoClickListener(OnInfoClickListener listener){
        this.infoClickListener = listener;
    }

    /**
     * Receives the position of the page whose trade block was tapped.
     */
    public interface OnTradeClickListener{
        void onTradeClick(int position);
    }

    public void setOnTradeClickListener(OnTradeClickListener listener){
        this.tradeClickListener = listener;
    }
}
