/*
 * Turns URLs that a WebView page loads into native actions. exec decodes the URL, accepts only the
 * app scheme with the fixed host, and reads the action, param and callback-name query values. It
 * passes them to onExec, where the first matching action constant chooses one branch. Branches
 * open activities, share links, play sounds, manage push registration or tags, and take
 * screenshots or photos. Results reach the page through javascript: URLs that call the callback
 * name. Screen capture stores a compressed bitmap in the shared SaveBitmapUtils entity, and the
 * send-screen branches later read it from there.
 */
package net.alrinex.android.dhqq.util.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.WebView;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import qualanix.service.UploadWeiXinSharePicService;
import qualanix.ui.qualanixFrameActivity;
import qualanix.utils.PushTagsUtil;
import qualanix.utils.SaveBitmapUtils;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.application.YoubiConstants;
import net.alrinex.android.dhqq.receiver.NotificatinReceiver;
import net.alrinex.android.dhqq.ui.TestPageActivity;
import net.alrinex.android.dhqq.ui.WebActivity;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;
import net.alrinex.android.dhqq.util.AppUtil;
import net.alrinex.android.dhqq.util.PlaySoundsUtil;
import net.alrinex.android.dhqq.util.QQShareUtil;
import net.alrinex.android.dhqq.util.WeixinUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSToNativeController {
	/**
	 * Sound files are looked up here, under the app's private files directory, inside the
	 * APP_ROOT_DIR folder, in a "sounds" subfolder.
	 */
	private static File soundFileDir = new File(AppContext.CONTEXT.getFilesDir().getAbsolutePath()+File.separator+AppConstants.APP_ROOT_DIR+File.separator+"sounds");
	/**
	 * Returns true only when the scheme and host match, an action is present, and onExec handles
	 * it; any other URL gives false.
	 */
	public static boolean exec(WebView webview,String url){
		try {
			// The whole URL is decoded before parsing, so query values reach onExec already
			// decoded once. If decoding throws, the raw URL is parsed instead.
			url = URLDecoder.decode(url,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Uri uri = Uri.parse(url);
		LogUtils.d(uri.getScheme());
		boolean returnValue = false;
		if(YoubiConstants.YANGHAO_SCHEME.equals(uri.getScheme()) && "native.app.example".equals(uri.getHost())){
			String action = uri.getQueryParameter(YoubiConstants.NATIVE_ACTION);
			String param = uri.getQueryParameter(YoubiConstants.NATIVE_PARAM);
			String callbackName = uri.getQueryParameter(YoubiConstants.NATIVE_CALLBACK_NAME);
			if(action != null){
				returnValue = onExec(webview,action,param,callbackName);
			}
			
		}
		return returnValue;
	}
	/**
	 * Returns true for the actions it handles, except the background query, which returns false.
	 * Unknown actions also return false. Most branches cast the WebView's context to Activity or
	 * XinYuHomeActivity, so that context must be one of them.
	 */
	private static boolean onExec(final WebView webview,final String action,String param,final String callbackName){
		//跳转下一页面
		if(YoubiConstants.NATVIE_ACTION_JUMP.equals(action)){
			Intent intent = new Intent(webview.getContext(),TestPageActivity.class);
			// The param string is passed on unparsed, and the activity is started for a result
			// with request code 256.
			intent.putExtra("param", param);
			((Activity)webview.getContext()).startActivityForResult(intent, 256);
			return true;
		}
		if(YoubiConstants.NATIVE_NAVIGATION_QUALANIX.equals(action)){
			Intent intent = new Intent(webview.getContext(),qualanixFrameActivity.class);
			if(!TextUtils.isEmpty(param)){
				try {
					JSONObject jsonObject = new JSONObject(param);
					// getString throws when "ex" is missing. The exception is caught, and the
					// activity still starts, just without the extra.
					String ex = jsonObject.getString("ex");
					if(!TextUtils.isEmpty(ex)){
						intent.putExtra("ex", ex);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			webview.getContext().startActivity(intent);
			return true;
		}
		
		//退出应用
		if(YoubiConstants.NATIVE_EXIT.equals(action)){
			// The analytics library is told about the shutdown before the process kills itself, so
			// this return is effectively never reached.
			MobclickAgent.onKillProcess(webview.getContext());
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		}
		//打标签
		if(YoubiConstants.NATIVE_PUSH_TAG.equals(action)){
			if (param != null) {
				ArrayList<String> tagList = new ArrayList<String>();
				try {
					// If parsing fails partway, tagList keeps the tags read so far and is still
					// passed on. With null param nothing happens, but the action counts as
					// handled.
					JSONObject jsonObject = new JSONObject(param);
					JSONArray jsonArray = jsonObject.getJSONArray("tags");
					for (int i = 0; i < jsonArray.length(); i++) {
						tagList.add(jsonArray.get(i).toString());
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				PushTagsUtil.getInstance().deleteTags(tagList);
				// The listener answers the page later, when the receiver reports a result. For
				// callback "cb" and tag "vip", the page runs cb('{"type":"add","tagName":"vip"}').
				NotificatinReceiver.setResultListener(new NotificatinReceiver.XGResultListener() {
					public void onSetTagSuccess(String tagName) {
						LogUtils.d("onSetTagSuccess url:javascript:"+callbackName+"('{\"type\":\"add\",\"tagName\":\""+tagName+"\"}')");
						webview.loadUrl("javascript:"+callbackName+"('{\"type\":\"add\",\"tagName\":\""+tagName+"\"}')");
					}
					
					public void onDeleteTagSuccess(String tagName) {
						LogUtils.d("onDeleteTagSuccess url:javascript:"+callbackName+"('{\"type\":\"del\",\"tagName\":\""+tagName+"\"}')");
						webview.loadUrl("javascript:"+callbackName+"('{\"type\":\"del\",\"tagName\":\""+tagName+"\"}')");
					}
					
				});
			}
			return true;
		}
		
		if(YoubiConstants.NATIVE_GO_BACK.equals(action)){
			((XinYuHomeActivity)webview.getContext()).handler.sendEmptyMessage(YoubiConstants.MSG_GO_BACK);
			return true;
		}
		if(YoubiConstants.NATIVE_CAN_GO_BACK.equals(action)){
			((XinYuHomeActivity)webview.getContext()).handler.sendEmptyMessage(YoubiConstants.MSG_CAN_GO_BACK);
			return true;
		}
		if(YoubiConstants.NATIVE_SHOW_RECORDER.equals(action)){
			((XinYuHomeActivity)webview.getContext()).handler.sendEmptyMessage(YoubiConstants.MSG_SHOW_RECORDER);
			return true;
		}
		if(YoubiConstants.NATIVE_DISMISS_RECORDER.equals(action)){
			((XinYuHomeActivity)webview.getContext()).handler.sendEmptyMessage(YoubiConstants.MSG_DISMISS_RECORDER);
			return true;
		}
		
		if (YoubiConstants.NATIVE_SHARE_SCREEN.equals(action)) {
			return true;
		}
		
		if (YoubiConstants.NATIVE_SHARE_URL.equals(action)) {
			try {
				if (param != null) {
					JSONObject jsonObject = new JSONObject(param);
					// Missing fields fall back to defaults. friends is true only for the exact
					// string "1", so "0", "true" or an empty value give false.
					String title = jsonObject.optString("title", "我在【邮币365】里面发现了一个大秘密");
					String content = jsonObject.optString("content", "重要消息,不能错过！");
					String friendsStr = jsonObject.optString("friends", "1");
					String url = jsonObject.optString("url","http://www.app.example");
					try {
						// This is a second decode on top of the one in exec, so a doubly encoded
						// share URL arrives plain.
						url = URLDecoder.decode(url,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					boolean friends = "1".equals(friendsStr);
					WeixinUtil.getInstance().sendWebPage(AppContext.CONTEXT, url, title, content, R.drawable.ic_launcher, friends);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		if (YoubiConstants.NATIVE_SAVE_SCREEN.equals(action)) {
			// The capture runs synchronously, so the callback's '1' is sent only after the bitmap
			// has been stored.
			captureScreen(webview);
			webview.loadUrl("javascript:"+callbackName+"('1')");
			return true;
		}
		
		if (YoubiConstants.NATIVE_SEND_SCREEN_TO_WECHAT.equals(action)) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				String title = jsonObject.optString("title", "我在【邮币365】里面发现了一个大秘密");
				String content = jsonObject.optString("content", "重要消息,不能错过！");
				String friendsStr = jsonObject.optString("friends", "1");
				boolean friends = "1".equals(friendsStr);
				// This depends on an image stored earlier by the save-screen action; with none
				// stored, nothing is shared. The share link is built from the stored entity's
				// name.
				if (SaveBitmapUtils.getInstance().screenPicEntity.screenImage != null) {
					UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT,title, content, friends);
					String shareUrl = "http://share.app.example:81/picshare.jsp?name="+SaveBitmapUtils.getInstance().screenPicEntity.name;
					WeixinUtil.getInstance().sendWebPageWithSmallThumb(AppContext.CONTEXT, shareUrl, title, content, SaveBitmapUtils.getInstance().screenPicEntity.screenImage,100, friends);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		//生成Live2D头像
		if (YoubiConstants.NATIVE_LIVE_PORTRAIT.endsWith(action)) {
			return true;
		}
		
		//创建新的webpage
		if (YoubiConstants.NATIVE_NEW_WEB_PAGE.equals(action)) {
			String url = "";
			String file = "";
			try {
				// A null param becomes "", for which JSONObject throws; that is caught and no page
				// opens. Missing keys come back as "" from optString.
				JSONObject jsonObject = new JSONObject(param == null ? "" : param);
				url = jsonObject.optString("url");
				file = jsonObject.optString("file");
				url = URLDecoder.decode(url,"utf-8");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("file", file);
				Intent mIntent = new Intent(webview.getContext(),WebActivity.class);
				mIntent.putExtras(bundle);
				webview.getContext().startActivity(mIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		//拍照
		if(YoubiConstants.NATIVE_TAKE_PHOTO.equals(action)){
			File file = SaveBitmapUtils.getInstance().getSavePathFile(webview.getContext());
			((XinYuHomeActivity)webview.getContext()).resultTakePhotoPath = file.getAbsolutePath();
			((XinYuHomeActivity)webview.getContext()).jsCallback = callbackName;
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE); 
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			((Activity)webview.getContext()).startActivityForResult(intent, YoubiConstants.RESULT_TAKE_PHOTO);
			return true;
		}
		
		//播放音效
		if (YoubiConstants.NATIVE_SOUND.equals(action)) {
			try {
				JSONObject jsonObject = new JSONObject(param == null ? "" : param);
				String name = jsonObject.optString("name");
				int soundId = -1;
				// The class lock makes the file check and the sound load run one caller at a time.
				synchronized (JSToNativeController.class) {
					// An empty name resolves to the sounds directory itself, so isFile fails and
					// no sound is loaded.
					File file = new File(soundFileDir, name);
					if (file.exists() && file.isFile()) {
						soundId = PlaySoundsUtil.getInstance().loadSound(file.getAbsolutePath());
					}
				}
				// -1 means no sound was loaded, so no broadcast is sent.
				if (soundId != -1) {
					Intent intent = new Intent(AppConstants.ACTION_WEBVIEW_PLAY_SOUND);
					intent.putExtra("soundId", soundId);
					webview.getContext().sendBroadcast(intent);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		//打开外部网页outWeb
		if(YoubiConstants.NATIVE_OUT_WEB.equals(action)) {
			String url = "";
			String file = "";
			try {
				// Works like the new-page branch above: a null or invalid param is caught, and no
				// activity starts.
				JSONObject jsonObject = new JSONObject(param == null ? "" : param);
				url = jsonObject.optString("url");
				file = jsonObject.optString("file");
				url = URLDecoder.decode(url,"utf-8");
				Bundle bundle = new Bundle();
				bundle.putString("url", url);
				bundle.putString("file", file);
				Intent mIntent = new Intent(webview.getContext(),WebActivity.class);
				mIntent.putExtras(bundle);
				webview.getContext().startActivity(mIntent);
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		//信鸽注册
		if(YoubiConstants.NATIVE_XG_REGISTER.equals(action)) {
			try {
				JSONObject jsonObject = new JSONObject(param == null ? "" : param);
				// A missing "account" key gives "", which is passed on to registerPush unchanged.
				String account = jsonObject.optString("account");
				registerPush(webview.getContext(), account);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return true;
		}
		
		//退出信鸽推送
		if(YoubiConstants.NATIVE_XG_UNREGISTER.equals(action)) {
			// Leaving push is done by registering with the account "*".
			registerPush(webview.getContext(), "*");
			return true;
		}
		
		if(YoubiConstants.NATIVE_ALARM_CALLBACK.equals(action)) {
			// The name is kept in a shared static field for later alarm callbacks. An empty name
			// leaves any earlier one in place.
			if (!TextUtils.isEmpty(callbackName)) {
				YoubiConstants.alarmCallbackName = callbackName;
			}
			return true;
		}
		
		if (YoubiConstants.NATIVE_SHARE_URL_TO_QQ.equals(action)) {
			try {
				if (param != null) {
					JSONObject jsonObject = new JSONObject(param);
					String title = jsonObject.optString("title", "我在【邮币365】里面发现了一个大秘密");
					String content = jsonObject.optString("content", "重要消息,不能错过！");
					String friendsStr = jsonObject.optString("friends", "1");
					String url = jsonObject.optString("url","http://www.app.example");
					try {
						url = URLDecoder.decode(url,"utf-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					boolean friends = "1".equals(friendsStr);
					// Uses the same defaults and friends rule as the first share branch, but
					// passes the page's Activity to QQShareUtil.
					QQShareUtil.getInstance().shareUrl((Activity)webview.getContext(), title, content, url, friends);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return true;
		}
		
		if (YoubiConstants.NATIVE_SEND_SCREEN_TO_QQ.equals(action)) {
			try {
				JSONObject jsonObject = new JSONObject(param);
				String title = jsonObject.optString("title", "我在【邮币365】里面发现了一个大秘密");
				String content = jsonObject.optString("content", "重要消息,不能错过！");
				String friendsStr = jsonObject.optString("friends", "1");
				boolean friends = "1".equals(friendsStr);
				if (SaveBitmapUtils.getInstance().screenPicEntity.screenImage != null) {
					// Starts the same upload service as the first send-screen branch, then shares
					// the picshare link through QQShareUtil instead of sending a thumbnail.
					UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT,title, content, friends);
					String shareUrl = "http://share.app.example:81/picshare.jsp?name="+SaveBitmapUtils.getInstance().screenPicEntity.name;
					QQShareUtil.getInstance().shareUrl((Activity)webview.getContext(), title, content, shareUrl, friends);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return true;
		}
		if(YoubiConstants.NATIVE_IS_BACKGROUND.equals(action)){
			if (!TextUtils.isEmpty(callbackName)) {
				boolean isBackground = AppUtil.isApplicationBroughtToBackground(webview.getContext());
				// Sends 'y' when AppUtil reports the app is in the background, otherwise 'n'. No
				// callback name means no reply.
				webview.loadUrl("javascript:"+callbackName+"("+"'"+(isBackground?"y":"n")+"')");
			}
			return false;
		}
		return false;
	}
	/**
	 * Counts consecutive failed push registrations. It is shared by every call and every account,
	 * and a success resets it to 0.
	 */
	private static int registerCount = 0;
	private static int unregisterCount = 0;
	//注册信鸽，失败时最多重试3次
	private static void registerPush(final Context context,final String account){
		// Failure counts 1 and 2 trigger another registration, and the third failure resets the
		// count to 0 and stops, so there are three attempts in all.
		XGPushManager.registerPush(context, account, new XGIOperateCallback() {

			@Override
			public void onSuccess(Object data, int flag) {
				LogUtils.d("注册成功，设备token为：" + data);
				registerCount =0;
			}

			@Override
			public void onFail(Object data, int errCode, String msg) {
				LogUtils.d("注册失败，错误码：" + errCode + ",错误信息：" + msg);
				registerCount++;
				if(registerCount < 3){
					registerPush(context, account);
				}else{
					registerCount = 0;
				}
			}
		});
	}
	
	//截屏分享到微信
	private static void shareScreen(WebView webview,String title,String content,boolean isTimeline){
		// A null WebView is skipped. Otherwise the screen is captured before the upload service
		// starts, since the service follows the stored image.
		if (webview != null) {
			captureScreen(webview);
			UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT,title, content, isTimeline);
		}
	}
	
	private static void captureScreen(WebView webview){
		if (webview != null) {
			// The drawing cache is switched on only for this capture and switched off afterwards.
			webview.setDrawingCacheEnabled(true);
			webview.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_LOW);
			Bitmap bitmap = webview.getDrawingCache();
			// createBitmap makes a copy, so recycling the cache bitmap on the next line does not
			// affect the stored compressed image.
			SaveBitmapUtils.getInstance().screenPicEntity.setScreenImage(SaveBitmapUtils.getInstance().compressImage(Bitmap.createBitmap(bitmap),20));
			bitmap.recycle();
			webview.setDrawingCacheEnabled(false);
		}
	}
}
