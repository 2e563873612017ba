/*
 * Runs a full-screen guide made of images that the user taps through, where two text views act as
 * hit areas laid over each image. guideState names the image on screen. initData picks the start
 * image from the isShowPromoter extra. Each tap calls prevGuide or nextGuide to swap the image and
 * state, then measureLayout to move the hit areas. measureLayout sizes the content box once, from
 * the root view's size after its first layout, to the image's fixed height-to-width ratio, and
 * applyMargins then places both areas as fractions of that box.
 */
package com.renvovik.hui313.view.home;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovik.hui313.R;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.view.base.BaseActivity;

/**
 * 描述：新手引导页面
 */
public class NoviceGuideActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * The default guide uses states 0, 10-12 and 20-22, and the promoter guide uses 30-33.
	 * prevGuide, nextGuide and applyMargins all switch on this same set of eleven values.
	 */
	private int guideState = 0;//当前第几个图片
	/**
	 * Both sizes stay 0 until the first layout pass has been measured. After that they are reused
	 * for every later state and are not recomputed.
	 */
	private int imageWidth = 0;//图片宽度
	private int imageHeight = 0;//图片高度
	
	private ImageView guideImage;
	private TextView clickOneText;
	private TextView clickTwoText;
	private TextView closeText;
	private RelativeLayout contentLayout;//中心内容布局
	private RelativeLayout rootLayout;//根布局
	
	@Override
	protected int getLayoutId()
	{
		return R.layout.activity_novice_guide;
	}
	
	@Override
	protected void initBeforeContent()
	{
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
	
	@Override
	protected void initView()
	{
		guideImage = this.findViewById(R.id.img_guide);
		clickOneText = this.findViewById(R.id.txt_click_1);
		clickTwoText = this.findViewById(R.id.txt_click_2);
		closeText = this.findViewById(R.id.txt_close);
		contentLayout = this.findViewById(R.id.rLayout_content);
		rootLayout = findViewById(R.id.rLayout_root);
	}
	
	@Override
	protected void initListeners()
	{
		closeText.setOnClickListener(this);
		clickOneText.setOnClickListener(this);
		clickTwoText.setOnClickListener(this);
	}
	
	@Override
	protected void initData()
	{
		// The promoter guide starts at state 30 and the default guide at 0. measureLayout must
		// follow so the hit areas match the chosen image.
		boolean isShowPromoter = getIntent().getBooleanExtra("isShowPromoter", false);
		if(isShowPromoter)
		{//展示推广员中心
			guideImage.setImageResource(R.drawable.ngu_30);
			guideState = 30;
		}
		else
		{//展示默认第一张
			guideImage.setImageResource(R.drawable.ngu_00);
			guideState = 0;
		}
		
		measureLayout();
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
			// The state changes before measureLayout runs, so applyMargins reads the new state
			// when it places the areas.
			case R.id.txt_click_1://点击布局
				prevGuide();
				measureLayout();
				break;
			
			case R.id.txt_click_2://点击布局
				nextGuide();
				measureLayout();
				break;
			
			case R.id.txt_close://关闭按钮
				finish();
				// Passing 0, 0 removes the closing animation.
				this.overridePendingTransition(0, 0);// 无切换动画
				break;
		}
	}
	
	/**
	 * Back is consumed, so the close text is the only way to leave.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//屏蔽返回按键
		//直接return true,不走自己的方法，也不走系统的方法
		if (keyCode == KeyEvent.KEYCODE_BACK)
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
	private void measureLayout()
	{
		//初始化布局
		if(imageWidth <= 0 || imageHeight <= 0)
		{
			rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				@Override
				public void onGlobalLayout()
				{
					int width = rootLayout.getWidth();
					int height = rootLayout.getHeight();
					// The listener is removed on its first callback, so the sizing runs once.
					rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					
					LogUtils.debug("根布局宽高：" + width + "x" + height);
					
					float heightWidthScale = 1.7786666F;//图片的高宽比
					float realHeightWidthScale = height * 1.0f / width;//真实的屏幕高宽比
					
					// Example with a 1080x1920 root: the real ratio 1.7778 is below 1.7786666, so
					// height decides, giving imageHeight 1920 and imageWidth (int)(1920 /
					// 1.7786666) = 1079. A 1080x2340 root gives 2.1667, so width decides, giving
					// imageWidth 1080 and imageHeight (int)(1080 * 1.7786666) = 1920.
					if(realHeightWidthScale >= heightWidthScale)
					{//以实际宽度为准
						imageWidth = width;
						imageHeight = (int)(imageWidth * heightWidthScale);
					}
					else
					{//以实际高度为准
						imageHeight = height;
						imageWidth = (int)(imageHeight / heightWidthScale);
					}
					
					LogUtils.debug("图片宽高：" + imageWidth + "x" + imageHeight);
					
					RelativeLayout.LayoutParams contentLayoutParams = (RelativeLayout.LayoutParams)contentLayout.getLayoutParams();
					contentLayoutParams.width = imageWidth;
					contentLayoutParams.height = imageHeight;
					contentLayout.setLayoutParams(contentLayoutParams);
					
					RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams)closeText.getLayoutParams();
					// The close target is a square whose side is a fifth of the image width, e.g.
					// 215 for an image 1079 wide.
					closeParams.width = (int)(imageWidth * 0.2);
					closeParams.height = (int)(imageWidth * 0.2);
					closeText.setLayoutParams(closeParams);
					
					// The hit areas are placed only after the box is sized, since their positions
					// are fractions of imageWidth and imageHeight.
					applyMargins();
				}
			});
		}
		else
		{
			applyMargins();
		}
	}
	
	private void applyMargins()
	{
		// In every state, both hit areas are 7.5% of the image height tall; for example, an image
		// 1920 tall gives 144.
		RelativeLayout.LayoutParams clickOneParams = (RelativeLayout.LayoutParams)clickOneText.getLayoutParams();
		clickOneParams.height = (int)(imageHeight * 0.075);
		
		RelativeLayout.LayoutParams clickTwoParams = (RelativeLayout.LayoutParams)clickTwoText.getLayoutParams();
		clickTwoParams.height = (int)(imageHeight * 0.075);
		
		// Full-width states (0, 30, 33, 12, 22) stretch an area across the box. The other states
		// use two areas 32% of the width wide, starting at 15% and 53.5%, which leaves a 6.5% gap.
		// Example for state 0 with an image 1920 high: the tops are (int)(0.411*1920) = 789 and
		// (int)(0.513*1920) = 984.
		switch(guideState)
		{
			case 0://第一张图，默认方式
				clickOneParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickOneParams.leftMargin = 0;
				clickOneParams.topMargin = (int)(imageHeight * 0.411);
				
				clickTwoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickTwoParams.leftMargin = 0;
				clickTwoParams.topMargin = (int)(imageHeight * 0.513);
				break;
			
			case 10:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.675);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.675);
				break;
			
			case 20:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.675);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.675);
				break;
			
			case 30:
				clickOneParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickOneParams.leftMargin = 0;
				clickOneParams.topMargin = (int)(imageHeight * 0.354);
				
				clickTwoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickTwoParams.leftMargin = 0;
				clickTwoParams.topMargin = (int)(imageHeight * 0.568);
				break;
			
			case 31:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.29);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.29);
				break;
			
			case 32:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.305);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.305);
				break;
			
			case 33:
				clickOneParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickOneParams.leftMargin = 0;
				clickOneParams.topMargin = (int)(imageHeight * 0.341);
				
				clickTwoParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickTwoParams.leftMargin = 0;
				clickTwoParams.topMargin = (int)(imageHeight * 0.545);
				break;
			
			case 11:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.824);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.824);
				break;
			
			case 21:
				clickOneParams.width = (int)(imageWidth * 0.32);
				clickOneParams.leftMargin = (int)(imageWidth * 0.15);
				clickOneParams.topMargin = (int)(imageHeight * 0.839);
				
				clickTwoParams.width = (int)(imageWidth * 0.32);
				clickTwoParams.leftMargin = (int)(imageWidth * 0.535);
				clickTwoParams.topMargin = (int)(imageHeight * 0.839);
				break;
			
			// States 12 and 22 set only the first area. The second keeps the width and margins
			// from the previous state, and only its height is refreshed.
			case 12:
				clickOneParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickOneParams.leftMargin = 0;
				clickOneParams.topMargin = (int)(imageHeight * 0.512);
				break;
			
			case 22:
				clickOneParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				clickOneParams.leftMargin = 0;
				clickOneParams.topMargin = (int)(imageHeight * 0.778);
				break;
		}
		
		clickOneText.setLayoutParams(clickOneParams);
		clickTwoText.setLayoutParams(clickTwoParams);
	}
	
	/**
	 * 第一个点击区域对应的跳转
	 */
	private void prevGuide()
	{
		// From state 0 the first area opens 10. States 10, 20, 12 and 22 return to 0, 11 goes back
		// to 10 and 21 back to 20. State 30 opens 31, and 31, 32 and 33 all return to 30.
		switch(guideState)
		{
			case 0://第一张图，默认方式
				guideImage.setImageResource(R.drawable.ngu_10);
				guideState = 10;
				break;
			
			case 10:
				guideImage.setImageResource(R.drawable.ngu_00);
				guideState = 0;
				break;
			
			case 20:
				guideImage.setImageResource(R.drawable.ngu_00);
				guideState = 0;
				break;
			
			case 30:
				guideImage.setImageResource(R.drawable.ngu_31);
				guideState = 31;
				break;
			
			case 31:
				guideImage.setImageResource(R.drawable.ngu_30);
				guideState = 30;
				break;
			
			case 32:
				guideImage.setImageResource(R.drawable.ngu_30);
				guideState = 30;
				break;
			
			case 33:
				guideImage.setImageResource(R.drawable.ngu_30);
				guideState = 30;
				break;
			
			case 11:
				guideImage.setImageResource(R.drawable.ngu_10);
				guideState = 10;
				break;
			
			case 21:
				guideImage.setImageResource(R.drawable.ngu_20);
				guideState = 20;
				break;
			
			case 12:
				guideImage.setImageResource(R.drawable.ngu_00);
				guideState = 0;
				break;
			
			case 22:
				guideImage.setImageResource(R.drawable.ngu_00);
				guideState = 0;
				break;
		}
	}
	
	/**
	 * 第二个点击区域对应的跳转
	 */
	private void nextGuide()
	{
		// The second area moves forward: 0 to 20, 10 to 11 to 12, 20 to 21 to 22, 30 to 32, and
		// both 31 and 32 to 33. States 12, 22 and 33 leave the state unchanged, though
		// measureLayout still runs afterwards.
		switch(guideState)
		{
			case 0://第一张图，默认方式
				guideImage.setImageResource(R.drawable.ngu_20);
				guideState = 20;
				break;
			
			case 10:
				guideImage.setImageResource(R.drawable.ngu_11);
				guideState = 11;
				break;
			
			case 20:
				guideImage.setImageResource(R.drawable.ngu_21);
				guideState = 21;
				break;
			
			case 30:
				guideImage.setImageResource(R.drawable.ngu_32);
				guideState = 32;
				break;
			
			case 31:
				guideImage.setImageResource(R.drawable.ngu_33);
				guideState = 33;
				break;
			
			case 32:
				guideImage.setImageResource(R.drawable.ngu_33);
				guideState = 33;
				break;
			
			case 33:
				break;
			
			case 11:
				guideImage.setImageResource(R.drawable.ngu_12);
				guideState = 12;
				break;
			
			case 21:
				guideImage.setImageResource(R.drawable.ngu_22);
				guideState = 22;
				break;
			
			case 12:
				break;
			
			case 22:
				break;
		}
	}
}
