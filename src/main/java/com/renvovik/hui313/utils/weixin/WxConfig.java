/*
 * Holds the app id that WxShareHelper uses to create and register the WeChat API.
 */
package com.renvovik.hui313.utils.weixin;

public class WxConfig {

  public static String appId = "YOUR_WECHAT_APP_ID";
}
