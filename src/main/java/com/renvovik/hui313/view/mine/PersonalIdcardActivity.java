/*
 * Shows the user's ID-card number and ID-card photos, and lets the number be edited only when the
 * user has no bank cards. Loading starts with a bank-card list request, whose reply enables or
 * disables the number row. That reply then chains into a user-info request, which fills in the
 * masked number and the two photos. Tapping an enabled row opens PersonalInfoModActivity as the
 * ID-number editor. A successful edit sets idcardModified, which makes both the back button and
 * the Back key finish with RESULT_OK so the caller can refresh.
 */
package com.renvovik.hui313.view.mine;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.idcard.IdcardUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.PhoneUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心-身份证号
 */
public class PersonalIdcardActivity extends BaseActivity implements View.OnClickListener{

	private LinearLayout backLayout;					 // 返回布局
	private RelativeLayout idcardLayout;				 // 身份证号布局
	private TextView idcardNoText;					 // 身份证号文本框
	private ImageView arrowImage;						 // 箭头图标
	private LinearLayout idcardPicLayout;				 // 身份证图片布局
	private ImageView portraitImage;					 // 身份证背面图片
	private ImageView emblemImage;					 // 身份证正面图片
	private LinearLayout loadingLayout;								 // 数据加载提示布局

	/**
	 * Set only when the edit screen returns RESULT_OK, and read only in finishWithResult to decide
	 * whether the caller is told to refresh.
	 */
	private boolean idcardModified = false;		// 身份证号已修改

	@Override
	protected int getLayoutId() {
		return R.layout.activity_personal_idcard;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
				ContextCompat.getColor(this, R.color.white), true);

		setTitleBar("身份证号", true);

