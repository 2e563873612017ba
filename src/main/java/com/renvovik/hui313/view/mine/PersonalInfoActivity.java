/*
 * Shows the user's profile: avatar, nickname or employee login number, WeChat number, real name,
 * phone and masked ID-card number. Loading runs as a chain: the bank-card list decides whether the
 * name row is editable, then the user-info request fills every field. Which rows appear depends on
 * UserSession.isEmployee. Tapping the WeChat or name rows opens PersonalInfoModActivity with
 * request code 301, and the ID row opens PersonalIdcardActivity with 302. Either returning
 * RESULT_OK triggers another user-info load. Avatar picking asks for camera and storage
 * permissions and then opens CameraPicker with request code 300, whose result is shown as a
 * circle-cropped head image.
 */
package com.renvovik.hui313.view.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.BankCard;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.idcard.IdcardUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.PhoneUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.picker.CameraPicker;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.widget.dialog.DialogFactory;
import com.renvovik.hui313.widget.dialog.PicSelectDialog;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人中心-个人信息
 */
public class PersonalInfoActivity extends BaseActivity implements View.OnClickListener {
    private TextView wxNoText;								// 微信号文本框
    private TextView nameText;								// 姓名文本框
    private TextView idCardText;							// 身份证号文本框
    private ImageView headImage;							// 头像小图标
    private TextView nicknameText;							// 昵称文本框
    private TextView employeeLoginNumText;					// 员工登录编号文本框
    private TextView phoneText;								// 手机号码文本框
    private RelativeLayout headLayout;						// 头像布局
    private RelativeLayout nicknameLayout;					// 昵称布局
    private RelativeLayout employeeLoginLayout;				// 员工登录编号布局
    private RelativeLayout wxNoLayout;						// 微信号布局
    private RelativeLayout nameLayout;						// 姓名布局
    private LinearLayout idCardLayout;						// 身份证号布局
    private ImageView idCardArrow;							// 身份证号箭头图标
    private ImageView nameArrow;							// 姓名箭头图标
    private LinearLayout loadingLayout;						// 加载数据提示布局

