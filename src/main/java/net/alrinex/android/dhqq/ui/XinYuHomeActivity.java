/*
 * Hosts the app's main WebView, which loads a local HTML page from the app's files directory and
 * talks to native code through a JavaScript interface object and through broadcasts. The inner
 * receiver handles each broadcast action as one native task (file work under the YouBi directory,
 * notifications, orientation, sounds, uploads, load progress). It reports each result by loading a
 * javascript: URL that calls the callback name the sender supplied. A main-thread Handler runs UI
 * work, including the Timer-driven steps that take the cover's progress bar to 100. init must run
 * in onCreate before any broadcast or message is handled, since both use the views and WebView it
 * sets up.
 */
package net.alrinex.android.dhqq.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.Window;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.umeng.analytics.MobclickAgent;
import com.yanghaofinancial.ybk.R;
import com.zs.myrecord.RecorderPopupWindow;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import qualanix.utils.ResizeBitmap;
import qualanix.utils.SaveBitmapUtils;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.application.YoubiConstants;
import net.alrinex.android.dhqq.js.Mphone;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.service.APPDownloadService;
import net.alrinex.android.dhqq.tool.MD5equalsmd5;
import net.alrinex.android.dhqq.tool.UpdateDialog;
import net.alrinex.android.dhqq.ui.view.NumberProgressBar;
import net.alrinex.android.dhqq.util.FileUtil;
import net.alrinex.android.dhqq.util.PlaySoundsUtil;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.StringUtil;
import net.alrinex.android.dhqq.util.UploadUtil;
import net.alrinex.android.dhqq.util.web.MyWebChromeClient;
import net.alrinex.android.dhqq.util.web.MyWebViewClient;
import net.alrinex.android.dhqq.util.web.WebsetUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class XinYuHomeActivity extends Activity {

	private static final String tag = "HomeActivity";
	/**
	 * Registered in regReceiver and unregistered in onDestroy.
	 */
	private InnerReceiver receiver;
	private Context context;
	private boolean isExit = false;

	/**
	 * container holds the cover overlay; the cover is removed once the stepped progress reaches
	 * 100, and bar shows that progress.
	 */
	private FrameLayout container;
	private FrameLayout cover;
	private ImageView imageCover;
	private NumberProgressBar bar;

	/**
	 * Created lazily on the first showUpdate that passes the MD5 check, then reused; its listeners
	 * reopen it through this field.
	 */
	private Dialog updataDialog;
	private ChangeFile updataInfo;

	/**
	 * Static, so every instance of this activity shares one WebView reference; the callback paths
	 * check it for null before loading a URL.
	 */
	private static WebView wv_load;
	private MyWebViewClient webClient;
	private String webIndex;

	final String mimeType = "text/html";
	final String encoding = "utf-8";

	/**
	 * Download directory from createDirInSDCard; isInYouBi measures every page-supplied path
	 * against its canonical form.
	 */
	private File genDir;

	/**
	 * Replaced by each steppingProgress call and cancelled when progress reaches 100 or the
	 * activity is destroyed.
	 */
	private Timer timer;
	private TimerTask task;

	/**
	 * Load progress, written by the progress broadcast on the main thread and by the timer thread,
	 * read by the handler; the stepping can push it past 100.
	 */
	private int progress = 0;

	/**
	 * Assigned at the end of init; the PUSH and NOTIFY branches use it.
	 */
	private NotificationManager nm;

	/**
	 * Read when a RESULT_TAKE_PHOTO result arrives: jsCallback names the page function to call,
	 * and resultTakePhotoPath is the image file used when the result carries no data URI.
	 */
	public String jsCallback;
	public String resultTakePhotoPath;
	
	/**
	 * Created on the first MSG_SHOW_RECORDER message and reused afterwards.
	 */
	private RecorderPopupWindow recorderPopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; requesting them later throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_home);
		// Set before init because the web clients, handler messages and receiver all use it.
		context = this;
		init();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// For an already running activity the new extra is loaded at once; getIntent() still
		// returns the original intent, since setIntent is not called.
		if (intent.hasExtra("jumpurl")) {
			webIndex = "file://" + this.getFilesDir().getAbsolutePath()
					+ File.separator + AppConstants.APP_ROOT_DIR
					+ File.separator + intent.getStringExtra("jumpurl");
			if (wv_load != null) {
				wv_load.loadUrl(webIndex);
			}
		}
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Recomputes webIndex from the current getIntent() extra but does not load it.
		if (this.getIntent().hasExtra("jumpurl")) {
			webIndex = "file://" + this.getFilesDir().getAbsolutePath()
					+ File.separator + AppConstants.APP_ROOT_DIR
					+ File.separator + this.getIntent().getStringExtra("jumpurl");
		}
		// Paired with MobclickAgent.onPause in onPause for session tracking.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 257 hands the returned "callback" extra to the page's nativeCallback
		// function, independent of the request code handled below.
		switch (resultCode) {
		case 257:
			String callback = data.getStringExtra("callback");
			if (wv_load != null) {
				wv_load.loadUrl("javascript:nativeCallback('" + callback + "')");
			}
			break;
		default:
			break;
		}

		// Two sources: a content URI in the result (read through the resolver) or, when there is
		// none, the file at resultTakePhotoPath.
		switch (requestCode) {
		case YoubiConstants.RESULT_TAKE_PHOTO:

			// The page receives keys r ("1"), path, and "64", the Base64 of the resized copy.
			JSONObject jsonObject = new JSONObject();
			if (data != null && data.getData() != null) {
				Uri uri = data.getData();
				if (uri != null) {
					LogUtils.d("get picture uri:" + uri.toString());
					try {
						InputStream is = context.getContentResolver().openInputStream(uri);
						// 压缩图片
						byte[] bytes;
						// The finally closes the stream even when reading fails.
						try {
							bytes = SaveBitmapUtils.getInstance().input2byte(is);
						} finally {
							is.close();
						}
						// The resized bitmap is saved to a new file, and that file, not the
						// original, is Base64-encoded.
						Bitmap bm = ResizeBitmap.decodeBitmapFromBytes(bytes, 480, 270);
						String path = SaveBitmapUtils.getInstance().save(context, bm);
						
						jsonObject.put("r", "1");
						jsonObject.put("path", path);
						jsonObject.put("64", FileUtil.encodeBase64File(path));
						
						if (wv_load != null) {
							// The JSON is embedded in single quotes, e.g.
							// cb('{"r":"1","path":...}').
							wv_load.loadUrl("javascript:" + jsCallback + "('" + jsonObject.toString() + "')");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// Here "path" reports the original camera file while "64" encodes the resized copy
				// saved by SaveBitmapUtils.
				if (wv_load != null) {
					try {
						jsonObject.put("r", "1");
						jsonObject.put("path", resultTakePhotoPath);
						// 压缩图片
						byte[] bytes = FileUtil.File2byte(resultTakePhotoPath);
						Bitmap bm = ResizeBitmap.decodeBitmapFromBytes(bytes, 480, 270);
						String base64 = FileUtil.encodeBase64File(SaveBitmapUtils.getInstance().save(context, bm));

						jsonObject.put("64", base64);
						wv_load.loadUrl("javascript:" + jsCallback + "('" + jsonObject.toString() + "')");
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppContext.log(tag, "方向改变");
	}

	@Override
	protected void onDestroy() {
		// Unregistering, closing the client and cancelling the timer stop broadcasts, web
		// callbacks and further stepping messages after destruction.
		super.onDestroy();
		if (receiver != null)
			unregisterReceiver(receiver);
		if (webClient != null)
			webClient.closeClient();
		if (timer != null)
			timer.cancel();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating anything, so the menu is empty.
		return true;
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the page's unionBack function; the activity does not finish here, and
		// history or home navigation happens in hybirdGoBack and hybridCanGoBack via handler
		// messages.
		if (wv_load != null) {
			wv_load.loadUrl("javascript:unionBack()");
		}
	}

	/**
	 * Goes back in WebView history if possible; otherwise launches the home screen, leaving this
	 * activity running instead of finishing it.
	 */
	public void hybirdGoBack() {
		if (wv_load != null) {
			if (wv_load.canGoBack()) {
				wv_load.goBack();
			} else {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);
			}
		}
	}
	
	/**
	 * Unlike hybirdGoBack, never navigates back; it leaves to the home screen only when the
	 * WebView has no history.
	 */
	public void hybridCanGoBack() {
		if (wv_load != null) {
			if (!wv_load.canGoBack()) {
				Intent homeIntent = new Intent(Intent.ACTION_MAIN);
				homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				homeIntent.addCategory(Intent.CATEGORY_HOME);
				startActivity(homeIntent);
			}
		}
	}

	private void init() {
		// Push registration only logs the device token or the error code and message.
		XGPushManager.registerPush(getApplicationContext(),
			     new XGIOperateCallback() {
			         @Override
			         public void onSuccess(Object data, int flag) {
			             Log.d("TPush","注册成功，设备token为：" + data);
			         }
			         @Override
			         public void onFail(Object data, int errCode, String msg) {
			             Log.d("TPush","注册失败，错误码：" + errCode +",错误信息：" + msg);
			         }
		});
		
		// Order matters: initObj finds wv_load and builds webIndex, initWeb configures wv_load,
		// and initIndex loads webIndex only after the clients and JS interface are attached.
		initObj();
		regReceiver();
		initWeb();
		initIndex();
		// Sends a message rather than showing the dialog, so it appears after onCreate returns.
		startUpdateDialog();

		// Broadcasts are delivered on the main thread, so none is handled before this method
		// returns and nm is set.
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}
	


	@SuppressLint("NewApi")
	private void initObj() {
		/*
		 * 创建下载目录
		 */
		genDir = FileUtil.getInstance().createDirInSDCard(
				AppConstants.APP_ROOT_DIR);

		/*
		 * 首页的webview
		 */
		wv_load = findViewById(R.id.wv_load);
		// Start page from preferences; a "jumpurl" extra below replaces it.
		webIndex = "file://"
				+ this.getFilesDir().getAbsolutePath() + File.separator  + AppConstants.APP_ROOT_DIR + File.separator
				+ PreferenceUtil.getInstance().getHttpIndex();
		System.out.println("webindex : " + webIndex);
		if (this.getIntent().hasExtra("jumpurl")) {
			webIndex = "file://"
					+ this.getFilesDir().getAbsolutePath() + File.separator  + AppConstants.APP_ROOT_DIR + File.separator
					+ this.getIntent().getStringExtra("jumpurl");
		}
		
		/*
		 * 自定义覆盖层
		 */
		container = findViewById(R.id.container);
		cover = findViewById(R.id.cover);
		imageCover = findViewById(R.id.imageCoverId);
		bar = findViewById(R.id.bar);

	}

	/*
	 * 注册广播
	 */
	private void regReceiver() {
		// Every action the receiver handles is listed here except ACTION_GET_MESSAGE.
		receiver = new InnerReceiver();
		IntentFilter filter = new IntentFilter();

		filter.addAction(AppConstants.ACTION_SERVICE_DOWN_APP_SUC);
		filter.addAction(AppConstants.ACTION_WEBSOCKET_TO_HOME_MESSAGE);
		filter.addAction(AppConstants.ACTION_WEBVIEW_SWITCH_SCREEN);
		filter.addAction(AppConstants.ACTION_WEBVIEW_PLAY_SOUND);
		filter.addAction(AppConstants.ACTION_SEND_DEVICE_ID);
		filter.addAction(AppConstants.ACTION_CREATE_FILE);
		filter.addAction(AppConstants.ACTION_DEL_FILE);
		filter.addAction(AppConstants.ACTION_WRITE_FILE);
		filter.addAction(AppConstants.ACTION_READ_FILE);
		filter.addAction(AppConstants.ACTION_IS_FILE_EXIST);
		filter.addAction(AppConstants.ACTION_PUSH);
		filter.addAction(AppConstants.ACTION_NOTIFY);
		filter.addAction(AppConstants.ACTION_FINISH_LOARDING);
		filter.addAction(AppConstants.ACTION_PROGRESS_CHANGED);
		filter.addAction(AppConstants.ACTION_VOICE_REC_START);
		filter.addAction(AppConstants.ACTION_VOICE_REC_STOP);
		filter.addAction(AppConstants.ACTION_VOICE_REC_CANCEL);
		
		filter.addAction(AppConstants.ACTION_LOCATION_ON_RECEIVE);
		filter.addAction(AppConstants.ACTION_LOCATION_START);
		filter.addAction(AppConstants.ACTION_LOCATION_STOP);
		
		filter.addAction(AppConstants.ACTION_SUB);
		
		filter.addAction(AppConstants.ACTION_UPLOAD);
		filter.addAction(AppConstants.ACTION_XG_ALARM);

		// 只接收持有本应用签名权限的发送者（即本应用自己）的广播
		registerReceiver(receiver, filter, getPackageName() + ".permission.HOME_BROADCAST", null);
	}

	private void initWeb() {
		// Settings are applied before the JS interface is added and before any page loads.
		WebsetUtil.webset(wv_load);
		// Exposes a Mphone object bound to this activity to page scripts under the name "Mphone".
		wv_load.addJavascriptInterface(new Mphone(this), "Mphone");
		wv_load.setBackgroundColor(Color.BLACK);

		webClient = new MyWebViewClient(context);
		wv_load.setWebViewClient(webClient);
		wv_load.setWebChromeClient(new MyWebChromeClient(context));

		// Stores the WebView's user-agent string after WebsetUtil has configured it.
		PreferenceUtil.getInstance().setWebViewUA(getWebUA());
	}

	private void initIndex() {
		wv_load.loadUrl(webIndex);
	}

	private void startUpdateDialog() {
		// The flag marks a downloaded update waiting to install; the handler shows the dialog
		// later.
		if (PreferenceUtil.getInstance().isNextToInstall()) {
			handler.sendEmptyMessage(AppConstants.MESSAGE_HOME_UPDATA_APP_DIALOG);
		}
	}

	public Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			// Each step shows progress and schedules the next one; once it reaches 100 the chain
			// stops and the cover is taken off the container. Starting at 95, one step gives
			// max(96, 104) = 104, which ends the chain.
			case AppConstants.MESSAGE_STEPPING_PROGRESS:
				bar.setProgress(progress);
				if (progress < 100) {
					steppingProgress();
				} else {
					// timer is non-null here because this message is sent only from a timer task.
					timer.cancel();
					container.removeView(cover);
				}
				break;
			case AppConstants.MESSAGE_HOME_UPDATA_APP_DIALOG:
				showUpdate();
				break;
			case YoubiConstants.MSG_GO_BACK:
				hybirdGoBack();
				break;
			case YoubiConstants.MSG_CAN_GO_BACK:
				hybridCanGoBack();
				break;
			case YoubiConstants.MSG_SHOW_RECORDER:
				// Shown anchored at the bottom center of container, and not shown a second time
				// while already visible.
				if (recorderPopupWindow == null) {
					recorderPopupWindow = new RecorderPopupWindow(context);
				}
				if (!recorderPopupWindow.isShowing()) {
					recorderPopupWindow.showAtLocation(container, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
				}
				break;
			case YoubiConstants.MSG_DISMISS_RECORDER:
				if (recorderPopupWindow != null && recorderPopupWindow.isShowing()) {
					recorderPopupWindow.dismiss();
				}
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own handleMessage run too.
			return false;
		}
	});

	protected void showUpdate() {
		// Nothing happens while a download is still running; otherwise the stored MD5 is compared
		// with the file at getDownAppDir.
		updataInfo = PreferenceUtil.getInstance().getUpdateInfo();
		if (!PreferenceUtil.getInstance().getDownloadingApp()) {
			if (MD5equalsmd5.isEquals(updataInfo.getMd5(), PreferenceUtil
					.getInstance().getDownAppDir())) {
				String title = "应用升级消息";
				String info = AppConstants.APP_UPDATE_INFO;
				if (updataDialog == null) {
					updataDialog = UpdateDialog.createDialog(context, title, info,
							"马上安装", "取消", new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// After starting the installer the dialog is re-shown 200 ms
									// later, so it keeps returning until the negative button
									// finishes the activity.
									openApp();
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (!updataDialog.isShowing()) {
												updataDialog.show();
											}
										}
									}, 200);
								}
							}, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							}, new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									// Cancelling (for example with Back) also re-shows the dialog
									// after 200 ms, so the dialog can only be left through its two
									// buttons.
									handler.postDelayed(new Runnable() {

										@Override
										public void run() {
											if (!updataDialog.isShowing()) {
												updataDialog.show();
											}
										}
									}, 200);
								}
							});
				}
				if (!updataDialog.isShowing()) {
					updataDialog.show();
				}
			} else {
				AppContext.log(tag, "APP 下载校验错误");
				// The flag is cleared before the download restarts, so startUpdateDialog stays
				// quiet until a later success broadcast.
				PreferenceUtil.getInstance().setNextToInstall(false);
				APPDownloadService.startDownloadService(this, PreferenceUtil
						.getInstance().getAppUpdateTime());
			}
		}
	}

	/*
	 * 广播实体
	 */
	private class InnerReceiver extends BroadcastReceiver {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(final Context mContext, Intent intent) {
			// Runs on the main thread; each branch matches one registered action.
			final String action = intent.getAction();
			if (AppConstants.ACTION_SERVICE_DOWN_APP_SUC.equals(action)) {
				handler.sendEmptyMessage(AppConstants.MESSAGE_HOME_UPDATA_APP_DIALOG);
			} else if (AppConstants.ACTION_WEBSOCKET_TO_HOME_MESSAGE
					.equals(action)) {
				Log.d("回调函数", "home acitivty receiver");
				// The message is passed as a quoted argument: message hi with callback onMsg loads
				// javascript:onMsg('hi').
				String msg = intent.getStringExtra("message");
				String callback = intent.getStringExtra("callback");
				if (StringUtil.isNullOrEmpty(msg)) {
					Log.d("回调函数", "msg is null");
				} else {
					if (wv_load != null) {
						Log.d("回调函数", "webview load in " + callback);
						String url = "javascript:" + callback.trim() + "('"
								+ msg + "')";
						AppContext.log(tag, "-->" + url + "<--");
						wv_load.loadUrl(url);
					}
				}
			} else if (AppConstants.ACTION_WEBVIEW_SWITCH_SCREEN
					.equals(action)) {
				// 1 (the default when absent) is sensor landscape, 2 sensor portrait, 3 free
				// sensor; other values leave orientation unchanged.
				int screen = intent.getIntExtra("screen",
						1);
				if (screen == 1) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
				} else if (screen == 2) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
				} else if (screen == 3) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
			} else if (AppConstants.ACTION_WEBVIEW_PLAY_SOUND.equals(action)) {
				// -1 means no sound id; a valid id plays 200 ms later.
				final int soundId = intent.getIntExtra("soundId", -1);
				if (soundId != -1)
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PlaySoundsUtil.getInstance().play(soundId, 0);
						}
					}, 200);
			} else if (AppConstants.ACTION_SEND_DEVICE_ID.equals(action)) {
				Log.d("回调函数", "home acitivty receiver");
				String deviceId = intent.getStringExtra("deviceId");
				String callback = intent.getStringExtra("callback");
				if (StringUtil.isNullOrEmpty(deviceId)) {
					Log.d("回调函数", "deviceId is null");
				} else {
					if (wv_load != null) {
						Log.d("回调函数", "deviceId: " + deviceId + " callback: "
								+ callback);
						String url = "javascript:" + callback.trim() + "('"
								+ deviceId + "')";
						AppContext.log(tag, "-->" + url + "<--");
						wv_load.loadUrl(url);
					}
				}
			} else if (AppConstants.ACTION_CREATE_FILE.equals(action)) {
				final String fileDir = intent.getStringExtra("fileDir");
				final String fileName = intent.getStringExtra("fileName");
				final String callback = intent.getStringExtra("callback");
				// A one-element array lets the runnable write the result: 2 initially, 0 created,
				// 1 failed.
				final int[] sign = { 2 };
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// fileDir and fileName are joined with no separator, so fileDir "a/"
							// with fileName "b.txt" checks and creates YouBi/a/b.txt.
							if (!isInYouBi(fileDir + fileName))
								throw new IOException("not in YouBi: " + fileDir + fileName);
							File file = FileUtil.getInstance()
									.createFileInSDCard(
											"YouBi/"
													+ fileDir + fileName);
							Log.d(this.getClass().getName(),
									file.getAbsolutePath());
							sign[0] = 0;
						} catch (IOException e) {
							e.printStackTrace();
							sign[0] = 1;
						}
						if (wv_load != null) {
							Log.d("回调函数", " callback: " + callback);
							String url = "javascript:" + callback.trim()
									+ "('" + sign[0] + "')";
							AppContext.log(tag, "-->" + url + "<--");
							wv_load.loadUrl(url);
						}
					}
				});

			} else if (AppConstants.ACTION_DEL_FILE.equals(action)) {
				final String fileDir = intent.getStringExtra("fileDir"); // 文件目录
				final String fileName = intent.getStringExtra("fileName"); // 文件名称
				final String callback = intent.getStringExtra("callback");
				final int[] sign = { 2 }; // 0 表示删除成功  1 表示删除失败
				
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							// The check inserts "/" between dir and name, while delete receives
							// them separately; a FileNotFoundException or IOException skips the
							// assignment, so the page receives 2.
							boolean tmpSign = isInYouBi(fileDir + "/" + fileName) && FileUtil
									.getInstance()
									.delete(new File(FileUtil.getInstance()
											.getPathSDCard()
											+ "YouBi/"
											+ fileDir), fileName);
							sign[0] = tmpSign ? 0 : 1;
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							// 文件不存在
						} catch (IOException e) {
							e.printStackTrace();
						}
						if (wv_load != null) {
							Log.d("回调函数", " callback: " + callback);
							String url = "javascript:" + callback.trim() + "('"
									+ sign[0] + "')";
							AppContext.log(tag, "-->" + url + "<--");
							wv_load.loadUrl(url);
						}
					}
				});
			} else if (AppConstants.ACTION_READ_FILE.equals(action)) {
				final String filePath = intent.getStringExtra("filePath"); // 文件路径（带文件名）
				final String callback = intent.getStringExtra("callback");
				final int[] sign = { 2 };
				// Arrays let the posted runnable hand bytes and text to the callback code after
				// the try block.
				final byte[][] bytes = { null };
				final String[] content = { null };
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (!isInYouBi(filePath))
								throw new FileNotFoundException("not in YouBi: " + filePath);
							bytes[0] = FileUtil.getInstance().readFromSD(
									"YouBi/" + filePath);
							// Bytes are decoded with the platform charset, Base64-encoded, then
							// stripped of line breaks to fit one JS string literal; on failure
							// content stays null and the call becomes cb('1','null').
							content[0] = new String(bytes[0]);
							content[0] = Base64.encode(content[0]);
							content[0] = content[0].replaceAll("\n|\r", "");
							sign[0] = 0;
						} catch (Exception e) {
							sign[0] = 1;
							e.printStackTrace();
						}
						if (wv_load != null) {
							Log.d("回调函数", " callback: " + callback);
							String url = "javascript:" + callback.trim()
									+ "('" + sign[0] + "','" + content[0]
									+ "')";
							AppContext.log(tag, "-->" + url + "<--");
							wv_load.loadUrl(url);
						}
					}

				});
			} else if (AppConstants.ACTION_WRITE_FILE.equals(action)) {
				final String filePath = intent.getStringExtra("filePath");
				final String callback = intent.getStringExtra("callback");
				final String strBase64 = intent.getStringExtra("StrBase64");
				final int[] sign = { 2 };
				handler.post(new Runnable() {

					@Override
					public void run() {
						try {
							if (!isInYouBi(filePath))
								throw new FileNotFoundException("not in YouBi: " + filePath);
							// Line breaks are removed before decoding; the decoded String is
							// turned back into bytes with the platform charset, and any exception,
							// including a missing StrBase64 extra, yields 1.
							String decodeStrBase64 = Base64.decode(strBase64.replaceAll(
									"\n|\r", ""));
							FileUtil
									.getInstance()
									.write2SDFromByte(
											"YouBi/"
													+ filePath,
											decodeStrBase64.getBytes());
							sign[0] = 0;
						} catch (Exception e) {
							sign[0] = 1;
						}
						if (wv_load != null) {
							Log.d("回调函数", " callback: " + callback);
							String url = "javascript:" + callback.trim() + "('"
									+ sign[0] + "')";
							AppContext.log(tag, "-->" + url + "<--");
							wv_load.loadUrl(url);
						}
					}

				});
			} else if (AppConstants.ACTION_IS_FILE_EXIST.equals(action)) {
				final String filePath = intent.getStringExtra("filePath");
				final String callback = intent.getStringExtra("callback");
				// Runs synchronously here rather than through the handler; 0 means the file exists
				// inside YouBi, 1 otherwise.
				int sign;
				if (isInYouBi(filePath) && FileUtil.getInstance().isFileExist(
						"YouBi/" + filePath)) {
					sign = 0;
				} else {
					sign = 1;
				}
				if (wv_load != null) {
					Log.d("回调函数", " callback: " + callback);
					String url = "javascript:" + callback.trim() + "('" + sign
							+ "')";
					AppContext.log(tag, "-->" + url + "<--");
					wv_load.loadUrl(url);
				}
			} else if (AppConstants.ACTION_PUSH.equals(action)) {
				String userName = intent.getStringExtra("userName");
				String userMessage = intent.getStringExtra("userMessage");

				// Uses the cached user image if present, else the launcher icon.
				Bitmap userImage = findUserImage(userName);

				Intent notifyIntent = new Intent(context, XinYuHomeActivity.class);
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						notifyIntent, 0);
				// Ticker is "【app name】  user: message"; the fixed NOTIFICATION_ID means each push
				// replaces the previous one.
				Notification notify = new Notification.Builder(context)
						.setAutoCancel(true)
						.setTicker(
								"【"
										+ getResources().getString(
												com.zs.myrecord.R.string.app_name) + "】  "
										+ userName + ": " + userMessage)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(userName).setContentText(userMessage)
						.setLargeIcon(userImage).setDefaults(Notification.DEFAULT_ALL)
						.setContentIntent(pi).build();
				nm.notify(AppConstants.NOTIFICATION_ID, notify);
			} else if (AppConstants.ACTION_NOTIFY.equals(action)) {
				// notifyId must be a decimal integer string; Integer.parseInt below throws
				// otherwise.
				String notifyId = intent.getStringExtra("notifyId");
				String tickerText = intent.getStringExtra("tickerText");
				String contentTitle = intent.getStringExtra("contentTitle");
				String contentText = intent.getStringExtra("contentText");
				int largeIconFlag = intent.getIntExtra("largeIconFlag", 0);
				Bitmap userImage = null;

				Intent notifyIntent = new Intent(context, XinYuHomeActivity.class);
				PendingIntent pi = PendingIntent.getActivity(context, 0,
						notifyIntent, 0);
				Notification notify = new Notification.Builder(context)
						.setAutoCancel(true).setTicker(tickerText)
						.setSmallIcon(R.drawable.ic_launcher)
						.setContentTitle(contentTitle).setContentText(contentText)
						.setDefaults(Notification.DEFAULT_ALL).setContentIntent(pi)
						.build();
				// The large icon is set on the built notification's field: flag 0 gives the
				// launcher icon, 1 the cached image named by imageName, any other value none.
				if (largeIconFlag == 0) {
					userImage = BitmapFactory.decodeResource(getResources(),
							R.drawable.ic_launcher);
				} else if (largeIconFlag == 1) {
					String imageName = intent.getStringExtra("imageName");
					userImage = findUserImage(imageName);
				}
				notify.largeIcon = userImage;
				nm.notify(Integer.parseInt(notifyId), notify);
			} else if (AppConstants.ACTION_FINISH_LOARDING.equals(action)) {
				// Page load finished: starts the timer steps that carry the bar to 100.
				steppingProgress();
			} else if (AppConstants.ACTION_PROGRESS_CHANGED.equals(action)) {
				int newProgress = intent.getIntExtra("newProgress", 0);

				// Scales page progress by 0.95 so loading reaches at most 95; e.g. 50 becomes 47,
				// and stepping supplies the rest.
				progress = (int) (newProgress * 0.95);
				bar.setProgress(progress);

			} else if (AppConstants.ACTION_GET_MESSAGE.equals(action)) {

			} else if (AppConstants.ACTION_LOCATION_ON_RECEIVE
					.equals(action)) {
				String addr = intent.getStringExtra("addr");
				String longitude = intent.getStringExtra("longitude");
				String latitude = intent.getStringExtra("latitude");

				HashMap<String, String> location = new HashMap<String, String>();
				location.put("addr", addr);
				location.put("longitude", longitude);
				location.put("latitude", latitude);

			} else if (AppConstants.ACTION_SUB.equals(action)) {

			} else if (AppConstants.ACTION_UPLOAD.equals(action)) {
				String filePath = intent.getStringExtra("filePath");
				String url = intent.getStringExtra("url");
				final String callback = intent.getStringExtra("callback");
				// The callback takes (ok, current, total): a path outside YouBi gives (0,0,0) and
				// skips the upload.
				if (!isInYouBi(filePath)) {
					if (wv_load != null)
						wv_load.loadUrl("javascript:" + callback.trim() + "(0,0,0)");
					return;
				}
				
				UploadUtil.upLoad(
						FileUtil.getInstance().getFileInSDCard("YouBi/" + filePath),
						url,
						new RequestCallBack<String>(){

							@Override
							public void onSuccess(ResponseInfo<String> responseInfo) {
								LogUtils.d("upload success:" + responseInfo.result);	
								if (wv_load != null) {
									Log.d("回调函数", " callback: " + callback);
									String url = "javascript:" + callback.trim() + "(1,0,0)";
									wv_load.loadUrl(url);
								}
							}

							@Override
							public void onFailure(HttpException exception,
									String strMsg) {
								LogUtils.d("upload HttpException:" + strMsg);
								if (wv_load != null) {
									Log.d("回调函数", " callback: " + callback);
									String url = "javascript:" + callback.trim() + "(0,0,0)";
									wv_load.loadUrl(url);
								}
							}
						
							@Override
							public void onLoading(long total, long current,
									boolean isUploading) {
								if (isUploading) {
									LogUtils.d("upload: " + current + "/" + total);
									if (wv_load != null) {
										Log.d("回调函数", " callback: " + callback);
										// Progress is reported only while uploading; success ends
										// with (1,0,0) and failure with (0,0,0).
										String url = "javascript:" + callback.trim() + "(1," + current + "," + total + ")";
										wv_load.loadUrl(url);
									}
								} else {
									LogUtils.d("reply: " + current + "/" + total);
								}
							}
						}
					);
			} else if (AppConstants.ACTION_XG_ALARM.equals(action)) {
				//调用回调
				if(!TextUtils.isEmpty(YoubiConstants.alarmCallbackName) && wv_load != null) {
					// The function name is stored in a static field and called with no arguments.
					String url = "javascript:" + YoubiConstants.alarmCallbackName.trim() + "()";
					LogUtils.d("XG_ALARM:" + url);
					wv_load.loadUrl(url);
				}
			}
		}
	}

	/*
	 * 页面给出的路径（相对 YouBi 目录）是否仍在 YouBi 目录内
	 */
	private boolean isInYouBi(String path) {
		try {
			// Canonical paths resolve ".." and links, so "a/../../x" falls outside and fails;
			// adding the separator to both sides stops a sibling such as "YouBi2" from matching
			// the prefix. Any IOException counts as outside.
			return (FileUtil.getInstance().getFileInSDCard("YouBi/" + path).getCanonicalPath() + File.separator)
					.startsWith(genDir.getCanonicalPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private Bitmap findUserImage(String userName) {
		// Looks for <userName>.jpg in the user-image cache and falls back to the launcher icon
		// when it is absent.
		if (FileUtil.getInstance().isFileExist(
				AppConstants.APP_ROOT_DIR_USER_IMAGE_CACHE,
				userName + ".jpg")) {
			return BitmapFactory.decodeFile(FileUtil.getInstance()
					.getPathSDCard()
					+ "YouBi/cache/userImage/"
					+ userName + ".jpg");
		} else {
			return BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
	}

	/*
	 * 打开APP
	 */
	private void openApp() {
		// Opens the downloaded APK at getDownAppDir with the package installer through a file Uri.
		Intent openIntent = new Intent();
		openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		openIntent.setAction(Intent.ACTION_VIEW);
		Uri uri = Uri.fromFile(new File(PreferenceUtil.getInstance()
				.getDownAppDir()));
		AppContext.log(tag, "文件路径：" + uri.toString());
		openIntent.setDataAndType(uri,
				"application/vnd.android.package-archive");
		context.startActivity(openIntent);
	}

	/*
	 * 获取UserAgent
	 */
	private String getWebUA() {
		// Reads the user agent from wv_load, so initWeb must have found and configured it first.
		return wv_load.getSettings().getUserAgentString();
	}

	/*
	 * 进度每次增加10%（至少加1），到100后由handler移除覆盖层
	 */
	private void steppingProgress() {
		// Cancelling the previous timer keeps one step pending at a time; each step fires once
		// after 8 ms, and the handler starts the next.
		if (timer != null)
			timer.cancel();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				// Grows by 10% but at least 1: 5 becomes 6, 50 becomes 55, 95 becomes 104.
				progress = Math.max(progress + 1, (int) (progress * 1.1));
				Message message = new Message();
				message.what = AppConstants.MESSAGE_STEPPING_PROGRESS;
				// The handler reads the progress field, not arg1.
				message.arg1 = progress;
				handler.sendMessage(message);
			}
		};
		timer.schedule(task, 8);
	}
}
