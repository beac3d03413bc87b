/*
 * Lazily created singleton that shares text or web pages through the WeChat SDK. Each public
 * method builds a WXMediaMessage and hands it to send. send creates and registers an API object
 * for APP_ID on every call, then posts the request to either the timeline or the chat scene. Web
 * page messages carry an optional thumbnail stored as PNG bytes.
 */
package net.alrinex.android.dhqq.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信的工具类，friends 为 true 分享到朋友圈，false 分享给好友
 */
public class WeixinUtil {
	/** 微信 appId */
	public static final String APP_ID = "YOUR_WEIXIN_APP_ID";
	/** 单例模式 */
	private static WeixinUtil instance;

	private WeixinUtil() {
	}

	public static WeixinUtil getInstance() {
		if (instance == null) {
			synchronized (WeixinUtil.class) {
				if (instance == null) {
					instance = new WeixinUtil();
				}
			}
		}
		return instance;
	}

	/**
	 * 分享文本
	 */
	public void sendText(Context context, String text, boolean friends) {
		WXTextObject textObject = new WXTextObject();
		textObject.text = text;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = textObject;
		msg.description = text;
		send(context, "text", msg, friends);
	}

	/**
	 * 分享网页，缩略图为资源 iconRes
	 */
	public void sendWebPage(Context context, String url, String title, String content, int iconRes, boolean friends) {
		// decodeResource can return null, for example for a non-bitmap resource; webPageMessage
		// then sends the page without a thumbnail.
		Bitmap thumb = BitmapFactory.decodeResource(context.getResources(), iconRes);
		send(context, "webpage", webPageMessage(url, title, content, thumb), friends);
	}

	/**
	 * 分享网页，缩略图为 bitmap 缩放到 thumbSize x thumbSize
	 */
	public void sendWebPageWithSmallThumb(Context context, String url, String title, String content, Bitmap bitmap,
			int thumbSize, boolean friends) {
		// The bitmap is stretched to a thumbSize by thumbSize square with filtering; aspect ratio
		// is not kept.
		Bitmap thumb = Bitmap.createScaledBitmap(bitmap, thumbSize, thumbSize, true);
		send(context, "webpage", webPageMessage(url, title, content, thumb), friends);
	}

	private WXMediaMessage webPageMessage(String url, String title, String content, Bitmap thumb) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = webpage;
		msg.title = title;
		msg.description = content;
		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// PNG is lossless and ignores the quality value, so thumbData's size depends only on
			// the thumbnail's pixels.
			thumb.compress(Bitmap.CompressFormat.PNG, 100, out);
			msg.thumbData = out.toByteArray();
		}
		return msg;
	}

	private void send(Context context, String type, WXMediaMessage msg, boolean friends) {
		IWXAPI api = WXAPIFactory.createWXAPI(context, APP_ID);
		api.registerApp(APP_ID);
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// Type plus the current millisecond count makes transaction ids differ between calls made
		// at different moments.
		req.transaction = type + System.currentTimeMillis();
		req.message = msg;
		req.scene = friends ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