    @Override
    protected int getLayoutId() {
        return R.layout.activity_personal_info;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black),
                ContextCompat.getColor(this, R.color.white), true);

        setTitleBar("个人信息", true);

        headLayout = (RelativeLayout) findViewById(R.id.rLayout_head);
        wxNoLayout = (RelativeLayout) findViewById(R.id.rLayout_wx_no);
        nameLayout = (RelativeLayout) findViewById(R.id.rLayout_name);
        // Name editing stays off, with its arrow hidden, until the bank-card reply shows the user
        // has no cards and is not an employee.
        nameLayout.setEnabled(false);
        idCardLayout = (LinearLayout) findViewById(R.id.lLayout_id_card);
        wxNoText = (TextView) findViewById(R.id.txt_wx_no);
        nameText = (TextView) findViewById(R.id.txt_name);
        idCardText = (TextView) findViewById(R.id.txt_id_card);
        idCardArrow = (ImageView) findViewById(R.id.img_arro_id_card);
        nameArrow = (ImageView) findViewById(R.id.img_arro_name);
        nameArrow.setVisibility(View.GONE);
        headImage = (ImageView) findViewById(R.id.img_head);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        employeeLoginNumText = (TextView) findViewById(R.id.txt_employee_login_num);
        nicknameLayout = (RelativeLayout) findViewById(R.id.rLayout_nickname);
        // The nickname and employee-login rows start hidden, and loadUserInfo shows exactly one of
        // them depending on the session type.
        nicknameLayout.setVisibility(View.GONE);
        employeeLoginLayout = (RelativeLayout) findViewById(R.id.rLayout_employee_login_num);
        employeeLoginLayout.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        headLayout.setOnClickListener(this);
        wxNoLayout.setOnClickListener(this);
        nameLayout.setOnClickListener(this);
        idCardLayout.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // Bank cards load first, and loadUserInfo is chained from their reply.
        loadBankCards();
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.rLayout_head:
                // The avatar row is clickable, but this case does nothing; pickHeadImage is not
                // called from here.
                break;

            case R.id.rLayout_wx_no:
                // modType 0 is the WeChat number, saved by the edit screen as the weixinNo field.
                startModify(0, wxNoText.getText().toString());

                break;

            case R.id.rLayout_name:
                // modType 1 is the real name, saved as realName; this only happens when the name
                // row has been enabled.
                startModify(1, nameText.getText().toString());

                break;

            case R.id.lLayout_id_card:
                intent = new Intent(this, PersonalIdcardActivity.class);
                // PersonalIdcardActivity returns RESULT_OK only when its ID number was changed,
                // which the 302 branch below uses to reload.
                startActivityForResult(intent, 302);

                break;

            default:
                break;
        }
    }

    // 申请相机和存储权限后选择头像图片
    private void pickHeadImage() {
        // Request code 201 is checked in both callbacks, so it must match the value passed here.
        AndPermission.with(this).requestCode(201).permission(Permission.CAMERA,
                Permission.STORAGE).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, @NonNull List<String> permissions) {
                switch (requestCode) {
                    case 201:
                        // Only the camera permission is checked again before showing the dialog,
                        // even though both permissions were requested.
                        if (AndPermission.hasPermission(PersonalInfoActivity.this, Permission.CAMERA)) {
                            // Both dialog choices open CameraPicker with request code 300,
                            // differing only in the first flag, so a picked image comes back
                            // through the 300 branch of onActivityResult.
                            PicSelectDialog picSelectDialog = new PicSelectDialog(PersonalInfoActivity.this, new PicSelectDialog.OnPicSelectListener() {
                                @Override
                                public void onCamera() {
                                    // 打开相机拍照
                                    CameraPicker.open(PersonalInfoActivity.this, true, false, true, 300);
                                }

                                @Override
                                public void onAlbum() {
                                    // 打开相册选择照片
                                    CameraPicker.open(PersonalInfoActivity.this, false, false, true, 300);
                                }

                                @Override
                                public void onCancel() {

                                }
                            });

                            picSelectDialog.show();
                        } else {
                            // Shown when the request callback succeeded but the camera permission
                            // is still not held.
                            DialogFactory.showPermissionDisabledDialog(PersonalInfoActivity.this, "相机");
                        }

                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onFailed(int requestCode, @NonNull List<String> permissions) {
                switch (requestCode) {
                    case 201:
                        DialogFactory.showPermissionRequestFailed(PersonalInfoActivity.this, "相机或存储");

                        break;

                    default:
                        break;
                }
            }
        }).start();
    }

    // 启动修改
    private void startModify(int modType, String msg) {
        // This is the shared way to open the editor for the WeChat and name rows; the current
        // displayed text becomes the editor's initial value.
        Intent intent = new Intent(this, PersonalInfoModActivity.class);
        intent.putExtra("modType", modType);
        intent.putExtra("msg", msg);
        // Both WeChat and name edits share request code 301, so one reload handles either.
        startActivityForResult(intent, 301);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 300:
                // The picker reports success with result code 1004 rather than RESULT_OK, and puts
                // the chosen images under the extra_result_items key.
                if (resultCode == 1004) {
                    if (data == null) {
                        break;
                    }

                    // 获取选择图片列表
                    ArrayList<ImageItem> images = (ArrayList<ImageItem>) data
                            .getSerializableExtra("extra_result_items");
                    // An empty selection returns from the method entirely; since nothing follows
                    // the switch, this has the same effect as break.
                    if (StringUtils.isEmpty(images)) {
                        return;
                    }
                    // Only the first selected image is used, shown circle-cropped to match the
                    // avatar drawn in loadUserInfo.
                    ImageItem image = images.get(0);
                    GlideImageLoader.with(this).load(image.path).transform(new CircleCrop()).into(headImage);
                }

                break;

            case 301:
                if (resultCode == RESULT_OK) {
                    // A successful edit reloads user info only, without reloading bank cards, so
                    // the name row keeps the editability decided at startup.
                    loadUserInfo();
                }

                break;

            case 302:
                if (resultCode == RESULT_OK) {
                    loadUserInfo();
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
                        // The loading layout stays visible until loadUserInfo parses a UserExt or
                        // this request reports a network error.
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

                        ResultInfo resultInfo = HttpUtils.parseResult(PersonalInfoActivity.this, result_bank_cards, false);
                        // Unlike PersonalIdcardActivity, a failed or empty card reply still goes
                        // on to load user info, so the profile is shown with the name row left
                        // read-only.
                        if (!resultInfo.isOK()) {
                            loadUserInfo();
                            return;
                        }

                        JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                        if (data == null) {
                            loadUserInfo();
                            return;
                        }

                        List<BankCard> bankCards = JsonUtils.toList(data.optString("list"), BankCard[].class);
                        // Example: a non-employee with an empty card list gets an editable name;
                        // an employee, or anyone with one or more cards, stays read-only.
                        if (StringUtils.isEmpty(bankCards) && !UserSession.isEmployee(PersonalInfoActivity.this)) {
                            nameLayout.setEnabled(true);
                            nameArrow.setVisibility(View.VISIBLE);
                        } else {
                            nameLayout.setEnabled(false);
                            nameArrow.setVisibility(View.GONE);
                        }

                        // User info is loaded only after the name row's state is set, so both
                        // branches reach the same next step.
                        loadUserInfo();
                    }
                });
    }

    // 加载用户信息
    private void loadUserInfo() {
        HttpUtils.get(this, "用户扩展信息", "https://app.service.example/merchant/app/personal/pinfo/get", null,
                new StringCallback() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        String result_user_info = response.body();
                        LogUtils.info("用户扩展信息返回结果：" + result_user_info);

                        ResultInfo resultInfo = HttpUtils.parseResult(PersonalInfoActivity.this, result_user_info, false);
                        if (!resultInfo.isOK()) {
                            return;
                        }

                        UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                        if (userExt == null) {
                            return;
                        }

                        // The avatar is circle-cropped here as well, matching the image picked
                        // through request code 300.
                        loadingLayout.setVisibility(View.GONE);
                        // 头像
                        GlideImageLoader.with(PersonalInfoActivity.this).load(userExt.getPhoto()).transforms(new CircleCrop()).into(headImage);
                        // Employees see their login number taken from username, and both the
                        // nickname and ID-card rows are hidden for them.
                        if (UserSession.isEmployee(PersonalInfoActivity.this)) {
                            nicknameLayout.setVisibility(View.GONE);
                            employeeLoginLayout.setVisibility(View.VISIBLE);
                            // 员工登录编号
                            employeeLoginNumText.setText(userExt.getUsername());
                            idCardLayout.setVisibility(View.GONE);
                        } else {
                            nicknameLayout.setVisibility(View.VISIBLE);
                            // 昵称
                            if (!StringUtils.isEmpty(userExt.getNickName())) {
                                nicknameText.setText(userExt.getNickName());
                            } else {
                                // Example: with no nickname but a phone number, the masked phone
                                // is shown; with neither, the text is cleared.
                                nicknameText.setText(!StringUtils.isEmpty(userExt.getPhone()) ? PhoneUtils.maskPhone(userExt.getPhone()) : "");
                            }

                            employeeLoginLayout.setVisibility(View.GONE);
                            idCardLayout.setVisibility(View.VISIBLE);
                            // 身份证号
                            if (!StringUtils.isEmpty(userExt.getIdcardNo())) {
                                // Masked by IdcardUtils.maskIdcard and then by
                                // PhoneUtils.maskPhone, the same way PersonalIdcardActivity shows
                                // the number.
                                idCardText.setText(PhoneUtils.maskPhone(IdcardUtils.maskIdcard(userExt.getIdcardNo())));
                            }
                        }

                        // An empty WeChat number leaves the existing text in place, while the name
                        // and phone below are overwritten even when empty.
                        if (!StringUtils.isEmpty(userExt.getWeixinNo())) {
                            wxNoText.setText(userExt.getWeixinNo());
                        }

                        nameText.setText(userExt.getRealName());
                        phoneText.setText(userExt.getPhone());
                    }
                });
    }
}
