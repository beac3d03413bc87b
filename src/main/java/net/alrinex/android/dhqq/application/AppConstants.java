/*
 * Holds the app's fixed strings and numbers: server addresses, the yanghao URL scheme with its
 * host and command signs, storage directory names, broadcast action names, message codes and
 * update status words. The three server addresses go through ip(), so one system property can
 * point them all at another host. Each address is resolved once, while the class is initialised.
 * Derived values such as the directory paths and URL_UPDATE_CONFIG are joined from constants
 * declared above them during that same initialisation.
 */
package net.alrinex.android.dhqq.application;

/**
 * 常量文件
 */

public class AppConstants {

	/**
	 * Resolved once at class initialisation. With no app.ip property the fixed address is used,
	 * and the result also feeds URL_UPDATE_CONFIG below.
	 */
	public static final String APP_IP = ip("203.0.113.10");
	public static final boolean WEIXIN_SHARE_FRIEND = true;//表示分享到朋友圈，false:表示分享好友



	@Deprecated
	public static final String APP_PORT = "29717";

	/**
	 * URL 参数分隔标志
	 * URL_DATA_SPLITE is a regular expression. The escaped bar matches a literal |, because a bare
	 * | in String.split is an empty alternation and would split between every character.
	 */
	public static final String URL_DATA_SPLITE = "\\|";
	/**
	 * URL 协议
	 */
	public static final String URL_SCHEMA = "yanghao";
	public static final String URL_HOST_TUNNEL_1 = "tunnel1";
	public static final String URL_SIGN_READFILE = "readfile"; // 读取文本
	public static final String URL_SIGN_WRITEFILE = "writefile"; // 写文本文件
	public static final String URL_SIGN_CREATFILE = "createfile"; // 创建文件
	public static final String URL_SIGN_DELFILE = "delfile"; // 删除文件
	public static final String URL_SIGN_ISFILEEXIST = "isfileexist"; // 判断文件是否存在
	public static final String URL_SIGN_PUSH = "push"; // 推送
	public static final String URL_SIGN_SOUND = "sound"; // 声音
	public static final String URL_SIGN_NOTIFY = "notify"; // 通知
	public static final String URL_SIGN_SHARE = "share"; // 分享
	public static final String URL_SIGN_LOCATION = "location"; // 定位
	public static final String URL_SIGN_SCREEN = "screen"; // 切换横屏与竖屏
	/**
	 * Unlike its neighbours this sign is mixed case, and String comparison is case-sensitive, so
	 * any match against it needs this exact spelling.
	 */
	public static final String URL_SIGN_DEVICE_ID = "GetDeviceid";
	public static final String URL_SIGN_VOICE_REC = "voicerec";
	public static final String URL_SIGN_WEB = "websocket";

	/**
	 * 目录
	 */
	public static final String APP_ROOT_DIR = "YouBi";
	/**
	 * Directory values carry no leading slash, so they are relative paths. Only APP_ROOT_DIR_LOG
	 * ends with a slash.
	 */
	public static final String APP_ROOT_DIR_USER_IMAGE_CACHE = APP_ROOT_DIR
			+ "/cache/userImage";
	public static final String APP_ROOT_DIR_APP = APP_ROOT_DIR + "/android/downAPP";
	public static final String APP_ROOT_DIR_LOG = APP_ROOT_DIR + "/android/Log/";
	/**
	 * Not prefixed with APP_ROOT_DIR, unlike the other directories here.
	 */
	public static final String APP_ROOT_DIR_SOUND = "audios";
	public static final String APP_ROOT_DIR_CACHE = APP_ROOT_DIR + "/android/downCache";
	public static final String APP_HTML_INDEX = "KLineGame_app.html"; //开发模式文件名字
	public static final String APP_DOWNLOAD_DIR = "YouBi/downloadfiledir";//下载文件的默认路径

	/**
	 * 最后的更新时间
	 */
	public static final String APP_UPDATE_START_TIME = "201607041620";
	/**
	 * AppContext writes this value back whenever it detects a new version code or a reinstall,
	 * resetting the stored file update time to "0".
	 */
	public static final String FILE_UPDATE_START_TIME = "0";

	/**
	 * 新版本下载完成的提示
	 */
	public static final String APP_UPDATE_INFO = "已下载最新应用，请安装，获取更多功能";

	/**
	 * 更新配置URL，后接时间戳
	 */
	public static final String URL_UPDATE_CONFIG = "http://"
			+ APP_IP
			+ "/ESBServlet?command=vms.getChangedListAction&appname=mobileconfig&time=";
	/**
	 * 下载配置文件URL
	 */
	public static final String URL_DOWNLOAD_CONFIG = "http://" + ip("203.0.113.20") + ":81/mobileconfig/config.xml";
	/**
	 * 从服务器获取的配置名
	 */
	public static final String CONFIG_UPDATE_NAME = "mobileconfig";
	/**
	 * 配置下载在本地的目录
	 */
	public static final String CONFIG_DIR = APP_ROOT_DIR + "/android/config";
	public static final String CONFIG_DIR_CACHE = APP_ROOT_DIR + "/android/configCache";
	/**
	 * 配置中的节点名
	 */
	public static final String CONFIG_NODE_NAME = "youbi365";

