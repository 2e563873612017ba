/*
 * Drives the membership screen: initView binds the views, and taps open the purchase, help, invite
 * and rate list screens or close this one. Every onResume fires four requests. Profile data fills
 * the avatar and nickname. The member info switches the header between expiry wording and
 * not-yet-member wording and supplies the rate grid. A config entry supplies the three description
 * texts shown for the ways to become a member. Because the requests run on each resume, coming
 * back from a screen opened here reloads the shown data.
 */
package com.renvovik.hui313.view.mine.vip;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.Transformation;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.UserExt;
import com.renvovik.hui313.entity.VipInfo;
import com.renvovik.hui313.entity.VipRate;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.glide.GlideImageLoader;
import com.renvovik.hui313.view.adapter.VipRateAdapter;
import com.renvovik.hui313.view.base.BaseActivity;
import com.renvovik.hui313.view.home.invite.InviteCodeActivity;
import com.renvovik.hui313.widget.recyclerview.OnRecyclerItemClickListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//vip会员
public class VipActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout backLayout;  //返回
    private TextView shareText;  //分享
    private ImageView headImage;  //头像
    private TextView nickNameText; //昵称
    private TextView vipDueDateText;  //VIP到期 / 开通会员
    private TextView buyText;  //去开通
    private TextView helpText;  //帮我开通

    /**
     * Filled by loadVipDesc from the "invite", "member" and "friend" entries of the config value,
     * in that order.
     */
    private TextView inviteFriendDescText;
    private TextView buyCardDescText;
    private TextView vipHelpDescText;

    private TextView vipStatusTipText; //VIP状态提示
    private RelativeLayout buyCardLayout; //购买会员卡
    private TextView vipMarkText;  //VIP标志
    private LinearLayout vipRateLayout; //费率父布局
    private RecyclerView rateRecyclerView; //终端费率
    private TextView toAllRateText; //去全部费率


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this,R.color.common_theme_black),-2,false);

        backLayout= (LinearLayout) findViewById(R.id.lLayout_back);
        shareText= (TextView) findViewById(R.id.txt_share);
        headImage= (ImageView) findViewById(R.id.img_head);
        buyText= (TextView) findViewById(R.id.txt_buy);
        helpText= (TextView) findViewById(R.id.txt_help);
        vipDueDateText= (TextView) findViewById(R.id.txt_vip_due_date);
        nickNameText= (TextView) findViewById(R.id.txt_nick_name);
        inviteFriendDescText= (TextView) findViewById(R.id.txt_invite_friend_desc);
        buyCardDescText= (TextView) findViewById(R.id.txt_buy_card_desc);
        vipHelpDescText= (TextView) findViewById(R.id.txt_vip_help_desc);

        vipStatusTipText= (TextView) findViewById(R.id.txt_vip_status_tip);
        toAllRateText= (TextView) findViewById(R.id.txt_to_all_rate);
        buyCardLayout= (RelativeLayout) findViewById(R.id.rLayout_buy_card);
        // The purchase card and rate section start visible and the member mark starts hidden;
        // loadVipInfo sets them again on each reply.
        buyCardLayout.setVisibility(View.VISIBLE);
        vipMarkText= (TextView) findViewById(R.id.txt_vip_mark);
        vipMarkText.setVisibility(View.GONE);
        vipRateLayout= (LinearLayout) findViewById(R.id.lLayout_vip_rate);
        vipRateLayout.setVisibility(View.VISIBLE);
        rateRecyclerView= (RecyclerView) findViewById(R.id.recyclerview_ratio);
        // The rate grid lays out four items per row.
        rateRecyclerView.setLayoutManager(new GridLayoutManager(this, 4));
    }

    @Override
    protected void initListeners() {
        // Only these five views are wired here; the rate items get their own listener through the
        // adapter in loadVipInfo.
        backLayout.setOnClickListener(this);
        shareText.setOnClickListener(this);
        buyText.setOnClickListener(this);
        helpText.setOnClickListener(this);
        toAllRateText.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Each case either closes this screen or opens another; no extras are passed along.
        switch (v.getId()) {
            case R.id.lLayout_back:
                //返回
                finish();
                break;
            case R.id.txt_share:
                //分享
                startActivity(new Intent(this, InviteCodeActivity.class));
                break;

            case R.id.txt_buy:
                //去开通
                startActivity(new Intent(this, VipBuyActivity.class));
                break;
            case R.id.txt_help:
                //帮我开通
                startActivity(new Intent(this, VipHelpActivity.class));
                break;
            case R.id.txt_to_all_rate:
                //去全部费率
                startActivity(new Intent(this, VipTerminalRateListActivity.class));
                break;
        }
    }

    @Override
    protected void onResume() {
        // All four loads run on every resume, not once at creation, so data changed on a screen
        // opened from here shows up on return.
        super.onResume();
        loadUserExt();
        loadVipInfo();
        loadVipDesc();
        loadRateList(); //终端费
    }

    //更新用户信息
    private void loadUserExt() {
        final String title = "用户扩展信息";
        final String baseUrl = "https://app.merchant.example/merchant/app/personal/pinfo/get";

        HttpUtils.request(this, title, baseUrl, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.info(title + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipActivity.this, result, false);
                // A reply that fails to parse, or a null user, leaves the avatar and nickname as
                // they were.
                if (!resultInfo.isOK()) return;

                UserExt userExt = JsonUtils.fromJson(resultInfo.getData(), UserExt.class);
                if (userExt == null) return;

                // The photo is loaded with a circle crop into the head image; the Transformation
                // array is the varargs form of transform.
                GlideImageLoader.with(VipActivity.this)
                        .load(userExt.getPhoto())
                        .transform(new Transformation[]{new CircleCrop()})
                        .into(headImage);
                nickNameText.setText(userExt.getNickName());

            }
        });
    }

    //vip信息
    private void loadVipInfo() {
        final String title = "vip信息";
        final String baseUrl = "https://app.merchant.example/merchant/app/vip/index";

        // No extra parameters are sent with this request.
        Map<String, String> params = null;
        HttpUtils.request(this, title, baseUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(title + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipActivity.this, result, false);
                if (!resultInfo.isOK()) return;

                VipInfo vipInfo = JsonUtils.fromJson(resultInfo.getData(), VipInfo.class);
                if (vipInfo == null) {
                    return;
                }

                // Only state 1 counts as an active member: the expiry string is inserted unchanged
                // between 会员 and 到期, and the mark is shown. Any other state, including 0, shows
                // the open-membership wording and hides the mark.
                int vipState = vipInfo.getVipState();
                if (vipState == 1) {
                    //VIP到期日期
                    String vipDueDate = vipInfo.getVipExpirationTime();
                    vipDueDateText.setText("会员" + vipDueDate + "到期");
                    vipStatusTipText.setText("选择其中一种方式延长VIP时间");

                    vipMarkText.setVisibility(View.VISIBLE);
                    // The purchase card is made visible in both branches.
                    buyCardLayout.setVisibility(View.VISIBLE);
                } else {
                    vipDueDateText.setText("开通星悦会员");
                    vipStatusTipText.setText("选择其中一种方式开通VIP");

                    vipMarkText.setVisibility(View.GONE);
                    buyCardLayout.setVisibility(View.VISIBLE);
                }

                // An empty rate list sets no new adapter, so the grid keeps any earlier one. A
                // non-empty list builds a new VipRateAdapter on each reply, replacing the old one.
                List<VipRate> vipRateList = vipInfo.getData();
                if (StringUtils.isEmpty(vipRateList)) {
                    vipRateLayout.setVisibility(View.VISIBLE); // 终端费
                } else {
                    vipRateLayout.setVisibility(View.VISIBLE);

                    //终端费
                    VipRateAdapter vipAdapter = new VipRateAdapter(VipActivity.this, vipRateList);
                    rateRecyclerView.setAdapter(vipAdapter);
                    // Any item opens the full rate list; the tapped position is not used.
                    vipAdapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
                        @Override
                        public void onItemClick(View v, int pos) {
                            startActivity(new Intent(VipActivity.this, VipTerminalRateListActivity.class));
                        }
                    });
                }

            }
        });
    }

    //vip模块描述
    private void loadVipDesc() {
        final String baseUrl = "https://app.merchant.example/merchant/app/public/config/get";
        final String title = "vip模块描述";

        Map<String, String> params = new HashMap<>();
        // Same config URL as the version screen, with this key choosing the member module setup.
        params.put("key", "polystone.vip.base.setting");
        HttpUtils.request(this, title, baseUrl, params, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(title + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipActivity.this, result, false);
                if (!resultInfo.isOK()) return;

                String jsonObjectStr = resultInfo.getData();
                // The data is itself a JSON object; if it cannot be turned into one, none of the
                // three labels change.
                JSONObject jsonObject = JsonUtils.toJsonObject(jsonObjectStr);
                if (jsonObject == null) {
                    return;
                }

                // Each field is read with optString, which gives text for a nested object and for
                // a JSON string alike, and is then parsed again. For example,
                // "invite":{"desc":"Invite a friend"} puts Invite a friend on the invite label. A
                // label is set only when its field's text parses to an object.
                String inviteDesc = jsonObject.optString("invite", "");
                JSONObject inviteDescObj = JsonUtils.toJsonObject(inviteDesc);
                if (inviteDescObj != null) {
                    inviteFriendDescText.setText(inviteDescObj.optString("desc", ""));
                }

                // The "member" entry feeds the buy-card description label.
                String memberDesc = jsonObject.optString("member", "");
                JSONObject memberDescObj = JsonUtils.toJsonObject(memberDesc);
                if (memberDescObj != null) {
                    buyCardDescText.setText(memberDescObj.optString("desc", ""));
                }

                // The "friend" entry feeds the help description label, not the invite one.
                String helpDesc = jsonObject.optString("friend", "");
                JSONObject helpDescObj = JsonUtils.toJsonObject(helpDesc);
                if (helpDescObj != null) {
                    vipHelpDescText.setText(helpDescObj.optString("desc", ""));
                }
            }
        });
    }

    //终端费
    private void loadRateList() {
        final String baseUrl = "https://app.merchant.example/merchant/app/vip/ratio";
        final String title = "vip终端费率列表";

        HttpUtils.request(this, title, baseUrl, null, new StringCallback() {
            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                LogUtils.debug(title + "返回结果：" + result);
                ResultInfo resultInfo = HttpUtils.parseResult(VipActivity.this, result, false);
                if (!resultInfo.isOK()) return;


            }
        });
    }


}
