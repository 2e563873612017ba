/*
 * Lets a promoter choose how many units of a terminal product to claim before paying. initData
 * reads the TerminalProduct from the intent, fills the views and sets buyLimit. The plus and minus
 * buttons move buyNum within 0..buyLimit and refresh the submit button's look, and submit opens
 * TerminalApplyBuyActivity with the product and count. A RESULT_OK coming back under request code
 * 301 is passed on to this screen's caller and the screen closes.
 */
package com.renvovik.hui313.view.home.promoter;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.TerminalProduct;
import com.renvovik.hui313.utils.NumberUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 终端申领Activity
 */
public class TerminalApplyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * 终端申领商品
     */
    private TerminalProduct terminalProduct;

    /**
     * 购买数量和购买限制
     */
    private int buyNum = 0;
    /**
     * buyLimit stays 0 until initData sets it, and 0 blocks both the plus button and submitting.
     */
    private int buyLimit = 0;

    /**
     * 各组件
     */
    private ImageView terminalImage;
    private TextView terminalNameText;
    private TextView terminalDescText;
    private TextView terminalPriceText;
    private TextView limitText;
    private TextView numText;
    private TextView minusButton;
    private TextView plusButton;
    private TextView submitButton;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_apply;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);

        // 初始化各组件
        submitButton = findViewById(R.id.txt_submit);
        terminalImage = findViewById(R.id.img_terminal_pic);
        terminalNameText = findViewById(R.id.txt_terminal_name);
        terminalDescText = findViewById(R.id.txt_terminal_desc);
        terminalPriceText = findViewById(R.id.txt_terminal_price);
        limitText = findViewById(R.id.txt_limit);
        numText = findViewById(R.id.txt_num);
        minusButton = findViewById(R.id.txt_minus);
        plusButton = findViewById(R.id.txt_plus);
    }

    @Override
    protected void initListeners() {
        submitButton.setOnClickListener(this);
        minusButton.setOnClickListener(this);
        plusButton.setOnClickListener(this);
    }

    /**
     * The "terminalProduct" extra has to be present, because it is dereferenced right away for the
     * title, texts, image and limit.
     */
    @Override
    protected void initData() {
        // 终端申领商品
        terminalProduct = (TerminalProduct) getIntent().getSerializableExtra("terminalProduct");

        // 标题
        setTitleBar("推广员" + terminalProduct.getBizName() + "申领", true);

        // 设置各组件的值
        terminalNameText.setText(terminalProduct.getBizName());
        terminalDescText.setText(terminalProduct.getBizDetail());
        // RoundedCorners takes its radius in pixels, so the corners are rounded by 5 px regardless
        // of screen density. The price below is shown with two decimals after a ¥ sign.
        GlideImageLoader.with(this).load(terminalProduct.getImgs()).transform(new RoundedCorners(5)).into(terminalImage);

        // 保证价钱留2位小数
        terminalPriceText.setText("¥" + NumberUtils.format(Double.valueOf(terminalProduct.getSpreaderDeposit()), 2));

        // 终端申领限购（0：不限购）
        if (terminalProduct.getRestrictCount() == 0) {
            // 不限购，限购数默认无穷大 Integer.MAX_VALUE
            buyLimit = Integer.MAX_VALUE;
            // A restrict count of 0 means unlimited, so Integer.MAX_VALUE serves as a cap the plus
            // button never reaches in practice.
            limitText.setText("不限购");
        } else {
            // 限购，限购数默认申领数
            buyLimit = terminalProduct.getApplyCount();
            // With a restriction the cap is the product's apply count, not its restrict count. An
            // apply count of 0 gives buyLimit 0, which keeps submit looking disabled and makes a
            // submit tap show the not-purchasable toast.
            limitText.setText(String.valueOf(buyLimit + "台"));
        }

        // 确认按钮状态
        updateSubmitButton();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_minus:
                // 点击减号
                if (buyNum > 0) {
                    buyNum--;
                    numText.setText(String.valueOf(buyNum));
                    updateSubmitButton();
                }
                break;

            // The count rises only while below the cap: with buyLimit 2, taps move 0 to 1 to 2,
            // and a third tap changes nothing.
            case R.id.txt_plus:
                // 点击加号
                if (buyNum < buyLimit) {
                    buyNum++;
                    numText.setText(String.valueOf(buyNum));
                    updateSubmitButton();
                }
                break;

            case R.id.txt_submit:
                // 点击确认
                goToBuy();
                break;

            default:
                break;
        }
    }

    /**
     * 确认按钮状态
     */
    private void updateSubmitButton() {
        // 确认按钮的背景资源
        if (buyLimit > 0 && buyNum > 0) {
            // Only the background changes; the button stays clickable, and goToBuy repeats the
            // same checks.
            submitButton.setBackgroundResource(R.drawable.shape_gradient_rect_terminal_apply_btn);
        } else {
            submitButton.setBackgroundResource(R.drawable.shape_gradient_rect_terminal_apply_btn_disable);
        }
    }

    /**
     * 终端申领支付
     */
    private void goToBuy() {
        if (buyLimit <= 0) {
            ToastUtils.show(this, "不可购买");
            return;
        }

        // A zero count returns silently, unlike the limit check above, which shows a toast.
        if (buyNum <= 0) {
            return;
        }

        // 去终端申领支付Activity
        Intent intent = new Intent(this, TerminalApplyBuyActivity.class);
        intent.putExtra("terminalProduct", terminalProduct);
        intent.putExtra("buyNum", buyNum);
        startActivityForResult(intent, 301);
    }

    /**
     * 申领成功
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK for request 301 propagates to the caller and closes this screen; other
        // results leave the chosen count in place.
        super.onActivityResult(requestCode, resultCode, data);

        // 申请终端成功
        if (requestCode == 301 && resultCode == RESULT_OK) {
            // 结果码ok返回
            setResult(RESULT_OK);
            finish();
        }
    }

}
