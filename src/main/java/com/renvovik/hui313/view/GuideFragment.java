/*
 * Shows one page of a numbered guide. newInstance stores the page index in the arguments bundle,
 * onCreate reads it back, and initData uses it to pick that page's two images and texts. Only page
 * 3 shows the open button, and a click on it reports the page index to the OpenListener registered
 * through setOnOpenListener.
 */
package com.renvovik.hui313.view;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.renvovik.hui313.R;
import com.renvovik.hui313.view.base.BaseFragment;

public class GuideFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Page number read from the arguments. Pages 1 to 3 get content; any other value leaves the
     * images and texts as the layout defines them.
     */
    private int pageIndex;

    private ImageView pcImage, inImage;
    private TextView titleView, descView;
    private TextView openButton;

    private OpenListener openListener;

    /**
     * Callback for the open button, called with the page index. Only page 3 enables the button, so
     * only that page can trigger it.
     */
    interface OpenListener {
        void onOpen(int index);
    }

    /**
     * The index travels in the arguments bundle under the key "index", so it survives the fragment
     * being re-created. onCreate reads the same key back.
     */
    public static GuideFragment newInstance(int index) {
        Bundle args = new Bundle();
        args.putInt("index", index);
        GuideFragment fragment = new GuideFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pageIndex = getArguments().getInt("index");
    }

    @Override protected int getLayoutId() {
        return R.layout.fragment_guide;
    }

    @Override protected void initViews(View view) {
        pcImage = view.findViewById(R.id.img_pc);
        inImage = view.findViewById(R.id.img_in);
        titleView = view.findViewById(R.id.txt_title);
        descView = view.findViewById(R.id.txt_desc);
        openButton = view.findViewById(R.id.txt_open);
    }

    @Override protected void initListeners() {
        openButton.setOnClickListener(this);
    }

    /**
     * Uses the views looked up in initViews, so that method must have run first. INVISIBLE keeps
     * the button's space in the layout, and disabling it also blocks clicks on pages other than 3.
     */
    @Override protected void initData() {
        if (pageIndex == 3) {
            openButton.setVisibility(View.VISIBLE);
            openButton.setEnabled(true);
        } else {
            openButton.setVisibility(View.INVISIBLE);
            openButton.setEnabled(false);
        }
        switch (pageIndex) {
            case 1:
                pcImage.setBackgroundResource(R.drawable.guide_pc_1);
                inImage.setBackgroundResource(R.drawable.guide_in_1);
                titleView.setText("0元入驻");
                descView.setText("商户免费使用");
                break;
            case 2:
                pcImage.setBackgroundResource(R.drawable.guide_pc_2);
                inImage.setBackgroundResource(R.drawable.guide_in_2);
                titleView.setText("超低费率");
                descView.setText("秒变省钱专家");
                break;
            case 3:
                pcImage.setBackgroundResource(R.drawable.guide_pc_3);
                inImage.setBackgroundResource(R.drawable.guide_in_3);
                titleView.setText("多重收益");
                descView.setText("轻松走向巅峰");
                break;
            default:
                break;
        }
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.txt_open:

                // The listener is optional; if none has been set, the click is ignored.
                if (openListener != null) {
                    openListener.onOpen(pageIndex);
                }
                break;
            default:
                break;
        }
    }

    public void setOnOpenListener(OpenListener openListener) {
        this.openListener = openListener;
    }

}
