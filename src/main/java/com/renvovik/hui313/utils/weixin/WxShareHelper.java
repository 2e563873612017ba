/*
 * Sends image or webpage shares to WeChat and maps the result back to a ShareCallback. The
 * constructor creates and registers the SDK API and a local broadcast receiver on
 * "wxShareResultReceiver". Each share method stores its scene, builds a SendMessageToWX request
 * and sends it. The result arrives later as a broadcast whose errCode picks the callback, which
 * gets the stored scene. unregister drops the receiver when the helper is no longer used.
 */
package com.renvovik.hui313.utils.weixin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renvovik.hui313.utils.BitmapUtils;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信分享辅助类
 */
public class WxShareHelper {

  private Context context;

  private IWXAPI api; // 微信api

  private ShareCallback callback;

  /**
   * Only the most recent share's scene is kept, so a result broadcast reports whichever scene was
   * requested last.
   */
  private int scene; // 分享场景

  public interface ShareCallback {
    void onShareSuccess(int scene);

    void onShareCancel(int scene);

    void onShareFailed(int scene);
  }


  public WxShareHelper(Context context) {
    this.context = context;

    init();
  }

  private void init() {
    api = WXAPIFactory.createWXAPI(context, WxConfig.appId, false);
    // The receiver registered next stays active until unregister is called, so every helper needs
    // a matching unregister call.
    api.registerApp(WxConfig.appId);

    // 注册广播接收器
    LocalBroadcastManager.getInstance(context).registerReceiver(resultReceiver, new IntentFilter("wxShareResultReceiver"));
  }

  public void setCallback(ShareCallback callback) {
    this.callback = callback;
  }


  /**
   * 发送图片
   *
   * @param path  图片路径
   * @param scene 分享场景
   */
  public void shareImage(String path, int scene) {
    this.scene = scene;

    // 初始化一个WXImageObject对象，填写图片路径
    WXImageObject imgObj = new WXImageObject();
    imgObj.setImagePath(path);
    // 初始化一个WXMediaMessage对象
    WXMediaMessage msg = new WXMediaMessage();
    msg.mediaObject = imgObj;
    // The thumbnail is read from the same file path and shrunk with size 150, then turned into
    // bytes for the message.
    msg.thumbData = BitmapUtils.bitmapToBytes(BitmapUtils.loadThumbnail(path, 150), 32768, true); // 设置缩略图

    // 构造一个请求
    SendMessageToWX.Req req = new SendMessageToWX.Req();
    // The prefix plus the current milliseconds gives each request its own transaction tag.
    req.transaction = "img" + System.currentTimeMillis();
    req.message = msg;
    req.scene = scene;
    // 调用api接口，发送数据到微信
    api.sendReq(req);
  }

  /**
   * 分享网页
   *
   * @param webUrl 网页链接
   * @param title  标题
   * @param desc   描述
   * @param thumb  预览图片
   * @param scene  分享目标场景
   */

  public void shareWebpage(String webUrl, String title, String desc, Bitmap thumb, int scene) {
    this.scene = scene;

    WXWebpageObject webpageObject = new WXWebpageObject();
    webpageObject.webpageUrl = webUrl;
    WXMediaMessage msg = new WXMediaMessage(webpageObject);
    msg.title = title;
    msg.description = desc;
    // Unlike shareImage, the thumbnail here comes from the passed bitmap, scaled with size 150.
    msg.thumbData = BitmapUtils.bitmapToBytes(BitmapUtils.scaleBitmap(thumb, 150), 32768, true); // 设置缩略图

    SendMessageToWX.Req req = new SendMessageToWX.Req();
    req.transaction = "webpage" + System.currentTimeMillis();
    req.message = msg;
    req.scene = scene;
    api.sendReq(req);
  }


  /**
   * 微信分享结果广播接收器
   */

  private BroadcastReceiver resultReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context ct, Intent intent) {
      // A missing extra yields -1, which matches neither ERR_OK nor ERR_USER_CANCEL, so it lands
      // in the failure branch.
      int errCode = intent.getIntExtra("errCode", -1);

      if (errCode == BaseResp.ErrCode.ERR_OK) { // 成功
        if (callback != null) {
          callback.onShareSuccess(scene);
        }
      } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) { // 用户点击取消并返回
        if (callback != null) {
          callback.onShareCancel(scene);
        }
      } else { // 分享失败
        if (callback != null) {
          callback.onShareFailed(scene);
        }
      }
    }
  };

  /**
   * 取消注册broadcast
   */

  public void unregister() {
    LocalBroadcastManager.getInstance(context).unregisterReceiver(resultReceiver);
  }
}
