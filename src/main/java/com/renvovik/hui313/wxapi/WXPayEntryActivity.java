package com.renvovik.hui313.wxapi;

/**
 * 微信支付的回调页面（微信按此类名回调）：与 WXEntryActivity 相同，支付结果转成本地广播 wxPayResultReceiver
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
