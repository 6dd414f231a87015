/*
 * Wraps a registered WeChat SDK handle to start authorization and to send text, link and task
 * shares to WeChat. sendWeixinRequest first stores WXEntryActivity's static state: the request
 * type, a nickname for binding, and a random state. It then asks WeChat for authorization, so the
 * answer handled there can be checked and routed. The share methods build a WXMediaMessage around
 * a text or web page object, attach a 150-pixel thumbnail for link shares, and send it with a
 * timestamp transaction and a scene. getResponseFromWx answers a message request that WeChat sent
 * to an activity.
 */
package com.elnonia.wxapi;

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
import com.elnonia.core.utils.BitmapUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.math.BigInteger;
import java.security.SecureRandom;

public class WeChatUtils {

    /**
     * Created and registered in the constructor, so every method can use it at once.
     */
    private IWXAPI iwxapi;
    /**
     * Thumbnails are scaled to 150 by 150 pixels whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Stored in WXEntryActivity.sType, where it is compared to choose bind or signIn.
     */
    public static final int REQUEST_TYPE_BIND=1;

    public static final int REQUEST_TYPE_SIGN_IN=2;

    public WeChatUtils(){
        // Built from the application context; the third argument, true, turns on the SDK's
        // signature check. registerApp registers the app ID before any request is sent.
        iwxapi=WXAPIFactory.createWXAPI(HbApplication.getContext(),"YOUR_WECHAT_APP_ID",true);
        iwxapi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Source-only marker for the type parameter. It lists no allowed values, so nothing checks
     * them at compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RequestType{}

    /**
     * The type, nickname and state are stored in WXEntryActivity before sendReq, because that
     * activity reads them when WeChat answers. An unknown type stores nothing and leaves the
     * previous type in place.
     */
    public void sendWeixinRequest(@RequestType int type,String nickName){
        switch(type){
            case REQUEST_TYPE_BIND:
                WXEntryActivity.setType(REQUEST_TYPE_BIND);
                WXEntryActivity.setNickName(nickName);
                break;
            case REQUEST_TYPE_SIGN_IN:
                WXEntryActivity.setType(REQUEST_TYPE_SIGN_IN);
                break;
        }
        SendAuth.Req req=new SendAuth.Req();
        req.scope="snsapi_userinfo";
        // 130 random bits written in base 32, which is at most 26 characters. onResp rejects any
        // answer whose state differs from this value.
        req.state=new BigInteger(130, new SecureRandom()).toString(32);
        WXEntryActivity.setState(req.state);
        iwxapi.sendReq(req);
    }

    public boolean isWeiXinInstalled(){
        return iwxapi.isWXAppInstalled();
    }

    /**
     * 根据传入的值不同来判断是分享到朋友圈还是到其他地方
     */
    public void sendRequestToWx(String content,Object data, int sendFromWhereCode){

        // Scene codes outside 0 to 2 return without sending anything.
        if(sendFromWhereCode>2||sendFromWhereCode<0){
            return;
        }

        WXTextObject textObject=new WXTextObject();
        textObject.text=content;
        WXMediaMessage message=new WXMediaMessage();
        message.mediaObject=textObject;
        message.description=content;

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        // The current time in milliseconds serves as the transaction ID, so two requests made in
        // the same millisecond share an ID.
        req.transaction=String.valueOf(System.currentTimeMillis());
        req.scene=sendFromWhereCode;
        req.message=message;
        iwxapi.sendReq(req);
    }

    /**
     * 分享应用链接到微信，sendFromWhereCode为发送场景
     */
    public void shareElnoniaToWeixin(int sendFromWhereCode){
        WXWebpageObject webpage=new WXWebpageObject();
        webpage.webpageUrl=Constants.URL_HOST;

        WXMediaMessage message=new WXMediaMessage(webpage);
        // Code 1 uses the share text as the title and code 0 uses the app name. Other codes leave
        // the title unset but still send with that scene.
        if(sendFromWhereCode==1){
            message.title=HbApplication.getContext().getResources().getString(R.string.app_share);
        }
        else if(sendFromWhereCode==0){
            message.title=HbApplication.getContext().getResources().getString(R.string.app_name);
        }
        message.description=HbApplication.getContext().getResources().getString(R.string.app_share);

        // The logo resource is decoded, scaled to a THUMB_SIZE square and encoded as the thumbnail
        // bytes.
        Bitmap bitmap = BitmapFactory.decodeResource(HbApplication.getContext().getResources(),R.drawable.share_logo);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        message.thumbData= BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.transaction=String.valueOf(System.currentTimeMillis());
        req.scene=sendFromWhereCode;
        req.message=message;
        iwxapi.sendReq(req);
    }

    /**
     * worktile分享到企业模式微信
     */
    public void shareElnoniaProToWeixin(int sendFromWhereCode) {
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = "https://pro.example";

        WXMediaMessage message = new WXMediaMessage(webpage);
        // Same title choice as shareElnoniaToWeixin; only the link and the logo differ.
        if (sendFromWhereCode == 1) {
            message.title = HbApplication.getContext().getResources().getString(R.string.app_share);
        } else if (sendFromWhereCode == 0) {
            message.title = HbApplication.getContext().getResources().getString(R.string.app_name);
        }
        message.description = HbApplication.getContext().getResources().getString(R.string.app_share);

        Bitmap bitmap = BitmapFactory.decodeResource(HbApplication.getContext().getResources(), R.drawable.share_logo_pro);
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true);
        message.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = sendFromWhereCode;
        req.message = message;
        iwxapi.sendReq(req);
    }

    /**
     * Always sent to WXSceneSession under a fixed title, with the task title as the description.
     */
    public void shareTaskToWeChat(String url, String title){
        WXWebpageObject webpage=new WXWebpageObject();
        webpage.webpageUrl = url;

        WXMediaMessage message = new WXMediaMessage(webpage);

        message.title="Elnonia 任务";
        message.description=title;

        Bitmap bitmap = BitmapFactory.decodeResource(HbApplication.getContext().getResources(), R.drawable.ic_launcher);
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(bitmap,THUMB_SIZE,THUMB_SIZE,true);
        message.thumbData = BitmapUtils.bmpToByteArray(thumbBitmap, true);

        SendMessageToWX.Req req=new SendMessageToWX.Req();
        req.transaction=String.valueOf(System.currentTimeMillis());
        req.scene=SendMessageToWX.Req.WXSceneSession;
        req.message=message;
        iwxapi.sendReq(req);
    }

    /**
     * 响应微信的GetMessageFromWX请求，回传文本消息
     */
    public void getResponseFromWx(Activity activity,String content){
        WXTextObject textObject=new WXTextObject();
        textObject.text=content;

        WXMediaMessage message=new WXMediaMessage(textObject);
        message.description=content;

        GetMessageFromWX.Resp resp=new GetMessageFromWX.Resp();
        // The original request is rebuilt from the activity's intent extras so that its
        // transaction can be copied into the response, which pairs the answer with WeChat's
        // request.
        Bundle bundle=activity.getIntent().getExtras();
        GetMessageFromWX.Req req=new GetMessageFromWX.Req(bundle);

        resp.transaction=req.transaction;
        resp.message=message;

        iwxapi.sendResp(resp);
    }
}
