/*
 * Holds the names used between the H5 page and native code. These are the keys action,
 * callbackName and param, the action strings the native side recognises, message codes for the
 * recorder and back navigation, a photo result code, and the yanghao scheme with its native host.
 * Every value is a constant except alarmCallbackName, which is a mutable static field.
 */
package net.alrinex.android.dhqq.application;

public class YoubiConstants {

	// Native-----------------------------------------------------------------------------------------
	// 常用值
	public static final String NATIVE_ACTION = "action";
	public static final String NATIVE_CALLBACK_NAME = "callbackName";
	public static final String NATIVE_PARAM = "param";

	/**
	 * The only non-final field. It starts empty and holds one callback name for the whole process,
	 * and each write replaces the previous one.
	 */
	public static String alarmCallbackName = "";

	// ----------Action
	public static final String NATIVE_DISMISS_RECORDER = "dismissRecorder"; // 消失录制框
	public static final String NATIVE_SHOW_RECORDER = "showRecorder"; // 显示录制界面
	public static final String NATIVE_SHARE_URL = "shareUrl"; // 分享链接
	public static final String NATIVE_SHARE_URL_TO_QQ = "shareUrlToQQ"; // 分享链接到QQ
	public static final String NATIVE_SHARE_SCREEN = "shareScreen"; // 分享截图
	public static final String NATIVE_EXIT = "exit"; // 退出
	public static final String NATIVE_IS_BACKGROUND = "isBackground"; // 是否在后台
	public static final String NATIVE_SAVE_SCREEN = "captureScreen"; // 截屏
	public static final String NATIVE_PUSH_TAG = "pushTag"; // 推送的Tag
	public static final String NATIVE_CAN_GO_BACK = "canGoBack"; // H5是否能后退
	public static final String NATIVE_NEW_WEB_PAGE = "newWebPage"; // 打开新H5页面
	public static final String NATIVE_GO_BACK = "goBack"; // H5后退
	public static final String NATIVE_OUT_WEB = "outWeb";
	public static final String NATIVE_TAKE_PHOTO = "takePhoto"; // 拍照
	public static final String NATIVE_SEND_SCREEN_TO_QQ = "sendScreenToQQ"; // 发送QQ
	public static final String NATIVE_SEND_SCREEN_TO_WECHAT = "sendScreenToWX"; // 发送微信
	public static final String NATIVE_XG_UNREGISTER = "xgUnregister"; // 信鸽反注册
	public static final String NATIVE_XG_REGISTER = "xgRegister"; // 信鸽注册
	public static final String NATIVE_SOUND = "sound"; // 声音
	/**
	 * All lower case, unlike the camel-case actions around it, and a case-sensitive match needs
	 * this exact spelling.
	 */
	public static final String NATIVE_ALARM_CALLBACK = "alarmcallback";
	public static final String NATIVE_LIVE_PORTRAIT = "livePortrait"; //   直播竖屏展示

	public static final String NATIVE_NAVIGATION_QUALANIX = "qualanix_new";

	// --------DataKey
	public static final String NATVIE_ACTION_JUMP = "jump"; // 跳转到某个界面
	// Native-----------------------------------------------------------------------------------------

	/**
	 * 录制界面显示
	 */
	public static final int MSG_SHOW_RECORDER = 2354;
	/**
	 * 隐藏录制界面
	 */
	public static final int MSG_DISMISS_RECORDER = 2355;
	/**
	 * The MSG_* codes run from 2354 to 2357. They must not collide with other codes handled by the
	 * same handler.
	 */
	public static final int MSG_GO_BACK = 2356;
	public static final int MSG_CAN_GO_BACK = 2357;
	public static final int RESULT_TAKE_PHOTO = 800;

	/**
	 * 定义的域名
	 * YANGHAO_SCHEME has the same value as AppConstants.URL_SCHEMA.
	 */
	public static final String YANGHAO_SCHEME = "yanghao";
	public static final String YANGHAO_NATIVE = "native.sample-app.example";
}
