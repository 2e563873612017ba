/*
 * Screen where a promoter records the shipment of a terminal for one merchant and business.
 * initData reads merchantId, bussineId and bizName from the intent extras, and loadDeliverDetail
 * then uses those ids to fetch the recipient details, which are shown read-only. The user picks a
 * delivery way from a two-item dialog, and only that dialog changes the isOnlineDeliver flag. The
 * flag decides whether the logistics company and tracking number rows are shown and required. The
 * company list is fetched on the first tap and kept in companyPicker. submitDeliver posts
 * everything and, on success, returns RESULT_OK to the caller and closes the screen.
 */
package com.renvovik.hui313.view.home.promoter;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.bigkoo.pickerview.OptionsPickerView;
import com.renvovik.hui313.R;
import com.renvovik.hui313.entity.DeliverCompany;
import com.renvovik.hui313.entity.ResultInfo;
import com.renvovik.hui313.entity.TerminalDeliverDetail;
import com.renvovik.hui313.utils.StringUtils;
import com.renvovik.hui313.utils.NetworkUtils;
import com.renvovik.hui313.utils.JsonUtils;
import com.renvovik.hui313.utils.LogUtils;
import com.renvovik.hui313.utils.ToastUtils;
import com.renvovik.hui313.utils.HttpUtils;
import com.renvovik.hui313.view.base.BaseActivity;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// 终端发货
public class TerminalDeliverActivity extends BaseActivity implements View.OnClickListener{
    //----------------------View-----------------------
    private RelativeLayout deliverWayLayout;                // 发货方式布局
    private TextView okButton;                              // 确定按钮
    private TextView deliverWayText;                        // 发货方式显示TextView
    private LinearLayout deliverCompanyLayout;              // 物流公司布局
    private LinearLayout deliverNoLayout;                   // 物流单号布局
    private TextView deliverCompanyText;                    // 物流公司显示TextView
    private EditText deliverNoEdit;                         // 物流单号显示Edit
    private TextView terminalNoText;                        // 终端编号显示TextView
    private TextView nameText;                              // 姓名显示TextView
    private TextView phoneText;                             // 手机号显示TextView
    private TextView addressText;                           // 地址显示TextView
    private TextView terminalTypeText;               // 业务类型
    /**
     * Overlay shown only while the recipient details request is running; the company list and
     * confirm requests use the base progress dialog instead.
     */
    private LinearLayout loadingLayout;