		backLayout = (LinearLayout) findViewById(R.id.lLayout_back);
		idcardNoText = (TextView) findViewById(R.id.txt_idcard_no);
		portraitImage = (ImageView) findViewById(R.id.img_idcard_portrait);
		emblemImage = (ImageView) findViewById(R.id.img_idcard_emblem);
		loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);

		idcardLayout = (RelativeLayout) findViewById(R.id.rLayout_idcard);
		// The row starts read-only with its arrow hidden, and the photo block starts hidden, so
		// nothing looks editable or shows empty images before the bank-card and user-info replies
		// arrive.
		idcardLayout.setEnabled(false);
		arrowImage = (ImageView) findViewById(R.id.img_arro_id_card);
		arrowImage.setVisibility(View.GONE);
		idcardPicLayout = (LinearLayout) findViewById(R.id.lLayout_idcard_pic);
		idcardPicLayout.setVisibility(View.GONE);
	}

	@Override
	protected void initListeners() {
		backLayout.setOnClickListener(this);
		idcardLayout.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		// Starts the request chain: bank cards first, then loadUserExt from inside the bank-card
		// success callback.
		loadBankCards();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
			case R.id.lLayout_back:
				finishWithResult();
				break;

			case R.id.rLayout_idcard:
				intent = new Intent(this, PersonalInfoModActivity.class);
				// modType 2 makes the edit screen show the ID-number tip and send the value as the
				// idcardNo field.
				intent.putExtra("modType", 2);
				// Passes the text as displayed; once user info has loaded, this is the masked form
				// built in loadUserExt, not the raw number.
				intent.putExtra("msg", idcardNoText.getText().toString());
				// The same 301 is matched in onActivityResult, so the two values must stay equal.
				startActivityForResult(intent, 301);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 301:
				if (resultCode == RESULT_OK) {
					// Recorded before reloading so that leaving the screen reports the change even
					// if the reload fails.
					idcardModified = true;
					loadUserExt();
				}

				break;

			default:
				break;
		}
	}

	// 请求加载银行卡列表
	private void loadBankCards() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("pageNum", "1");
		params.put("pageSize", "10");

		HttpUtils.get(this, "银行卡列表", "https://app.service.example/merchant/app/personal/card/list", params,
				new StringCallback() {

					@Override
					public void onStart(Request<String, ? extends Request> request) {
						// The loading layout stays visible until loadUserExt succeeds or the
						// bank-card request reports an error.
						loadingLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onError(Response<String> response) {
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(Response<String> response) {
						String result_bank_cards = response.body();
						LogUtils.debug("银行卡列表返回结果：" + result_bank_cards);

						ResultInfo resultInfo = HttpUtils.parseResult(PersonalIdcardActivity.this, result_bank_cards, false);
						// On a failed or unparsable reply this returns without calling
						// loadUserExt, so the number and photos are not filled in.
						if (!resultInfo.isOK()) {
							return;
						}

						JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
						if (data == null) {
							return;
						}

						List<BankCard> bankCards = JsonUtils.toList(data.optString("list"), BankCard[].class);
						// Example: an empty or missing card list makes the row tappable with its
						// arrow shown; a list with even one card keeps it disabled. Both branches
						// then load user info.
						if (StringUtils.isEmpty(bankCards)) {
							idcardLayout.setEnabled(true);
							arrowImage.setVisibility(View.VISIBLE);

							loadUserExt();
						} else {
							idcardLayout.setEnabled(false);
							arrowImage.setVisibility(View.GONE);

							loadUserExt();
						}
					}
				});
	}

	// 加载用户扩展信息
	private void loadUserExt() {
		HttpUtils.get(this, "用户扩展信息", "https://app.service.example/merchant/app/personal/pinfo/get", null,
				new StringCallback() {
					@Override
					public void onSuccess(Response<String> response) {
						String result_user_ext = response.body();
						LogUtils.info("用户扩展信息返回结果：" + result_user_ext);

						ResultInfo resultInfo = HttpUtils.parseResult(PersonalIdcardActivity.this, result_user_ext, false);
						if (!resultInfo.isOK()) {
							return;
						}

						UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
						if (userExt == null) {
							return;
						}

						// Hidden only after a UserExt has been parsed; the early returns above
						// leave it as it was.
						loadingLayout.setVisibility(View.GONE);
						if (!StringUtils.isEmpty(userExt.getIdcardNo())) {
							// The number is masked by IdcardUtils.maskIdcard first, and that
							// result is passed through PhoneUtils.maskPhone before display. An
							// empty number leaves the previous text unchanged.
							idcardNoText.setText(PhoneUtils.maskPhone(IdcardUtils.maskIdcard(userExt.getIdcardNo())));
						}

						// Both image URLs must be present; if either is empty, the whole photo
						// block is hidden rather than showing one image.
						if (StringUtils.isEmpty(userExt.getIdcardImgBack()) ||
								StringUtils.isEmpty(userExt.getIdcardImgFront())) {
							idcardPicLayout.setVisibility(View.GONE);
						} else {
							idcardPicLayout.setVisibility(View.VISIBLE);
							// The back-side URL goes into portraitImage and the front-side URL
							// into emblemImage.
							GlideImageLoader.with(PersonalIdcardActivity.this).load(userExt.getIdcardImgBack()).into(portraitImage);
							GlideImageLoader.with(PersonalIdcardActivity.this).load(userExt.getIdcardImgFront()).into(emblemImage);
						}
					}
				});
	}

	// 返回时，如果身份证号有修改，setResult(RESULT_OK)
	private void finishWithResult() {
		// Without a successful edit, no result is set, so the caller's 302 branch, which checks
		// for RESULT_OK, does not reload.
		if (idcardModified) {
			setResult(RESULT_OK);
		}

		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			// The hardware Back key goes through the same path, so the result is kept. Other keys go
			// to the default handling.
			case KeyEvent.KEYCODE_BACK:
				finishWithResult();
				break;

			default:
				return super.onKeyDown(keyCode, event);
		}

		// Returning true marks Back as handled here, so the default Back handling does not finish
		// the activity a second time.
		return true;
	}
}
