/*
 * Receives push callbacks and turns each incoming text message into a local action. onTextMessage
 * parses the message content as JSON and branches on pushtype. For "redirecthtml" and "alarm" it
 * posts a system notification that opens XinYuHomeActivity with the jumpurl extra, and "alarm"
 * also sends a global ACTION_XG_ALARM broadcast. For "exitapp" it ends the process. Tag set and
 * delete results are rebroadcast inside the process and, on error code 0, passed to the static
 * listener, which every receiver instance shares.
 */
package net.alrinex.android.dhqq.receiver;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.zs.myrecord.R;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.tool.AppBackgroundCheck;
import net.alrinex.android.dhqq.ui.LoadingActivity;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;

import org.json.JSONException;
import org.json.JSONObject;

//接收通知的广播类
public class NotificatinReceiver extends XGPushBaseReceiver {
	
	/**
	 * One static slot, so the last setResultListener call wins; while it is null, tag results
	 * reach the app only through the local broadcasts.
	 */
	private static XGResultListener resultListener;
	
    /**
     * Invoked only when the SDK reports error code 0; the tag name is passed on unchanged.
     */
    public interface XGResultListener{
    	void onSetTagSuccess(String tag);
    	void onDeleteTagSuccess(String tag);
    }
	
    //处理设备接收消息，包括通知形式和透传形式
    @Override
    @SuppressLint("NewApi")
    public void onTextMessage(Context context, XGPushTextMessage message) {
    	
    	//json格式：{"pushtype":"redirecthtml"|"alarm"|"exitapp","sendcontent":"推送消息体","jumpurl":"跳转地址"}
    	String messageContent=message.getContent();
    	//通知ID
        int id = (int) System.currentTimeMillis();
    	// Content that is not valid JSON throws JSONException, which is only printed, so no
    	// notification appears.
    	try {
			JSONObject receive=new JSONObject(messageContent);
			Log.d("XINGE", receive.toString());
			String pushtype = null;
			String sendcontent=null;
			String jumpurl=null;
			// Each key is optional and stays null when absent; a null pushtype matches no branch
			// below, so the message is dropped silently.
			if(receive.has("pushtype")){
				pushtype=receive.getString("pushtype");
			}
			if(receive.has("sendcontent")){
				sendcontent=receive.getString("sendcontent");
			}
			if(receive.has("jumpurl")){
				jumpurl=receive.getString("jumpurl");
				LogUtils.d("xg id:"+id+" jumpurl:"+jumpurl);
			}
			Intent intentchange = new Intent(context,XinYuHomeActivity.class);
			if("redirecthtml".equals(pushtype) || "alarm".equals(pushtype)){
				NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE); 
	            String messageTitle;
	            if(message.getTitle()!=null){
	            	messageTitle=message.getTitle();
	            }else{
	            	// Fallback title when the push carries none: the app name in brackets followed
	            	// by a fixed suffix.
	            	messageTitle="【"+context.getResources().getString(R.string.app_name)+"】"+"新消息";
	            }
				intentchange.putExtra("jumpurl", jumpurl);
				intentchange.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
				intentchange.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// id is the current millisecond time cast to int (its low 32 bits, possibly
				// negative). Using it as the request code gives each notification its own
				// PendingIntent; with a shared code, FLAG_UPDATE_CURRENT would overwrite the
				// jumpurl of earlier notifications still on screen.
				PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intentchange, PendingIntent.FLAG_UPDATE_CURRENT);
				Notification notification = new Notification.Builder(context).setAutoCancel(true).setTicker("【"+context.getResources().getString(R.string.app_name)+"】"+"  : "+sendcontent).setSmallIcon(com.yanghaofinancial.ybk.R.drawable.ic_launcher).setContentTitle(messageTitle).setContentText(sendcontent).setDefaults(Notification.DEFAULT_ALL).setContentIntent(pendingIntent).build();
				// The same id is the notification id, so two messages in the same millisecond
				// replace each other.
				mNM.notify(id, notification);	
				if("alarm".equals(pushtype)){
					Intent intent=new Intent(AppConstants.ACTION_XG_ALARM);
					context.sendBroadcast(intent);
				}
			}else if("exitapp".equals(pushtype)){
				// Per the log text, 1 means foreground and 2 background; any other value ignores
				// the message. The check runs a second time only when the first call did not
				// return 1.
				if(AppBackgroundCheck.isApplicationBroughtToBackground(context)==1){
					LogUtils.d("app前台，强制重启");
					// The application context needs FLAG_ACTIVITY_NEW_TASK to start an activity;
					// the launch request is sent before System.exit(0) ends the process.
					Intent intent =new Intent(AppContext.CONTEXT, LoadingActivity.class);  
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);  
					AppContext.CONTEXT.startActivity(intent);  
					System.exit(0);
				}else if(AppBackgroundCheck.isApplicationBroughtToBackground(context)==2){
					LogUtils.d("app在后台，杀死后台");
					System.exit(0);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

    }
    //响应设备接收消息的点击事件，只针对通知形式，透传形式无法产生点击事件
    @Override
    public void onNotifactionClickedResult(Context context,
            XGPushClickedResult message) {
    }
    
    //响应设备注册的结果
    @Override
    public void onRegisterResult(Context context, int errorCode,
            XGPushRegisterResult message) {
    }
    
    //通知展示的回调
	@Override
	public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
		
	}

	//取消注册的回调
	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}
	
	//Tag操作的回调
	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {
		
		// The result goes only to receivers registered with LocalBroadcastManager in this process,
		// carrying errorCode and the tag as extras.
		LogUtils.d("onSetTagResult:[errorCode:" + errorCode + " tag:" + tagName + "]");
        Intent intent = new Intent("com.yanghaofinancial.ybk.ACTION_SET_TAG_SUC");
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_RES_ERROR_CODE ", errorCode);
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_RES_TAG ", tagName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        
        // Failures reach no listener; they are seen only through the broadcast above.
        if (errorCode == 0) {
        	if (resultListener != null) {
        		resultListener.onSetTagSuccess(tagName);
        	}
        }
        
	}
	
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
		// Mirrors onSetTagResult, with its own action and the listener's delete callback.
		LogUtils.d("onDeleteTagResult:[errorCode:" + errorCode + " tag:" + tagName + "]");
        Intent intent = new Intent("com.yanghaofinancial.ybk.ACTION_DELETE_TAG_SUC");
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_RES_ERROR_CODE ", errorCode);
        intent.putExtra("com.yanghaofinancial.ybk.PARAM_RES_TAG ", tagName);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        
        if (errorCode == 0) {
        	if (resultListener != null) {
        		resultListener.onDeleteTagSuccess(tagName);
        	}
        }
	}

	public static XGResultListener getResultListener() {
		return resultListener;
	}

	/**
	 * Replaces the listener for all receivers; null detaches it, because both result callbacks
	 * check for null.
	 */
	public static void setResultListener(XGResultListener resultListener) {
		NotificatinReceiver.resultListener = resultListener;
	}
}
