/*
 * Collects a phone number, real name and ID card number, then submits an application for the
 * KadaiProduct passed in the intent. Each input has a clear button that is visible only while that
 * field has text. submitApply validates the fields and posts them with the product id and the
 * session user's account number. On success, a dialog that cannot be cancelled leads to a web page
 * for the product's URL built with the session token, and then the activity finishes.
 */
package com.renvovik.hui313.view.home.kadai;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.KadaiProduct;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.PhoneUtils2;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.HashMap;
import java.util.Map;

public class KadaiProductApplyActivity extends BaseActivity implements View.OnClickListener {

	private TextView applyButton;
	private EditText phoneEdit, nameEdit, idCardEdit;
	private LinearLayout clearPhoneLayout, clearNameLayout, clearIdCardLayout;

	/**
	 * Read from the "kadaiProduct" extra in initData. submitApply and the success dialog both
	 * dereference it, so the launching intent has to supply it.
	 */
	private KadaiProduct product;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_kadai_product_apply;
	}

	@Override
	protected void initView() {
		setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
		setTitleBar("自用申请", true);

		applyButton = findViewById(R.id.txt_apply);
		phoneEdit = findViewById(R.id.edit_phone);
		nameEdit = findViewById(R.id.edit_name);
		idCardEdit = findViewById(R.id.edit_id_card);
		clearPhoneLayout = findViewById(R.id.lLayout_clear_phone);
		clearNameLayout = findViewById(R.id.lLayout_clear_name);
		clearIdCardLayout = findViewById(R.id.lLayout_clear_id_card);
	}

	@Override
	protected void initListeners() {
		applyButton.setOnClickListener(this);
		clearPhoneLayout.setOnClickListener(this);
		clearNameLayout.setOnClickListener(this);
		clearIdCardLayout.setOnClickListener(this);
		phoneEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// The clear button shows only while the field is non-empty. Clearing the text from
				// onClick fires this watcher again, which hides the button.
				if (editable.length() > 0) {
					clearPhoneLayout.setVisibility(View.VISIBLE);
				} else {
					clearPhoneLayout.setVisibility(View.GONE);
				}
			}
		});
		nameEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same show/hide rule as the phone field, applied to the name field's clear
				// button.
				if (editable.length() > 0) {
					clearNameLayout.setVisibility(View.VISIBLE);
				} else {
					clearNameLayout.setVisibility(View.GONE);
				}
			}
		});
		idCardEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Same show/hide rule, applied to the ID card field's clear button.
				if (editable.length() > 0) {
					clearIdCardLayout.setVisibility(View.VISIBLE);
				} else {
					clearIdCardLayout.setVisibility(View.GONE);
				}
			}
		});
	}

	@Override
	protected void initData() {
		product = (KadaiProduct) getIntent().getSerializableExtra("kadaiProduct");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.txt_apply:
				submitApply();
				break;
			case R.id.lLayout_clear_phone:
				phoneEdit.setText("");
				break;
			case R.id.lLayout_clear_name:
				nameEdit.setText("");
				break;
			case R.id.lLayout_clear_id_card:
				idCardEdit.setText("");
				break;
		}
	}

	/**
	 * 提交申请
	 */
	private void submitApply() {
		// Inputs are trimmed, so an entry made only of spaces counts as empty.
		final String phone = phoneEdit.getText().toString().trim();
		String name = nameEdit.getText().toString().trim();
		String idCard = idCardEdit.getText().toString().trim();
		// Checks run in the order phone, name, ID card. Only the first invalid field is reported,
		// and nothing is sent until all three pass.
		if (StringUtils.isEmpty(phone) || !StringUtils.isPhoneNumber(phone)) {
			ToastUtils.show(this, "请输入正确的手机号");
			return;
		}
		if (StringUtils.isEmpty(name)) {
			ToastUtils.show(this, "请输入真实姓名");
			return;
		}
		if (StringUtils.isEmpty(idCard) || !StringUtils.isIdCard(idCard)) {
			ToastUtils.show(this, "请输入正确的身份证号");
			return;
		}

		//调用接口要用到的
		Map<String, String> params = new HashMap<>();
		// The request carries the applicant's details, the product id and the logged-in user's
		// account number.
		params.put("realName", name);
		params.put("userPhone", phone);
		params.put("idcard", idCard);
		params.put("productId", product.getId());
		params.put("accountNo", UserSession.getUser(this).getAccountNo());

		HttpUtils.post(this, "申请产品", "https://app.example/merchant/h5/public/loan/apply", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				// A progress dialog covers the request, and both onSuccess and onError dismiss it.
				showProgressDialog();
			}

			@Override
			public void onSuccess(Response<String> response) {
				dismissProgressDialog();
				String result = response.body();
				LogUtils.debug("申请产品返回结果：" + result);

				ResultInfo resultInfo = HttpUtils.parseResult(KadaiProductApplyActivity.this, result, false);
				if (!resultInfo.isOK()) {
					// Shows the server's error text, or the fixed message 暂时无法申请 when the server
					// gives none.
					ToastUtils.show(KadaiProductApplyActivity.this, StringUtils.isEmpty(resultInfo.getErrorMsg()) ? "暂时无法申请" : resultInfo.getErrorMsg());
					return;
				}

				// The dialog cannot be cancelled, so the only way out is 确定. That button opens the
				// product page and closes this screen, which stops the form being submitted again.
				new AlertDialogBuilder(KadaiProductApplyActivity.this).setMessage("申请成功", true).setPositiveButton("确定", new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						Bundle bundle = new Bundle();
						bundle.putString("title", "详情");
						// The product URL is passed through UserSession.buildUrlWithToken so the
						// web page opens with the current session token.
						bundle.putString("url", UserSession.buildUrlWithToken(KadaiProductApplyActivity.this, product.getUrl()));
						PhoneUtils2.startWebActivity(KadaiProductApplyActivity.this, bundle);
						finish();
					}
				}).setCancelable(false).show();
			}

			@Override
			public void onError(Response<String> response) {
				// On a network failure only the progress dialog is closed. The fields keep their
				// values, so the user can press apply again.
				dismissProgressDialog();
			}
		});
	}

}
