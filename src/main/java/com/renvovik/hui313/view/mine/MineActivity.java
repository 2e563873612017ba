/*
 * Builds the personal-center screen and routes its menu taps. On every resume it sets row
 * visibility by login state and employee role, then fires four independent HTTP requests. Two
 * requests fill the avatar, VIP expiry, invite code, account-type tag and display name, and two
 * fill the menu captions and icons from server-side config lists. Each callback writes to its own
 * views, so the order in which responses arrive does not matter. Every menu tap except invite-code
 * copy first passes through UserSession.checkForceOperation, which can block navigation with a
 * forced dialog.
 */
package com.renvovik.hui313.view.mine;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ConfigInfo;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.PhoneUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.UserSession;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.mine.bankcard.BankCardListActivity;
import com.renvovik.hui313.view.mine.help.HelpActivity;
import com.renvovik.hui313.view.mine.setting.SettingActivity;
import com.renvovik.hui313.view.mine.vip.VipActivity;
import com.renvovik.hui313.widget.callback.StatusListener;
import com.renvovik.hui313.widget.dialog.AlertDialogBuilder;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * <br/>
 * Description:个人中心
 */
public class MineActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Clickable menu rows; each one is wired to onClick in initListeners and mapped there to a
     * menu key for handleMenuClick.
     */
    private RelativeLayout bankCardLayout, addressLayout, inviteRecordLayout, toVipLayout, settingLayout, promoterLayout;
    private LinearLayout personalInfoLayout;
    private RelativeLayout helpLayout, taskLayout;
    private TextView inviteCodeText, nicknameText;
    private ImageView headImage;
    private TextView vipDueDateText;
    private LinearLayout inviteCodeCopyLayout;
    /**
     * Icon views whose images loadImageConfig replaces, with the matching config entry's content
     * as the image source.
     */
    private ImageView inviteRecordIcon, addressIcon, bankCardIcon, promoterIcon, helpIcon, settingIcon, taskIcon, vipInfoBgImage, vipLogoImage, vipBuyImage;
    private TextView vipTitleText, vipDescText;
    /**
     * Caption views whose text loadDocumentConfig replaces, with the matching config entry's
     * content; rows with no matching entry keep their layout text.
     */
    private TextView taskTipText, taskDescText, inviteRecordTipText, addressTipText, bankCardTipText, promoterTipText, helpTipText, settingTipText;
    private RelativeLayout vipInfoLayout;
    /**
     * Groups the invite-record, address and bank-card rows so that refreshRoleViews can show or
     * hide them together.
     */
    private LinearLayout inviteAddressBankcardLayout;
    /**
     * Account-type tags; loadUserExt makes exactly one of them visible once the extended user info
     * arrives.
     */
    private ImageView promoterTagImage, merchantTagImage;

    /**
     * Runs before the content view is set and registers this activity in UserSession.activities,
     * alongside the program's other screens.
     */
    @Override
    protected void initBeforeContent() {
        UserSession.activities.add(this);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_mine;
    }

    @Override
    protected void initView() {
        // Status bar colours come from the theme-black and white colour resources; the final true
        // flag is passed through to BaseActivity.setStatusBarColor.
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        toVipLayout = (RelativeLayout) findViewById(R.id.rLayout_to_vip);
        settingLayout = (RelativeLayout) findViewById(R.id.rLayout_setting);
        bankCardLayout = (RelativeLayout) findViewById(R.id.rLayout_bank_card);
        addressLayout = (RelativeLayout) findViewById(R.id.rLayout_address);
        promoterLayout = (RelativeLayout) findViewById(R.id.rLayout_promoter);
        inviteCodeText = (TextView) findViewById(R.id.txt_invite_code);
        personalInfoLayout = (LinearLayout) findViewById(R.id.lLayout_to_personal_info);
        inviteRecordLayout = (RelativeLayout) findViewById(R.id.rLayout_invite_record);
        helpLayout = (RelativeLayout) findViewById(R.id.rLayout_help);
        nicknameText = (TextView) findViewById(R.id.txt_nickname);
        headImage = (ImageView) findViewById(R.id.img_head);
        taskLayout = (RelativeLayout) findViewById(R.id.rLayout_task);
        // The task row starts hidden, and refreshRoleViews hides it again on every resume.
        taskLayout.setVisibility(View.GONE);
        vipDueDateText = (TextView) findViewById(R.id.txt_vip_due_date);
        inviteCodeCopyLayout = (LinearLayout) findViewById(R.id.lLayout_invite_code_copy);
        // Stays hidden until loadPersonalInfo receives a non-empty spreaderCode, so the copy
        // action never appears with no code to copy.
        inviteCodeCopyLayout.setVisibility(View.GONE);
        inviteRecordIcon = (ImageView) findViewById(R.id.img_invite_record_ic);
        addressIcon = (ImageView) findViewById(R.id.img_address_ic);
        bankCardIcon = (ImageView) findViewById(R.id.img_bank_card_ic);
        promoterIcon = (ImageView) findViewById(R.id.img_promoter_ic);
        helpIcon = (ImageView) findViewById(R.id.img_help_ic);
        settingIcon = (ImageView) findViewById(R.id.img_setting_ic);
        taskIcon = (ImageView) findViewById(R.id.img_task_ic);
        vipInfoBgImage = (ImageView) findViewById(R.id.img_vip_info_bg);
        vipLogoImage = (ImageView) findViewById(R.id.img_vip_logo);
        vipBuyImage = (ImageView) findViewById(R.id.img_to_vip_buy);
        vipTitleText = (TextView) findViewById(R.id.txt_vip_title);
        vipDescText = (TextView) findViewById(R.id.txt_vip_desc);
        taskTipText = (TextView) findViewById(R.id.txt_task_tip);
        taskDescText = (TextView) findViewById(R.id.txt_task_desc);
        inviteRecordTipText = (TextView) findViewById(R.id.txt_invite_record_tip);
        addressTipText = (TextView) findViewById(R.id.txt_address_tip);
        bankCardTipText = (TextView) findViewById(R.id.txt_bank_card_tip);
        promoterTipText = (TextView) findViewById(R.id.txt_promoter_tip);
        helpTipText = (TextView) findViewById(R.id.txt_help_tip);
        settingTipText = (TextView) findViewById(R.id.txt_setting_tip);
        vipInfoLayout = (RelativeLayout) findViewById(R.id.rLayout_vip_info);
        inviteAddressBankcardLayout = (LinearLayout) findViewById(R.id.lLayout_invite_address_bankcard);
        promoterTagImage = (ImageView) findViewById(R.id.img_level_tag_promoter);
        // Both tags start hidden, so neither shows before loadUserExt has read the account type,
        // and neither shows at all while logged out.
        promoterTagImage.setVisibility(View.GONE);
        merchantTagImage = (ImageView) findViewById(R.id.img_level_tag_merchant);
        merchantTagImage.setVisibility(View.GONE);
    }

    @Override
    protected void initListeners() {
        // The avatar image and the personal-info block both register here and lead to the same
        // menu key in onClick.
        toVipLayout.setOnClickListener(this);
        settingLayout.setOnClickListener(this);
        bankCardLayout.setOnClickListener(this);
        addressLayout.setOnClickListener(this);
        inviteCodeCopyLayout.setOnClickListener(this);
        promoterLayout.setOnClickListener(this);
        personalInfoLayout.setOnClickListener(this);
        inviteRecordLayout.setOnClickListener(this);
        helpLayout.setOnClickListener(this);
        headImage.setOnClickListener(this);
        taskLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Maps each clicked view id to a fixed menu key for handleMenuClick, and handleMenuClick
        // switches on the same strings. Renaming a key in one place but not the other silently
        // drops the tap.
        switch (view.getId()) {
            case R.id.rLayout_to_vip://购买VIP
                handleMenuClick("xuqiVip");
                break;
            case R.id.rLayout_setting://设置
                handleMenuClick("shezhi");
                break;
            case R.id.rLayout_bank_card://银行卡信息
                handleMenuClick("wodeyinhangka");
                break;
            case R.id.lLayout_invite_code_copy://复制邀请码
                // Copies whatever inviteCodeText currently shows; this row becomes visible only
                // after loadPersonalInfo has set a non-empty code into that text, and it skips the
                // forced-operation check.
                NetworkUtils.copyToClipboard(MineActivity.this, inviteCodeText.getText().toString());
                ToastUtils.show(MineActivity.this, "已复制邀请码");
                break;
            case R.id.rLayout_address://收货地址
                handleMenuClick("shouhuodizhi");
                break;
            case R.id.rLayout_help://帮助
                handleMenuClick("wentibangzhu");
                break;
            case R.id.lLayout_to_personal_info://个人信息
            // Falls through on purpose, so tapping the avatar acts exactly like tapping the
            // personal-info block.
            case R.id.img_head:
                handleMenuClick("gerenxinxi");
                break;
            case R.id.rLayout_invite_record://邀请记录
                handleMenuClick("yaoqingjilu");
                break;
            case R.id.rLayout_promoter://上级信息
                handleMenuClick("shifuxinxi");
                break;
            case R.id.rLayout_task://任务中心
                handleMenuClick("renwuzhongxin");
                break;
        }
    }

    @Override
    protected void onResume() {
        // Everything runs on each resume rather than once in initView, so a login, logout or
        // profile edit made on a screen opened from here shows up on return. refreshRoleViews runs
        // synchronously first; the four loads only start requests, and their callbacks update
        // views later.
        super.onResume();
        refreshRoleViews();
        loadPersonalInfo();
        loadUserExt();
        loadDocumentConfig();
        loadImageConfig();
    }

    /**
     * 处理相关UI
     */
    private void refreshRoleViews() {
        // When logged out, only the task row is touched; the VIP block and the invite/address/bank
        // group keep whatever visibility they had from the layout or from an earlier resume as a
        // logged-in user.
        if (!UserSession.isLoggedIn((Context) this)) {//没登录
            taskLayout.setVisibility(View.GONE);
        } else {
            // Employees see neither the VIP block nor the invite/address/bank group; non-employees
            // get both shown again, which undoes the hiding if the session changed between
            // resumes.
            if (UserSession.isEmployee(this)) {//员工
                vipInfoLayout.setVisibility(View.GONE);
                inviteAddressBankcardLayout.setVisibility(View.GONE);
                taskLayout.setVisibility(View.GONE);
            } else {
                vipInfoLayout.setVisibility(View.VISIBLE);
                inviteAddressBankcardLayout.setVisibility(View.VISIBLE);
                if (UserSession.getUser(this).getEnv() == 0) {
                    taskLayout.setVisibility(View.GONE);
                } else {
                    taskLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 加载个人主页面信息
     */
    private void loadPersonalInfo() {
        // Logged out: resets the avatar to the default drawable, clears the VIP text and hides the
        // copy row, then returns without any request. The nickname is cleared separately in
        // loadUserExt.
        if (!UserSession.isLoggedIn((Context) this)) {//没登录
            headImage.setImageResource(R.drawable.head_def);
            vipDueDateText.setText("");
            inviteCodeCopyLayout.setVisibility(View.GONE);
            return;
        }
        String url = "https://api.shop.example/merchant/app/personal/index";
        // Sends no parameters. Only onSuccess is overridden, so when the request fails the views
        // keep their previous values.
        HttpUtils.request(MineActivity.this, "个人中心页面信息", url, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("个人中心页面信息返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MineActivity.this, result, false);
                // A result that parseResult does not mark as OK is dropped silently, and the
                // screen keeps its old values.
                if (!resultInfo.isOK()) {
                    return;
                }
                // A data payload that cannot be turned into a JSONObject is ignored in the same
                // way.
                JSONObject data = JsonUtils.toJsonObject(resultInfo.getData());
                if (data == null) {
                    return;
                }
                GlideImageLoader.with(MineActivity.this)
                        .load(data.optString("photo", ""))
                        .transform(new CircleCrop())
                        .into(headImage);
                // Only vipState 1 shows the expiration text followed by "到期". For example,
                // vipState 0, 2 or a missing field (optInt falls back to 0) all show "已到期", and
                // then vipExpirationTime is never read.
                if (data.optInt("vipState", 0) == 1) {
                    vipDueDateText.setText(data.optString("vipExpirationTime", "") + "到期");
                } else {
                    vipDueDateText.setText("已到期");
                }
                // optString falls back to an empty string, so a missing field and an empty code
                // both hide the copy row and leave the previous text in inviteCodeText.
                String spreaderCode = data.optString("spreaderCode", "");
                if (!StringUtils.isEmpty((CharSequence) spreaderCode)) {//有邀请码
                    inviteCodeCopyLayout.setVisibility(View.VISIBLE);
                    inviteCodeText.setText(spreaderCode);
                } else {
                    inviteCodeCopyLayout.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 加载用户扩展信息
     */
    private void loadUserExt() {
        // Logged out: clears the display name and skips the request; the tags stay at whatever
        // visibility they already had.
        if (!UserSession.isLoggedIn((Context) this)) {//没登录
            nicknameText.setText("");
            return;
        }
        String url = "https://api.shop.example/merchant/app/personal/pinfo/get";
        HttpUtils.request(MineActivity.this, "用户扩展信息", url, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("用户扩展信息返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MineActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                // The data is parsed straight into UserExt; if parsing yields null the callback
                // returns before touching any view.
                UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (userExt == null) {
                    return;
                }
                // Any accountType other than 1, including 0, shows the merchant tag instead of the
                // promoter tag. The two branches keep exactly one tag visible.
                if (userExt.getAccountType() == 1) {
                    promoterTagImage.setVisibility(View.VISIBLE);
                    merchantTagImage.setVisibility(View.GONE);
                } else {
                    promoterTagImage.setVisibility(View.GONE);
                    merchantTagImage.setVisibility(View.VISIBLE);
                }
                // Employees see only their real name, or nothing. Everyone else sees the nickname,
                // then the masked phone, then nothing. For example, an empty nickname with a phone
                // set shows PhoneUtils.maskPhone of that phone.
                if (UserSession.isEmployee(MineActivity.this)) {//员工
                    nicknameText.setText(StringUtils.isEmpty((CharSequence) userExt.getRealName()) ? "" : userExt.getRealName());
                } else {
                    if (!StringUtils.isEmpty((CharSequence) userExt.getNickName())) {
                        nicknameText.setText(userExt.getNickName());
                    } else {
                        nicknameText.setText(!StringUtils.isEmpty((CharSequence) userExt.getPhone()) ? PhoneUtils.maskPhone(userExt.getPhone()) : "");
                    }
                }
            }
        });
    }

    /**
     * 加载文案配置-个人中心文案
     */
    private void loadDocumentConfig() {
        // Not gated on login, so captions load for logged-out visitors too. The endpoint returns a
        // list of ConfigInfo entries for the key, and each entry's englishName selects which
        // caption receives its content.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.document.setting");
        HttpUtils.request(this, "文案配置-个人中心文案", "https://api.shop.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("文案配置-个人中心文案返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MineActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                List list = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                // StringUtils.isEmpty here takes the list itself, so an empty result leaves every
                // caption at its layout text.
                if (StringUtils.isEmpty(list)) {
                    return;
                }
                for (ConfigInfo config : (List<ConfigInfo>) list) {
                    String content = config.getContent();
                    // The switch is on a String, so an entry whose englishName is null would throw
                    // NullPointerException. Names not listed below are ignored, and if a name
                    // repeats, the last entry in the list wins.
                    switch (config.getEnglishName()) {
                        case "vipbiaotiWorld"://VIP标题
                            vipTitleText.setText(content);
                            break;
                        case "vipjieshaoWorld"://VIP说明
                            vipDescText.setText(content);
                            break;
                        case "renwuzhongxinWorld"://任务中心标题
                            taskTipText.setText(content);
                            break;
                        case "renwuzhongxinjieshaoWorld"://任务中心说明
                            taskDescText.setText(content);
                            break;
                        case "yaoqingjiluWorld"://邀请记录
                            inviteRecordTipText.setText(content);
                            break;
                        case "shouhuodizhiWorld"://收货地址
                            addressTipText.setText(content);
                            break;
                        case "wodeyinhangkaWorld"://我的银行卡
                            bankCardTipText.setText(content);
                            break;
                        case "shifuxinxiWorld"://上级信息
                            promoterTipText.setText(content);
                            break;
                        case "wentibangzhuWorld"://帮助
                            helpTipText.setText(content);
                            break;
                        case "shezhiWorld"://设置
                            settingTipText.setText(content);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 加载图片配置
     */
    private void loadImageConfig() {
        // Uses the same config endpoint as loadDocumentConfig but a different key, and treats each
        // entry's content as an image source for GlideImageLoader. Like the caption load, it also
        // runs when logged out.
        Map<String, String> params = new HashMap<>();
        params.put("key", "app.img.setting");
        HttpUtils.request(this, "图片配置-个人中心图片", "https://api.shop.example/merchant/app/public/config/get", params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug("图片配置-个人中心图片返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(MineActivity.this, result, false);
                if (!resultInfo.isOK()) {
                    return;
                }
                List list = JsonUtils.toList(resultInfo.getData(), ConfigInfo[].class);
                // An empty result leaves every icon with the image set in the layout.
                if (StringUtils.isEmpty(list)) {
                    return;
                }
                for (ConfigInfo config : (List<ConfigInfo>) list) {
                    String content = config.getContent();
                    switch (config.getEnglishName()) {
                        case "vipBackground"://VIP背景，不加载
                            break;
                        case "vipLogo"://VIP-logo
                            GlideImageLoader.with(MineActivity.this).load(content).into(vipLogoImage);
                            break;
                        case "vipButtons"://VIP按钮
                            GlideImageLoader.with(MineActivity.this).load(content).into(vipBuyImage);
                            break;
                        case "taskCenter"://任务中心icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(taskIcon);
                            break;
                        case "invitationRecord"://邀请记录icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(inviteRecordIcon);
                            break;
                        case "shippingAddress"://收货地址icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(addressIcon);
                            break;
                        case "myBankCard"://我的银行卡icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(bankCardIcon);
                            break;
                        case "superiorInformation"://上级信息icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(promoterIcon);
                            break;
                        case "problemSolving"://帮助icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(helpIcon);
                            break;
                        case "setUp"://设置icon
                            GlideImageLoader.with(MineActivity.this).load(content).into(settingIcon);
                            break;
                    }
                }
            }
        });
    }

    /**
     * 处理菜单点击
     *
     * @param menuKey 菜单key
     */
    private void handleMenuClick(String menuKey) {
        // Every menu action goes through this check first. onStart shows the progress dialog, and
        // both onResult and onStop dismiss it, so the dialog closes whichever of the two callbacks
        // UserSession invokes.
        UserSession.checkForceOperation(this, menuKey, new StatusListener() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onResult(int resultType, int actionType, String message) {
                dismissProgressDialog();
                // resultType 1 blocks navigation: it shows the server message in a dialog that
                // cannot be cancelled and offers only the confirm button. With actionType 1 the
                // confirm calls UserSession.finishAllActivities; with any other actionType the
                // click runs no extra code.
                if (resultType == 1) {//强制操作
                    new AlertDialogBuilder(MineActivity.this)
                            .setMessage(message, true)
                            .setPositiveButton("确定", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (actionType == 1) {
                                        UserSession.finishAllActivities();
                                    }
                                }
                            })
                            .setCancelable(false)
                            .show();
                } else {
                    // Any other resultType only logs the message and then dispatches on the same
                    // key that onClick passed in.
                    LogUtils.info(message);
                    switch (menuKey) {
                        case "gerenxinxi"://个人信息
                            // Behind the login gate, a user with a union id goes straight to
                            // PersonalInfoActivity. Anyone else is asked to link WeChat first:
                            // confirm calls UserSession.openRelateWeixin, and cancel still opens
                            // PersonalInfoActivity.
                            if (UserSession.requireLogin(MineActivity.this)) {
                                if (UserSession.hasUnionId(MineActivity.this)) {
                                    startActivity(new Intent(MineActivity.this, PersonalInfoActivity.class));
                                } else {
                                    new AlertDialogBuilder(MineActivity.this)
                                            .setMessage("是否需要关联您的微信？", true)
                                            .setPositiveButton("确定", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    UserSession.openRelateWeixin(MineActivity.this);
                                                }
                                            })
                                            .setNegativeButton("取消", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    startActivity(new Intent(MineActivity.this, PersonalInfoActivity.class));
                                                }
                                            })
                                            .show();
                                }
                            }
                            break;
                        case "renwuzhongxin"://任务中心
                            if (UserSession.requireLogin(MineActivity.this)) {
                                // Hands the activity's own progress dialog to
                                // UserSession.openTaskCenterH5 rather than showing one here.
                                UserSession.openTaskCenterH5(MineActivity.this, getProgressDialog());
                            }
                            break;
                        case "yaoqingjilu"://邀请记录
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, InviteRecordListActivity.class));
                            }
                            break;
                        case "shouhuodizhi"://收货地址
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, AddressActivity.class));
                            }
                            break;
                        case "wodeyinhangka"://银行卡信息
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, BankCardListActivity.class));
                            }
                            break;
                        case "shifuxinxi"://上级信息
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, PromoterInfoActivity.class));
                            }
                            break;
                        case "wentibangzhu"://帮助
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, HelpActivity.class));
                            }
                            break;
                        // Settings is the only destination here that skips requireLogin, so
                        // logged-out users can still open it.
                        case "shezhi"://设置
                            startActivity(new Intent(MineActivity.this, SettingActivity.class));
                            break;
                        case "xuqiVip"://购买VIP
                            if (UserSession.requireLogin(MineActivity.this)) {
                                startActivity(new Intent(MineActivity.this, VipActivity.class));
                            }
                            break;
                    }
                }
            }

            @Override
            public void onStop() {
                dismissProgressDialog();
            }
        });
    }

    /**
     * Returns false for every key and never calls the superclass, so none of Activity's own
     * key-down handling runs on this screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }
}