    /**
     * Stays null until a company list with at least one entry has loaded; once built it is reused,
     * so the list is not requested again.
     */
    private OptionsPickerView companyPicker;                  // 物流公司选择器
    //----------------------Data-----------------------
    // true：线下发货，false：线上发货
    private boolean isOnlineDeliver = true;
    /**
     * Sent with both the detail and confirm requests; it is an empty string when the extra is
     * absent.
     */
    private String bussineId;                       // 业务ID
    /**
     * Sent as the id parameter of both the detail and confirm requests.
     */
    private String merchantId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_terminal_deliver;
    }

    @Override
    protected void initView() {
        setStatusBarColor(ContextCompat.getColor(this, R.color.common_theme_black), ContextCompat.getColor(this, R.color.white), true);
        setTitleBar("发货", true);
        deliverWayLayout = (RelativeLayout) findViewById(R.id.rLayout_deliver_way);
        okButton = (TextView) findViewById(R.id.txt_ok);
        deliverWayText = (TextView) findViewById(R.id.txt_deliver_way);
        deliverCompanyLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_company);
        // Both logistics rows start hidden to match the initial flag value true, which needs no
        // logistics info.
        deliverCompanyLayout.setVisibility(View.GONE);
        deliverNoLayout = (LinearLayout) findViewById(R.id.lLayout_deliver_no);
        deliverNoLayout.setVisibility(View.GONE);
        deliverCompanyText = (TextView) findViewById(R.id.txt_deliver_company);
        deliverNoEdit = (EditText) findViewById(R.id.edit_deliver_no);
        terminalNoText = (TextView) findViewById(R.id.txt_terminal_no);
        nameText = (TextView) findViewById(R.id.txt_name);
        phoneText = (TextView) findViewById(R.id.txt_phone);
        addressText = (TextView) findViewById(R.id.txt_addr);
        loadingLayout = (LinearLayout) findViewById(R.id.lLayout_loading);
        terminalTypeText = (TextView) findViewById(R.id.txt_terminal_type);
    }

    @Override
    protected void initListeners() {
        deliverWayLayout.setOnClickListener(this);
        okButton.setOnClickListener(this);
        deliverCompanyLayout.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        // The starting intent must carry an extras bundle; missing keys fall back to empty
        // strings, which are then sent to the server as they are.
        Bundle bundle = getIntent().getExtras();
        String bizName = bundle.getString("bizName", "");
        bussineId = bundle.getString("bussineId", "");
        merchantId = bundle.getString("merchantId", "");
        terminalTypeText.setText(bizName);
    }

    @Override
    protected void loadData() {
        // Runs the detail request with the ids stored by initData, so those must already be set.
        loadDeliverDetail();
    }

    // ----------------------------------------------------- Click ------------------------------------------------------
    @Override
    public void onClick(View v) {
        // Only the three views registered in initListeners reach here; any other id matches no
        // case and does nothing.
        switch (v.getId()){
            case R.id.rLayout_deliver_way:
                // hideKeyboard is called with the tapped view before the dialog opens, as it also
                // is before the company picker.
                NetworkUtils.hideKeyboard(this, v);
                showDeliverWayDialog();
                break;
            case R.id.txt_ok:
                submitDeliver();
                break;
            case R.id.lLayout_deliver_company:
                NetworkUtils.hideKeyboard(this, v);
                // A picker built earlier is reused; otherwise the list is requested and the picker
                // is built and shown when it arrives, so a failed or empty load leaves it null and
                // the next tap retries.
                if(null != companyPicker){
                    companyPicker.show();
                }else{
                    loadLogisticsCompanies();
                }
                break;
        }
    }
    // ----------------------------------------------------- Functions ------------------------------------------------------
    // 发货详情
    private void loadDeliverDetail(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", merchantId);
        parameters.put("bussineId", bussineId);
        HttpUtils.get(this, "发货详情", "https://app.merchant.example/merchant/app/terminal/deliver/get", parameters, new StringCallback(){
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                // Hidden again when the request returns, whether it succeeds or fails.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
                String data = response.body();
                LogUtils.debug("发货详情返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverActivity.this, data, false);
                // If parseResult does not mark the response OK, every field keeps its layout
                // default.
                if(!resultInfo.isOK())
                    return;
                TerminalDeliverDetail deliverDetail = JsonUtils.fromJson(resultInfo.getData(), TerminalDeliverDetail.class);
                if(null == deliverDetail)
                    return;
                // The real name wins when it is non-empty; otherwise the nickname is shown, e.g. a
                // realName of "" with a nickName of "abc" shows "abc".
                if(!StringUtils.isEmpty(deliverDetail.getRealName()))
                    nameText.setText(deliverDetail.getRealName());
                else
                    nameText.setText(deliverDetail.getNickName());
                terminalNoText.setText(deliverDetail.getTerminalNo());
                phoneText.setText(deliverDetail.getPhone());
                addressText.setText(deliverDetail.getAddress());
            }

            @Override
            public void onError(Response<String> response) {
                loadingLayout.setVisibility(View.GONE);
            }
        });
    }
    // 选择发货方式
    private void showDeliverWayDialog(){
        // The order of these two entries is what the which switch below maps back to a delivery
        // way, so it must match the case labels 0 and 1.
        final List<String> wayLst = new ArrayList<>();
        wayLst.add("线上发货");
        wayLst.add("线下发货");
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, wayLst);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Passing -1 means no item starts checked; tapping any item dismisses the dialog at once.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which){
                    case 0:             // 线上发货
                        // Choosing 线上发货 clears the flag, which shows the company and tracking
                        // number rows and makes submitDeliver require both.
                        isOnlineDeliver = false;
                        deliverWayText.setText("线上发货");
                        deliverCompanyLayout.setVisibility(View.VISIBLE);
                        deliverNoLayout.setVisibility(View.VISIBLE);
                        break;
                    case 1:             // 线下发货
                        // Choosing 线下发货 sets the flag and hides the rows again; text already in
                        // them stays but is not sent.
                        isOnlineDeliver = true;
                        deliverWayText.setText("线下发货");
                        deliverCompanyLayout.setVisibility(View.GONE);
                        deliverNoLayout.setVisibility(View.GONE);
                        break;
                }
            }
        }).show();
    }
    // 物流公司列表
    private void loadLogisticsCompanies(){
        // The list request is sent with no parameters.
        HttpUtils.get(this, "物流公司列表", "https://app.merchant.example/merchant/app/public/logistics/list", null, new StringCallback(){
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("物流公司列表返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverActivity.this, data, false);
                if(!resultInfo.isOK())
                    return;
                List<DeliverCompany> companies= JsonUtils.toList(resultInfo.getData(), DeliverCompany[].class);
                // A missing or empty list returns without building a picker, so companyPicker
                // stays null.
                if(StringUtils.isEmpty(companies))
                    return;
                showCompanyPicker(companies);
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }
    // 显示物流公司选择器
    private void showCompanyPicker(final List<DeliverCompany> companies){
        // A new picker replaces any earlier one, and its listener keeps the list it was built
        // from.
        companyPicker = new OptionsPickerView.Builder(this, new OptionsPickerView.OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int option2, int options3, View v) {
                // options1 is the index of the chosen item in companies; only the company name is
                // kept, in deliverCompanyText, which submitDeliver reads back.
                deliverCompanyText.setText(companies.get(options1).getCompanyName());
            }
        })
                .build();
        companyPicker.setPicker(companies);
        companyPicker.show();
    }
    // 提交发货
    private void submitDeliver(){
        Map<String, String> parameters = new HashMap<>();
        parameters.put("id", merchantId);
        // logisticsType is "1" when the flag is true (线下) and "0" otherwise; 0 is the value the
        // detail screen shows as 线上发货 with company and number.
        parameters.put("logisticsType", isOnlineDeliver ? "1" : "0");
        parameters.put("bussineId", bussineId);
        // Both values are trimmed before the empty check, so whitespace-only input counts as
        // missing and the request is not sent.
        if(!isOnlineDeliver){       // 线上发货，需填写物流信息
            String companyName = deliverCompanyText.getText().toString().trim();
            if(StringUtils.isEmpty(companyName)){
                ToastUtils.show(this, "请选择物流公司");
                return;
            }
            String deliverNo = deliverNoEdit.getText().toString().trim();
            if(StringUtils.isEmpty(deliverNo)){
                ToastUtils.show(this, "请输入物流单号");
                return;
            }
            parameters.put("logisticsName", companyName);
            parameters.put("logisticsNo", deliverNo);
        }else{
            // Offline delivery still sends both keys, as empty strings.
            parameters.put("logisticsName", "");
            parameters.put("logisticsNo", "");
        }
        HttpUtils.post(this, "终端发货", "https://app.merchant.example/merchant/app/terminal/deliver/confirm", parameters, new StringCallback(){
            @Override
            public void onStart(Request<String, ? extends Request> request) {
                showProgressDialog();
            }

            @Override
            public void onSuccess(Response<String> response) {
                dismissProgressDialog();
                String data = response.body();
                LogUtils.debug("终端发货返回结果：" + data);
                ResultInfo resultInfo = HttpUtils.parseResult(TerminalDeliverActivity.this, data, false);
                // When the response is not marked OK, the screen stays open so the user can submit
                // again.
                if(!resultInfo.isOK())
                    return;
                ToastUtils.show(TerminalDeliverActivity.this, "发货成功");
                // RESULT_OK tells a caller that started this screen for a result that the delivery
                // went through.
                setResult(Activity.RESULT_OK);
                finish();
            }

            @Override
            public void onError(Response<String> response) {
                dismissProgressDialog();
            }
        });
    }
}
