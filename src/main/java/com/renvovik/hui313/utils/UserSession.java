/*
 * Keeps the app's login session as a token and a JSON-serialized User in SpUtils preferences, and
 * most queries rebuild the User from that JSON on every call rather than caching it. Password and
 * WeChat-code logins post to the server, store the returned user, token and phone, then finish the
 * calling activity after a one-second delay. Logout asks the server to end the session but clears
 * local state whether that request succeeds or fails, unbinding push aliases first because they
 * are keyed on the stored phone. The remaining helpers issue HttpUtils requests whose callbacks
 * show and dismiss a caller-supplied loading dialog, check the ResultInfo and then open an
 * activity or web page, often with the token appended to the URL.
 */
package com.renvovik.hui313.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jpush.JPushOperatorHandler;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.Advert;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ConfigForce;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.Rushvert;
import com.renvovik.hui313.entity.User;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.codec.IdCardEncoder;
import com.renvovik.hui313.utils.encrypt.PasswordEncoder;
import com.renvovik.hui313.utils.weixin.WxConfig;
import com.renvovik.hui313.view.MainTabActivity;
import com.renvovik.hui313.view.BindWeixinActivity;
import com.renvovik.hui313.view.home.point.PointActivity;
import com.renvovik.hui313.view.home.promoter.PromoterApplyDescActivity;
import com.renvovik.hui313.view.login.RelatePhoneActivity;
import com.renvovik.hui313.view.mine.bankcard.BindCardActivity;
import com.renvovik.hui313.view.mine.setting.ModTradePswActivity;
import com.renvovik.hui313.view.profit.ProfitNewWebActivity;
import com.renvovik.hui313.view.profit.ProfitWebActivity;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.request.base.Request;
import com.lzy.okgo.model.Response;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserSession {

	/**
	 * Activities finished in bulk by finishAllActivities; no method in this class adds to the
	 * list, so callers must register activities themselves.
	 */
	public static List<Activity> activities = new ArrayList<>();

	/**
	 * Logged-in status depends only on a non-empty stored token; user_json is not consulted, so
	 * this and hasUserInfo can disagree.
	 */
	public static boolean isLoggedIn(Context context) {
		String token = (String) SpUtils.get(context, "token", "");
		return !StringUtils.isEmpty(token);
	}

	/**
	 * On false the caller should abandon its action, because the user now sees a non-cancelable
	 * prompt that leads to RelatePhoneActivity.
	 */
	public static boolean requireLogin(Context context) {
		if (!isLoggedIn(context)) {
			showCompleteUserDialog(context);
			return false;
		}

		return true;
	}

	public static boolean hasUserInfo(Context context) {
		return getUser(context) != null;
	}

	/**
	 * True only when a user is stored and its employee flag equals 1; with no stored user the
	 * answer is false.
	 */
	public static boolean isEmployee(Context context) {
		User user = getUser(context);
		if (user != null) {
			return (user.getEmpFlg() == 1);
		}

		return false;
	}

	/**
	 * True only when a stored user has account type 1; false when nothing is stored.
	 */
	public static boolean isPersonalAccount(Context context) {
		User user = getUser(context);
		if (user != null) {
			return (user.getAccountType() == 1);
		}

		return false;
	}

	public static boolean isPromoter(Context context) {
		User user = getUser(context);
		if (user != null) {
			return (user.getAccountType() == 1);
		}

		return false;
	}

	/**
	 * Delegates to isEmployee, so the result follows the employee flag, not the account type.
	 */
	public static boolean isPromoterOnlyAccount(Context context) {
		return isEmployee(context);
	}

	/**
	 * Parses the stored JSON on every call, so a long method may read it several times; the empty
	 * default is passed straight to JsonUtils.fromJson, and callers in this class guard against a
	 * null result.
	 */
	public static User getUser(Context context) {
		String userJson = (String) SpUtils.get(context, "user_json", "");
		return JsonUtils.fromJson(userJson, User.class);
	}

	/**
	 * Returns an empty string rather than null, so the push alias methods can use a single
	 * StringUtils.isEmpty check as their guard.
	 */
	public static String getPhone(Context context) {
		User user = getUser(context);
		if (user != null && !StringUtils.isEmpty(user.getPhone())) {
			return user.getPhone();
		}

		return "";
	}

	public static String getNickName(Context context) {
		User user = getUser(context);
		if (user != null && !StringUtils.isEmpty(user.getNickName())) {
			return user.getNickName();
		}

		return "";
	}

	/**
	 * Both callbacks call clearSession, so a network or server failure still logs the device out;
	 * loadingDialog may be null here.
	 */
	public static void logout(Context context, Dialog loadingDialog) {
		HttpUtils.get(context, "退出登录", "https://app.example/merchant/app/public/logout", null, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				String body = response.body();
				LogUtils.debug("退出登录返回结果：" + body);

				// The response body is only logged; its content never decides whether the local
				// session is cleared.
				clearSession(context);
			}

			@Override
			public void onError(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				clearSession(context);
			}
		});
	}

	/**
	 * The alias calls must come before the removals, because each one finds its alias through
	 * getPhone, which reads user_json; after the removals they would find no phone and return
	 * early. user_phone is left in preferences.
	 */
	private static void clearSession(Context context) {
		setJpushAlias(context, false);
		unsetMiAlias(context);
		unsetVivoAlias(context);

		SpUtils.remove(context, "token");
		SpUtils.remove(context, "user_password");
		SpUtils.remove(context, "user_json");

		// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainTabActivity and
		// hands this intent to it instead of creating a new one; intentType 0 separates this call
		// from openHomeTab, which sends 2.
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("intentType", 0);
		context.startActivity(intent);
	}

	public static void openHomeTab(Context context) {
		Intent intent = new Intent(context, MainTabActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.putExtra("intentType", 2);
		context.startActivity(intent);
	}

	/**
	 * Null entries are skipped, and the list is emptied afterwards so finished activities are not
	 * kept referenced.
	 */
	public static void finishAllActivities() {
		for (Activity activity : activities) {
			if (activity != null) {
				activity.finish();
			}
		}

		activities.clear();
	}

	/**
	 * Fetches extended user info for the stored phone and opens BindCardActivity with request code
	 * 301 for the caller's onActivityResult. Unlike logout, loadingDialog must be non-null here.
	 */
	public static void startBindCard(Activity activity, Dialog loadingDialog, boolean canEditIdCard) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", getPhone(activity));

		HttpUtils.get(activity, "用户扩展信息", "https://app.example/merchant/app/personal/pinfo/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Response<String> response) {
				loadingDialog.dismiss();

				String body = response.body();
				LogUtils.debug("用户扩展信息返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				// A non-OK result or unparsable data ends the flow silently, after the dialog has
				// already been dismissed above.
				if (!resultInfo.isOK()) {
					return;
				}

				UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
				if (userExt == null) {
					return;
				}

				Intent intent = new Intent(activity, BindCardActivity.class);
				Bundle bundle = new Bundle();
				bundle.putBoolean("canEditIdCard", canEditIdCard);
				// The ID number goes through IdCardEncoder.encode and then PhoneUtils.maskPhone
				// before it is passed on; when either value is empty its key is left out, so
				// BindCardActivity has to cope with missing extras.
				if (!StringUtils.isEmpty(userExt.getIdcardNo())) {
					bundle.putString("idCardNo", PhoneUtils.maskPhone(IdCardEncoder.encode(userExt.getIdcardNo())));
				}
				if (!StringUtils.isEmpty(userExt.getRealName())) {
					bundle.putString("userName", userExt.getRealName());
				}
				intent.putExtras(bundle);
				activity.startActivityForResult(intent, 301);
			}

			@Override
			public void onError(Response<String> response) {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * Fire-and-forget check with no loading dialog and no error callback; a failed request shows
	 * nothing.
	 */
	public static void checkTradePassword(Activity activity) {
		HttpUtils.get(activity, "检查是否设置交易密码", "https://app.example/merchant/app/personal/check/tradepwd", null, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				LogUtils.debug("检查是否设置交易密码返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				// An exact string comparison: any data other than the literal "false", null
				// included, shows no prompt.
				if ("false".equals(resultInfo.getData())) {
					AlertDialogBuilder builder = new AlertDialogBuilder(activity)
							.setTitle("提示")
							.setMessage("您还未设置交易密码", true)
							.setPositiveButton("去设置", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent intent = new Intent(activity, ModTradePswActivity.class);
									intent.putExtra("phone", getPhone(activity));
									activity.startActivity(intent);
								}
							})
							.setNegativeButton("取消", null);
					builder.show();
				}
			}
		});
	}

	/**
	 * Requests only the first page of at most 10 cards, which is enough to tell whether any exist.
	 * With cards, type 1 opens PromoterApplyDescActivity for result 303, type 2 opens
	 * PointActivity, and any other type does nothing; without cards the bind-card tip is shown.
	 */
	public static void checkBankCards(Activity activity, Dialog loadingDialog, int type) {
		Map<String, String> params = new HashMap<>();
		params.put("pageNum", "1");
		params.put("pageSize", "10");

		HttpUtils.get(activity, "银行卡列表", "https://app.example/merchant/app/personal/card/list", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Response<String> resp) {
				loadingDialog.dismiss();

				String body = resp.body();
				LogUtils.debug("银行卡列表返回结果：" + body);
				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				JSONObject datas = JsonUtils.toJsonObject(resultInfo.getData());
				if (datas == null) {
					return;
				}

				// optString yields an empty string when "list" is missing, and whatever
				// JsonUtils.toList returns for it then goes through StringUtils.isEmpty to choose
				// the branch.
				String dataList = datas.optString("list");
				List<BankCard> bankCards = JsonUtils.toList(dataList, BankCard[].class);
				if (!StringUtils.isEmpty(bankCards)) {
					switch (type) {
						case 1:
							activity.startActivityForResult(new Intent(activity, PromoterApplyDescActivity.class), 303);
							break;

						case 2:
							activity.startActivity(new Intent(activity, PointActivity.class));
							break;

						default:
							break;
					}
				} else {
					// The same loadingDialog is handed on so that the bind flow started from the
					// tip can reuse it.
					showBindCardTip(activity, loadingDialog);
				}
			}

			@Override
			public void onError(Response<String> response) {
				loadingDialog.dismiss();
			}
		});
	}

	/**
	 * The tip is non-cancelable, so only its two buttons close it; choosing bind dismisses it and
	 * starts startBindCard with the ID card editable.
	 */
	public static void showBindCardTip(Activity activity, Dialog loadingDialog) {
		View view = LayoutInflater.from(activity).inflate(R.layout.view_dialog_bind_card_tip, null);
		TextView tvCancel = (TextView) view.findViewById(R.id.txt_cancel);
		TextView tvBind = (TextView) view.findViewById(R.id.txt_bind);

		final Dialog tipDialog = DialogFactory.createViewDialog(activity, view, 0, 0);
		tipDialog.setCancelable(false);

		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		tvBind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();

				startBindCard(activity, loadingDialog, true);
			}
		});

		tipDialog.show();
	}

	/**
	 * Non-cancelable prompt shown by requireLogin; its only exits are closing it or continuing to
	 * RelatePhoneActivity.
	 */
	private static void showCompleteUserDialog(final Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_complete_user, null);
		LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.lLayout_bg);
		LinearLayout lLayoutClose = (LinearLayout) view.findViewById(R.id.lLayout_close);
		TextView txtComplete = (TextView) view.findViewById(R.id.txt_to_complete);

		int screenWidth = NetworkUtils.getDisplayMetrics(context).widthPixels;
		ViewGroup.LayoutParams para = linearLayout.getLayoutParams();
		// The card is 70% of the screen width, truncated to int; on a 1080 px wide display it
		// becomes 756 px.
		para.width = (int) (screenWidth * 0.7);
		linearLayout.setLayoutParams(para);

		final Dialog tipDialog = DialogFactory.createViewDialog(context, view, 0, 0);
		tipDialog.setCancelable(false);

		lLayoutClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
			}
		});

		txtComplete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tipDialog.dismiss();
				context.startActivity(new Intent(context, RelatePhoneActivity.class));
			}
		});

		tipDialog.show();
	}

	public static void openRelateWeixin(Context context) {
		Intent intent = new Intent(context, BindWeixinActivity.class);
		// NO_ANIMATION suppresses the window transition when the bind screen opens.
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		context.startActivity(intent);
	}

	/**
	 * True only when a user is stored and its unionId is non-empty.
	 */
	public static boolean hasUnionId(Context context) {
		User user = getUser(context);
		return (user != null && !StringUtils.isEmpty(user.getUnionId()));
	}

	/**
	 * A new API object is created and the app id registered on each call before sending. sendReq
	 * only dispatches the request and nothing here receives the reply; loginWeixin expects the
	 * resulting code as its argument.
	 */
	public static void sendWeixinAuth(Context context) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, WxConfig.appId, false);
		api.registerApp(WxConfig.appId);
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "none";
		api.sendReq(req);
	}

	/**
	 * Exchanges the code for a session. On success the user is stored, and token and phone are
	 * stored only when non-empty, so an empty token leaves any earlier one in place. After one
	 * second the dialog closes, type 1 opens MainTabActivity, type 2 shows a toast, and the
	 * activity always finishes. Every failure path goes to handleWeixinLoginFailure.
	 */
	public static void loginWeixin(final Activity activity, final String code, final Dialog loadingDialog, final int type) {
		Map<String, String> params = new HashMap<>();
		params.put("code", code);

		HttpUtils.post(activity, "微信登录", "https://app.example/merchant/app/public/wxapp/login", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				loadingDialog.show();
			}

			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				// The response carries the session token, so only its arrival is logged
				LogUtils.debug("微信登录返回结果已收到");

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					handleWeixinLoginFailure(activity, loadingDialog, type);
					return;
				}

				User user = JsonUtils.fromJson(resultInfo.getData(), User.class);
				if (user == null) {
					handleWeixinLoginFailure(activity, loadingDialog, type);
					return;
				}

				SpUtils.put(activity, "user_json", JsonUtils.toJson(user));

				if (!StringUtils.isEmpty(user.getToken())) {
					SpUtils.put(activity, "token", user.getToken());
				}
				if (!StringUtils.isEmpty(user.getPhone())) {
					SpUtils.put(activity, "user_phone", user.getPhone());
				}

				// The dialog is dismissed inside the delayed runnable, so the spinner stays up for
				// the full second; new Handler() binds to the looper of the thread running this
				// callback.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();

						switch (type) {
							case 1:
								activity.startActivity(new Intent(activity, MainTabActivity.class));
								break;

							case 2:
								ToastUtils.show(activity, "成功绑定手机号");
								break;

							default:
								break;
						}

						// Runs for every type, including types that start nothing, so the login
						// screen always closes on success.
						activity.finish();
					}
				}, 1000);
			}

			@Override
			public void onError(Response<String> response) {
				handleWeixinLoginFailure(activity, loadingDialog, type);
			}
		});
	}

	/**
	 * Type 1 only shows a toast. Types 2 and 5 show a toast and then call logout, which shows the
	 * same dialog again during the logout request and clears the local session whatever its
	 * outcome. Other types just dismiss the dialog.
	 */
	private static void handleWeixinLoginFailure(Activity activity, Dialog loadingDialog, int type) {
		loadingDialog.dismiss();

		switch (type) {
			case 1:
				ToastUtils.show(activity, "目前无法登录");
				break;

			case 2:
				ToastUtils.showLong(activity, "成功绑定手机号，请重新登录");
				logout(activity, loadingDialog);
				break;

			case 5:
				ToastUtils.showLong(activity, "申请成功，请重新登录");
				logout(activity, loadingDialog);
				break;

			default:
				break;
		}
	}

	/**
	 * Sends the phone and the password as typed. On success it stores the user and the token
	 * unconditionally, stores the phone argument rather than the returned one, and keeps the
	 * password only in its PasswordEncoder.encode form. After one second it sets RESULT_OK and
	 * finishes, so the caller's onActivityResult runs.
	 */
	public static void loginByPassword(final Activity activity, final Dialog loadingDialog,
									   final String phone, final String userPsw, final int type) {
		Map<String, String> params = new HashMap<>();
		params.put("phone", phone);
		params.put("password", userPsw);

		HttpUtils.post(activity, "手机密码登录", "https://app.example/merchant/app/public/login", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				// The response carries the session token, so only its arrival is logged
				LogUtils.debug("手机密码登录返回结果已收到");

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					handleLoginFailure(activity, loadingDialog, type);
					return;
				}

				User user = JsonUtils.fromJson(resultInfo.getData(), User.class);
				if (user == null) {
					handleLoginFailure(activity, loadingDialog, type);
					return;
				}

				SpUtils.put(activity, "user_json", JsonUtils.toJson(user));

				SpUtils.put(activity, "token", user.getToken());
				SpUtils.put(activity, "user_phone", phone);
				SpUtils.put(activity, "user_password", PasswordEncoder.encode(userPsw));

				// The one-second delay keeps the dialog visible before the result is returned;
				// loadingDialog may be null throughout this method.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}

						activity.setResult(Activity.RESULT_OK);
						activity.finish();
					}
				}, 1000);
			}

			@Override
			public void onError(Response<String> response) {
				handleLoginFailure(activity, loadingDialog, type);
			}
		});
	}

	/**
	 * Types 1 to 4 show a toast and then log out, clearing the local session; types 1 and 4 show
	 * the same text. Any other type only dismisses the dialog, leaving the user on the current
	 * screen.
	 */
	private static void handleLoginFailure(final Activity activity, Dialog loadingDialog, int type) {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}

		switch (type) {
			case 1:
				ToastUtils.showLong(activity, "关联成功，请重新登录");
				logout(activity, loadingDialog);
				break;

			case 2:
				ToastUtils.showLong(activity, "申请成功，请重新登录");
				logout(activity, loadingDialog);
				break;

			case 3:
				ToastUtils.showLong(activity, "修改成功，请重新登录");
				logout(activity, loadingDialog);
				break;

			case 4:
				ToastUtils.showLong(activity, "关联成功，请重新登录");
				logout(activity, loadingDialog);
				break;

			default:
				break;
		}
	}

	/**
	 * Reads a configured base URL and opens it in ProfitWebActivity with the token and account
	 * number appended; an error or empty value only closes the dialog.
	 */
	public static void openTaskCenterH5(final Activity activity, final Dialog loadingDialog) {
		Map<String, String> params = new HashMap<>();
		params.put("key", "merchant.task.h5.url");

		HttpUtils.get(activity, "任务中心h5地址", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				String body = response.body();
				LogUtils.debug("任务中心h5地址返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				String url = resultInfo.getData();
				if (StringUtils.isEmpty(url)) {
					return;
				}

				// Always uses "?", unlike buildUrlWithToken; a base X with token t1 and account A9
				// becomes X?token=t1&accountNo=A9. accountNo is read from the stored user, so this
				// path needs user_json to be present.
				url += ("?token=" + SpUtils.get(activity, "token", "")
						+ "&accountNo=" + UserSession.getUser(activity).getAccountNo());

				Intent intent = new Intent(activity, ProfitWebActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}

			@Override
			public void onError(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * type picks the config key: 0, 1 and 2 each map to one key, and any other value sends the
	 * request with no key parameter at all. The URL is then built and opened as in
	 * openTaskCenterH5.
	 */
	public static void openProfitH5(final Activity activity, final Dialog loadingDialog, int type) {
		Map<String, String> params = new HashMap<>();
		if (type == 0) {
			params.put("key", "merchant.spreader.reven.h5.url");
		} else if (type == 1) {
			params.put("key", "merchant.reven.h5.url");
		} else if (type == 2) {
			params.put("key", "merchant.other.h5.url");
		}

		HttpUtils.get(activity, "收益h5地址", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				String body = response.body();
				LogUtils.debug("收益h5地址返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(activity, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				String url = resultInfo.getData();
				if (StringUtils.isEmpty(url)) {
					return;
				}

				url += ("?token=" + SpUtils.get(activity, "token", "")
						+ "&accountNo=" + UserSession.getUser(activity).getAccountNo());

				Intent intent = new Intent(activity, ProfitWebActivity.class);
				intent.putExtra("url", url);
				activity.startActivity(intent);
			}

			@Override
			public void onError(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Chooses "&" when the URL already has a query: "a?b=1" with token t gives "a?b=1&token=t",
	 * while "a" gives "a?token=t". With no stored token the URL is returned unchanged; url must be
	 * non-null because contains is called on it.
	 */
	public static String buildUrlWithToken(Context context, String url) {
		String separator = "?";
		if (url.contains("?")) {
			separator = "&";
		}

		String token = (String) SpUtils.get(context, "token", "");
		if (StringUtils.isEmpty(token)) {
			return url;
		}

		return url + separator + "token=" + token;
	}

	/**
	 * Does nothing when no phone is stored. Action 2 is sent on login and 3 on logout, with the
	 * phone as alias. The shared static sequence is incremented before sending so each request
	 * carries a new number, and the application context is passed so no activity is retained.
	 */
	public static void setJpushAlias(Context context, boolean isLogin) {
		String phone = getPhone(context);
		if (StringUtils.isEmpty(phone)) {
			return;
		}

		JPushOperatorHandler.AliasMessage message = new JPushOperatorHandler.AliasMessage();
		if (isLogin) {
			message.action = 2;
		} else {
			message.action = 3;
		}
		JPushOperatorHandler.sequence++;
		message.alias = phone;
		message.flag = true;
		JPushOperatorHandler.getInstance().sendAction(
				context.getApplicationContext(), JPushOperatorHandler.sequence, message);
	}

	public static void setMiAlias(Context context) {
		// The manufacturer check ignores case, so any capitalization of the brand name passes.
		if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}

		String phone = getPhone(context);
		if (StringUtils.isEmpty(phone)) {
			return;
		}

		MiPushClient.setAlias(context, phone, null);
	}

	/**
	 * Mirror of setMiAlias; clearSession calls it while user_json still holds the phone used as
	 * the alias.
	 */
	public static void unsetMiAlias(Context context) {
		if (!"Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}

		String phone = getPhone(context);
		if (StringUtils.isEmpty(phone)) {
			return;
		}

		MiPushClient.unsetAlias(context, phone, null);
	}

	/**
	 * Applies only on vivo devices with a stored phone; the listener treats state 0 as success and
	 * logs any other state code.
	 */
	public static void setVivoAlias(Context context) {
		if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}

		String phone = getPhone(context);
		if (StringUtils.isEmpty(phone)) {
			return;
		}

		PushClient.getInstance(context).bindAlias(phone, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				if (state != 0) {
					LogUtils.info("vivo推送设置别名异常[" + state + "]");
				} else {
					LogUtils.info("vivo推送设置别名成功");
				}
			}
		});
	}

	/**
	 * Mirror of setVivoAlias for logout, logging the unbind state code the same way.
	 */
	public static void unsetVivoAlias(Context context) {
		if (!"vivo".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}

		String phone = getPhone(context);
		if (StringUtils.isEmpty(phone)) {
			return;
		}

		PushClient.getInstance(context).unBindAlias(phone, new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				if (state != 0) {
					LogUtils.info("vivo推送取消别名异常[" + state + "]");
				} else {
					LogUtils.info("vivo推送取消别名成功");
				}
			}
		});
	}

	/**
	 * Sends the stored HMS push token to the server only when the user is logged in, the device is
	 * Huawei and a token has been saved. Only a successful response is logged; a failed request is
	 * ignored.
	 */
	public static void bindHuaweiPushToken(final Context context) {
		if (!isLoggedIn(context)) {
			return;
		}

		if (!"HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
			return;
		}

		String pushToken = (String) SpUtils.get(context, "hms_push_token", "");
		if (StringUtils.isEmpty(pushToken)) {
			return;
		}

		LogUtils.info("本地保存的华为推送token:" + pushToken);
		Map<String, String> params = new HashMap<>();
		params.put("deviceId", pushToken);
		params.put("phone", getPhone(context));

		HttpUtils.post(context, "绑定华为推送token", "https://app.example/platform/public/push/huawei/bind",
				params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				LogUtils.debug("绑定华为推送token返回结果：" + body);
			}
		});
	}

	/**
	 * Sends one increment per call: bnum when which is 1, otherwise snum. The response is only
	 * logged.
	 */
	public static void addArticleShareCount(final Activity activity, final String stringid, final int which) {
		Map<String, String> params = new HashMap<>();
		params.put("id", stringid);
		if (which == 1) {
			params.put("bnum", "1");
		} else {
			params.put("snum", "1");
		}

		HttpUtils.get(activity, "增加资讯浏览或分享次数", "https://app.example/merchant/app/public/school/sharetimes/add", params, new StringCallback() {
			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				LogUtils.debug("增加资讯浏览或分享次数返回结果：" + body);
			}
		});
	}

	/**
	 * Requires login before opening; the URL always gets "?token=...&accountNo=...&isApp=true"
	 * appended, and isFrom 3 marks the launch as coming from the launcher.
	 */
	public static void openRushvert(Activity activity, Rushvert rushvert, int isFrom) {
		String title = rushvert.getTitle();
		if (!requireLogin(activity)) {
			return;
		}

		String url = rushvert.getUrl() + "?token=" + SpUtils.get(activity, "token", "")
				+ "&accountNo=" + UserSession.getUser(activity).getAccountNo()
				+ "&isApp=true";

		Intent intent = new Intent(activity, ProfitNewWebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("isShowAppTitleBar", true);
		intent.putExtra("title", rushvert.getTitle());
		if (isFrom == 3) {
			intent.putExtra("isFromLauncher", true);
		}
		activity.startActivity(intent);
	}

	/**
	 * An advert with the task-center title needs login and opens ProfitWebActivity with a token
	 * URL. Every other advert opens the generic web activity: adminType 1 uses getLink and
	 * anything else getRedirectUrl; linkType 1 passes that URL as is with webForm 1, and any other
	 * linkType adds the token through buildUrlWithToken with webForm 0.
	 */
	public static void openAdvert(Activity activity, Advert advert, int isFrom) {
		String title = advert.getTitle();
		if ("任务中心".equals(title)) {
			if (!requireLogin(activity)) {
				return;
			}
			
			String url = advert.getRedirectUrl() + "?token=" + SpUtils.get(activity, "token", "")
					+ "&accountNo=" + UserSession.getUser(activity).getAccountNo()
					+ "&isApp=true";

			Intent intent = new Intent(activity, ProfitWebActivity.class);
			intent.putExtra("url", url);
			if (isFrom == 3) {
				intent.putExtra("isFromLauncher", true);
			}
			activity.startActivity(intent);
		} else {
			Bundle bundle = new Bundle();
			bundle.putString("title", title);
			if (advert.getLinkType() == 1) {
				bundle.putInt("webForm", 1);
			} else {
				bundle.putInt("webForm", 0);
			}

			if (advert.getAdminType() == 1) {
				if (advert.getLinkType() == 1) {
					bundle.putString("url", advert.getLink());
				} else {
					bundle.putString("url", buildUrlWithToken(activity, advert.getLink()));
				}
			} else {
				if (advert.getLinkType() == 1) {
					bundle.putString("url", advert.getRedirectUrl());
				} else {
					bundle.putString("url", buildUrlWithToken(activity, advert.getRedirectUrl()));
				}
			}

			if (isFrom == 3) {
				bundle.putBoolean("isFromLauncher", true);
			}
			PhoneUtils2.startWebActivity(activity, bundle);
		}
	}

	/**
	 * The listener receives onStart when the request begins, then either onStop on a failed or
	 * non-OK response, or onResult(isOpen, isForce, message). onStop is never called on the
	 * onResult paths, so onResult must undo whatever onStart set up. An empty list or an unmatched
	 * button yields onResult(0, 0, ...).
	 */
	public static void checkForceOperation(final Context context, final String englishName, final StatusListener listener) {
		Map<String, String> params = new HashMap<>();
		params.put("key", "force.operation.setting");

		HttpUtils.get(context, "强制操作配置(" + englishName + ")", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				listener.onStart();
			}

			@Override
			public void onSuccess(Response<String> response) {
				String body = response.body();
				LogUtils.debug("强制操作配置(" + englishName + ")返回结果：" + body);
				ResultInfo resultInfo = HttpUtils.parseResult(context, body, false);
				if (!resultInfo.isOK()) {
					listener.onStop();
					ToastUtils.show(context, "数据请求错误");
					LogUtils.debug("强制操作配置(" + englishName + ")返回错误");
					return;
				}
				List<ConfigForce> forces = JsonUtils.toList(resultInfo.getData(), ConfigForce[].class);
				if (StringUtils.isEmpty(forces)) {
					listener.onResult(0, 0, "无强制配置数据");
				} else {
					// Find the first config whose buttons contain the requested button
					int index = -1;
					// Break only leaves the inner loop, so the outer loop checks index to stop at
					// the first config that lists the button; when configs 1 and 2 both list it,
					// index ends as 1.
					for (int i = 0; i < forces.size(); i++) {
						List<ConfigInfo> buttons = forces.get(i).getButton();
						for (int j = 0; j < buttons.size(); j++) {
							if (englishName.equals(buttons.get(j).getEnglishName())) {
								index = i;
								break;
							}
						}
						
						if (index != -1) {
							break;
						}
					}
					
					if (index == -1) {
						listener.onResult(0, 0, "(" + englishName + ")按钮没有配置强制操作");
					} else {
						ConfigForce config = forces.get(index);
						String msg;
						// A config with an empty document falls back to a fixed default message,
						// so onResult always receives a non-empty text.
						if (StringUtils.isEmpty(config.getDocument())) {
							msg = "提示信息";
						} else {
							msg = config.getDocument();
						}
						
						listener.onResult(config.getIsOpen(), config.getIsForce(), msg);
					}
				}
			}

			@Override
			public void onError(Response<String> response) {
				listener.onStop();
				ToastUtils.show(context, "数据请求失败");
				LogUtils.debug("强制操作配置(" + englishName + ")请求失败");
			}
		});
	}

	/**
	 * Loads the privacy-policy URL from config and opens it titled accordingly; buildUrlWithToken
	 * adds the token only when one is stored, so logged-out users get the bare URL.
	 */
	public static void openPrivacyPolicy(final Context context, final Dialog loadingDialog) {
		Map<String, String> params = new HashMap<>();
		params.put("key", "com.hmt.user.private.protocol");

		HttpUtils.get(context, "app隐私政策", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				String body = response.body();
				LogUtils.debug("app隐私政策返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(context, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				String url = resultInfo.getData();
				if (StringUtils.isEmpty(url)) {
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("title", "隐私政策");
				bundle.putString("url", buildUrlWithToken(context, url));
				PhoneUtils2.startWebActivity(context, bundle);
			}

			@Override
			public void onError(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * Same flow as openPrivacyPolicy with the user-agreement config key and title.
	 */
	public static void openUserAgreement(final Context context, final Dialog loadingDialog) {
		Map<String, String> params = new HashMap<>();
		params.put("key", "com.hmt.user.agreement");

		HttpUtils.get(context, "app软件服务协议", "https://app.example/merchant/app/public/config/get", params, new StringCallback() {
			@Override
			public void onStart(Request<String, ? extends Request> request) {
				if (loadingDialog != null) {
					loadingDialog.show();
				}
			}

			@Override
			public void onSuccess(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}

				String body = response.body();
				LogUtils.debug("app软件服务协议返回结果：" + body);

				ResultInfo resultInfo = HttpUtils.parseResult(context, body, false);
				if (!resultInfo.isOK()) {
					return;
				}

				String url = resultInfo.getData();
				if (StringUtils.isEmpty(url)) {
					return;
				}

				Bundle bundle = new Bundle();
				bundle.putString("title", "软件服务协议");
				bundle.putString("url", buildUrlWithToken(context, url));
				PhoneUtils2.startWebActivity(context, bundle);
			}

			@Override
			public void onError(Response<String> response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
			}
		});
	}

	/**
	 * The style block prepended to the content caps images and videos at the WebView width while
	 * keeping their aspect ratio; the charset travels in the MIME string because the encoding
	 * argument is null.
	 */
	public static void loadRichText(WebView webView, String content) {
		String html = "<style>img{max-width:100%;height:auto}video{max-width:100%;height:auto}</style>";
		html += content;
		webView.loadData(html, "text/html;charset=UTF-8", null);
	}
}
