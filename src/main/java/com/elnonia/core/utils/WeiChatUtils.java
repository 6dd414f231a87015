/*
 * Builds WeChat SDK requests and sends them through one IWXAPI handle, which the constructor
 * creates and registers, so every method depends on the constructor having run. The share methods
 * fill a WXMediaMessage with either text or a webpage plus a 150×150 thumbnail from a drawable,
 * wrap it in a SendMessageToWX.Req for the chosen scene, and call sendReq. getResponseFromWX goes
 * the other way: it answers a GetMessageFromWX request that arrived in an activity's intent.
 */
package com.elnonia.core.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.tencent.mm.sdk.modelmsg.GetMessageFromWX;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXTextObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.elnonia.R;
import com.elnonia.core.base.Constants;
import com.elnonia.core.base.HbApplication;

/**
 * 微信分享工具
 * 
 */
public class WeiChatUtils {
	/**
	 * Shared by every send method; set once per instance in the constructor and never replaced.
	 */
	private IWXAPI iwxapi;

	/**
	 * Edge in pixels of the square thumbnail; the logo is scaled to 150×150 whatever its own
	 * aspect ratio.
	 */
	private static final int THUMB_SIZE = 150;

	public WeiChatUtils() {
		iwxapi = WXAPIFactory.createWXAPI(HbApplication.getContext(),
				"YOUR_WEIXIN_APP_ID", true);
		// Registers the same app id that createWXAPI was given, before any sendReq call can be
		// made on this instance.
		iwxapi.registerApp("YOUR_WEIXIN_APP_ID");
	}

	public void sendRequestToWx(String text, Object object, int toWhere) {

		// Only scenes 0 to 2 are sent; any other value, such as 3, returns without sending
		// anything.
		if (toWhere <= 2 && toWhere >= 0) {
			// text
			WXTextObject textObj = new WXTextObject();
			textObj.text = text;

			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = textObj;
			// The description repeats the text itself, so the message shows the same string twice.
			msg.description = text;

			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The current time in milliseconds is the transaction tag that the reply carries back.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.scene = toWhere;
			req.message = msg;

			iwxapi.sendReq(req);
		}
	}

	public void shareElnoniaToWeixin(int toWhere) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = Constants.URL_HOST;
		WXMediaMessage msg = new WXMediaMessage(webpage);

		// The title depends on the scene: timeline gets the share text and session gets the app
		// name; any other scene leaves the title unset.
		if (toWhere == SendMessageToWX.Req.WXSceneTimeline) {
			msg.title = HbApplication.getContext().getResources()
					.getString(R.string.app_share);
		} else if (toWhere == SendMessageToWX.Req.WXSceneSession) {
			msg.title = HbApplication.getContext().getResources()
					.getString(R.string.app_name);
		}

		msg.description = HbApplication.getContext().getResources()
				.getString(R.string.app_share);
		Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext()
				.getResources(), R.drawable.share_logo);
		// The third argument turns on filtering, so the downscaled logo is smoothed.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,THUMB_SIZE, true);
		msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = toWhere;
		req.message = msg;
		iwxapi.sendReq(req);
	}
	
	/**
	 * Same steps as shareElnoniaToWeixin, but with a fixed pro URL and the pro logo.
	 */
	public void shareElnoniaProToWeixin(int toWhere) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "https://pro.app.example";
		WXMediaMessage msg = new WXMediaMessage(webpage);

		if (toWhere == SendMessageToWX.Req.WXSceneTimeline) {
			msg.title = HbApplication.getContext().getResources().getString(R.string.app_share);
		} else if (toWhere == SendMessageToWX.Req.WXSceneSession) {
			msg.title = HbApplication.getContext().getResources().getString(R.string.app_name);
		}

		msg.description = HbApplication.getContext().getResources()
				.getString(R.string.app_share);
		Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext()
				.getResources(), R.drawable.share_logo_pro);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true);
		msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = toWhere;
		req.message = msg;
		iwxapi.sendReq(req);
	}
	
	/**
	 * Always goes to the session (chat) scene with a fixed title, and the task name is the
	 * description.
	 */
	public void shareTaskToWeChat(String shareUrl, String taskName){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "Elnonia 任务";
		msg.description = taskName;
		Bitmap thumb = BitmapFactory.decodeResource(HbApplication.getContext()
				.getResources(), R.drawable.ic_launcher);
		Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
				THUMB_SIZE, true);
		msg.thumbData = BitmapUtils.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.scene = SendMessageToWX.Req.WXSceneSession;
		req.message = msg;
		iwxapi.sendReq(req);
	}

	/**
	 * Parses the request that WeChat put in the activity's intent extras and copies its
	 * transaction into the response so that WeChat can pair the two; the text is sent as both
	 * content and description.
	 */
	public void getResponseFromWx(Activity shareActivity, String text) {
		WXTextObject textObj = new WXTextObject();
		textObj.text = text;

		WXMediaMessage msg = new WXMediaMessage(textObj);
		msg.description = text;

		GetMessageFromWX.Resp resp = new GetMessageFromWX.Resp();
		Bundle bundle = shareActivity.getIntent().getExtras();
		GetMessageFromWX.Req req = new GetMessageFromWX.Req(bundle);
		resp.transaction = req.transaction;
		resp.message = msg;

		iwxapi.sendResp(resp);
	}

}
