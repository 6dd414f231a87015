/*
 * Wraps one WeChat API handle, created and registered in the constructor, to send a sign-in
 * request, text and web page shares, and a reply to a request that WeChat passes into an activity.
 * Each method builds a WXMediaMessage, puts it in a request or response stamped with a transaction
 * string, and hands it to that same handle. The share methods take a scene number, except
 * shareTaskToWeChat, which always sends to a chat session. Thumbnails are decoded from drawables
 * and scaled to a fixed square before being turned into bytes.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbApplication;

public class WeChatUtils {

    /**
     * Created per instance, and every send goes through it, so each new WeChatUtils registers the
     * app again.
     */
    private IWXAPI iwxapi;
    /**
     * Edge length in pixels of the square share thumbnail.
     */
    private static final int THUMB_SIZE = 150;

    public WeChatUtils() {
        // The same app id creates the handle and registers it, so both strings must change
        // together.
        iwxapi = WXAPIFactory.createWXAPI(HbApplication.getContext(), "YOUR_WECHAT_APP_ID", true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void sendWeixinSignInRequest() {

        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the state string comes back with the sign-in result.
        req.scope = "snsapi_userinfo";
        req.state = "teamapp5188";
        iwxapi.sendReq(req);
    }

    /**
     * 判断微信APP是否安装
     */
    public boolean isWeiXinInstalled() {

        return iwxapi.isWXAppInstalled();
    }

    public void sendRequestToWx(String content1, Object object1, int toWhere) {

        //0-好友，1-朋友圈，2-收藏
        if (toWhere > 2 || toWhere < 0) {
            return;
        }
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = content1;

        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title字段不起作用
        msg.description = content1;

        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds is the transaction id that pairs a WeChat response with
        // this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = toWhere;
        req.message = msg;

        // 调用api接口发送数据到微信
        iwxapi.sendReq(req);
    }

    /**
     * scene 场景(0-好友，1-朋友圈，2-收藏)
     */
    public void shareElnoniaToWeixin(int toWhere) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = Constants.URL_HOST;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // Only scenes 1 and 0 get a title, the share text and the app name respectively; any other
        // scene goes out with no title.
        if (toWhere == 1) {
            msg.title = HbApplication.getContext().getResources().getString(R.string.app_share);
        } else if (toWhere == 0) {
            msg.title = HbApplication.getContext().getResources().getString(R.string.app_name);
        }
        msg.description = HbApplication.getContext().getResources().getString(R.string.app_share);

        Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext().getResources(), R.drawable.share_logo);
        // Scales to 150 by 150 with filtering, whatever the drawable's aspect ratio.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = toWhere;
        req.message = msg;

        iwxapi.sendReq(req);
    }

    /**
     * scene 场景(0-好友，1-朋友圈，2-收藏)
     */
    public void shareElnoniaProToWeixin(int toWhere) {

        WXWebpageObject webpage = new WXWebpageObject();
        // Same flow as shareElnoniaToWeixin, with a fixed web address and the pro logo in place of
        // the host constant and the normal logo.
        webpage.webpageUrl = "https://pro.teamapp.example";
        WXMediaMessage msg = new WXMediaMessage(webpage);
        if (toWhere == 1) {
            msg.title = HbApplication.getContext().getResources().getString(R.string.app_share);
        } else if (toWhere == 0) {
            msg.title = HbApplication.getContext().getResources().getString(R.string.app_name);
        }
        msg.description = HbApplication.getContext().getResources().getString(R.string.app_share);

        Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext().getResources(), R.drawable.share_logo_pro);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = toWhere;
        req.message = msg;

        iwxapi.sendReq(req);
    }

    public void shareTaskToWeChat(String shareUrl, String taskName) {

        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "TeamApp \u4efb\u52a1";
        msg.description = taskName;

        Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext().getResources(), R.drawable.ic_launcher);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
        msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        // The scene is fixed to a chat session, so the caller cannot choose one.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        req.message = msg;

        iwxapi.sendReq(req);
    }

    public void getResponseFromWx(Activity mActivity, String content) {

        WXTextObject textObj = new WXTextObject();
        textObj.text = content;

        WXMediaMessage msg = new WXMediaMessage(textObj);
        msg.description = content;

        GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
        // Reads the incoming request from the launching intent's extras; the response copies its
        // transaction so WeChat can match the reply to it.
        Bundle bundle = mActivity.getIntent().getExtras();

        GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
        resp.transaction = req.transaction;
        resp.message = msg;

        iwxapi.sendResp(resp);
    }

}