	/**
	 * App端跳转 action
	 */
	public static final String ACTION_JUMP = "com.xinyusoft.ACTION_JUMP";
	/**
	 * Broadcast action names. A sender and its receivers must use the identical string, so
	 * changing one value stops the matching receivers from firing.
	 */
	public static final String START_UPDATE = "com.xinyu.update";
	public static final String NO_NETWORK_JUMP = "com.xinyu.NO_NETWORK_JUMP";
	public static final String ACTION_XG_ALARM = "com.xinyusoft.ACTION_XG_ALARM";
	public static final String ACTION_DOWNLOAD_APP_PROGRESS = "com.xinyusoft.ACTION_DOWNLOAD_APP_PROGRESS";
	public static final String ACTION_NO_APP_UPDATE = "com.xinyusoft.ACTION_NO_APP_UPDATE";
	public static final String ACTION_SUB = "com.xinyu.ACTION_SUB";

	public static final String ACTION_UPLOAD = "com.vriteam.android.ke.ACTION_UPLOAD";
	public static final String ACTION_VOICE_REC_START = "com.vriteam.android.ke.ACTION_VOICE_REC_START";
	public static final String ACTION_VOICE_REC_STOP = "com.vriteam.android.ke.ACTION_VOICE_REC_STOP";
	public static final String ACTION_VOICE_REC_CANCEL = "com.vriteam.android.ke.ACTION_VOICE_REC_CANCEL";
	public static final String ACTION_GET_MESSAGE = "com.vriteam.android.ke.ACTION_GET_MESSAGE";
	public static final String ACTION_DEL_FILE = "com.vriteam.android.ke.ACTION_DEL_FILE";
	public static final String ACTION_WRITE_FILE = "com.vriteam.android.ke.ACTION_WRITE_FILE";
	public static final String ACTION_IS_FILE_EXIST = "com.vriteam.android.ke.ACTION_IS_FILE_EXIST";
	public static final String ACTION_READ_FILE = "com.vriteam.android.ke.ACTION_READ_FILE";
	public static final String ACTION_CREATE_FILE = "com.vriteam.android.ke.ACTION_CREATE_FILE";
	public static final String ACTION_PUSH = "com.vriteam.android.ke.ACTION_PUSH";
    public static final String ACTION_NOTIFY = "com.vriteam.android.ke.ACTION_NOTIFY";
	public static final String ACTION_PROGRESS_CHANGED = "com.vriteam.android.ke.ACTION_PROGRESS_CHANGED";
	public static final String ACTION_FINISH_LOARDING = "com.vriteam.android.ke.ACTION_FINISH_LOARDING";
	public static final String ACTION_LOCATION_START = "com.vriteam.android.ke.ACTION_LOCATION_START";
	public static final String ACTION_LOCATION_STOP = "com.vriteam.android.ke.ACTION_LOCATION_STOP";
	public static final String ACTION_LOCATION_ON_RECEIVE = "com.vriteam.android.ke.ACTION_LOCATION_ON_RECEIVE";
	public static final String ACTION_SEND_DEVICE_ID = "com.vriteam.android.ke.ACTION_SEND_DEVICE_ID";
	public static final String ACTION_SERVICE_DOWN_APP_SUC = "com.vriteam.android.ke.ACTION_SERVICE_DOWN_APP_SUC";//下载完成后发出的广播
	public static final String ACTION_WEBVIEW_SWITCH_SCREEN = "com.vriteam.android.ke.ACTION_WEBVIEW_SWITCH_SCREEN";//切换屏幕
	public static final String ACTION_WEBSOCKET_TO_HOME_MESSAGE = "com.vriteam.android.ke.ACTION_WEBSOCKET_TO_HOME_MESSAGE"; //接受Web的消息
	public static final String ACTION_WEBVIEW_PLAY_SOUND = "com.vriteam.android.ke.ACTION_WEBVIEW_PLAY_SOUND";


	/**
	 * MessageHandler
	 */
	public static final int MESSAGE_COMMON_UPDATE_SUC = 0;
	/**
	 * Message codes. Two codes handled by the same handler must not share a value. 40 to 44 are
	 * the file operations and 200 and 201 the progress messages.
	 */
	public static final int MESSAGE_COMMON_UPDATE_FAIL = 1;
	public static final int MESSAGE_HOME_UPDATA_APP_DIALOG = 11;
	public static final int MESSAGE_PROGRESS_CHANGED = 200;// 进度条相关
	public static final int MESSAGE_STEPPING_PROGRESS = 201;// 进度条相关
	public static final int MESSAGE_FILE_CREATE = 40;
	public static final int MESSAGE_FILE_DEL = 41;
	public static final int MESSAGE_FILE_WRITE = 42;
	public static final int MESSAGE_FILE_READ = 43;
	public static final int MESSAGE_FILE_IS_EXIST = 44;

	public static final int NUMBER_DOWN_ERROE_MAX_NUMBER = 5; // 下载APK失败或失败时的循环次数

	/**
	 * 通知相关
	 */
	public static final int NOTIFICATION_ID = 1024;// 通知id

	public static final String STATUS_ADD = "ADD"; // 配置更新状态
	public static final String STATUS_UPDATE = "UPDATE";
	public static final String STATUS_DELETE = "DELETE";

    /**
     * Port 9997 is fixed; only the host follows the app.ip property.
     */
    public static final String WEB_SOCKET_URL_1 = "ws://" + ip("203.0.113.30") + ":9997";

	/**
	 * The Java system property app.ip, when set, replaces the server IP of APP_IP,
	 * URL_DOWNLOAD_CONFIG and WEB_SOCKET_URL_1.
	 */
	private static String ip(String fixed) {
		// System.getProperty returns fixed when app.ip is unset. The callers are static
		// initialisers, so setting the property after this class has loaded changes nothing.
		return System.getProperty("app.ip", fixed);
	}

}
