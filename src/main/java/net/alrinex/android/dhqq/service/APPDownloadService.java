/*
 * Checks the server for a newer app build and downloads it in the background. startDownloadService
 * puts a check time into an intent, and onHandleIntent hands that time to checkApp, which sends an
 * asynchronous GET. A non-null parsed ChangeFile is stored in preferences, and its path gives both
 * the download URL and a target under the app download directory. startDownload fetches the file
 * and, on success, records the saved path and install flags. Network, parse and download failures,
 * and an empty result, broadcast ACTION_NO_APP_UPDATE; progress is broadcast as percentage text.
 */
package net.alrinex.android.dhqq.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.tool.ModelToModelUtil;
import net.alrinex.android.dhqq.util.FileUtil;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.UrlUtil;

import org.json.JSONException;

public class APPDownloadService extends IntentService {

	/**
	 * 上次app更新时间
	 */
	static final String EXTRA_CHECK_TIME = "APPDownloadService.CHECK_TIME";

	/**
	 * A null checkTime arrives as a missing extra, and onHandleIntent then skips the check.
	 */
	public static void startDownloadService(Context context, String checkTime) {

		Intent intent = new Intent(context, APPDownloadService.class);
		intent.putExtra(EXTRA_CHECK_TIME, checkTime);

		context.startService(intent);

		LogUtils.d("start APPDownloadService with checkTime:" + checkTime);

	}

	/**
	 * IntentService needs a no-argument constructor; the string names its worker thread.
	 */
	public APPDownloadService() {
		super("APPDownloadService");
	}

	/**
	 * A null intent or a missing check time does nothing.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtils.d("-> onHandleIntent");

		String checkTime = null;

		if (intent != null) {
			checkTime = intent.getStringExtra(EXTRA_CHECK_TIME);
		}

		if (checkTime != null) {
			checkApp(checkTime);
		}
	}

	/**
	 * 检查app版本更新
	 * 
	 * @param checkTime
	 *            time
	 */
	private void checkApp(String checkTime) {

		String checkUrl = UrlUtil.getNewVersionUrl(checkTime);

		LogUtils.d("check app url:" + checkUrl);
		HttpUtils http = new HttpUtils();
		// send is asynchronous: onHandleIntent returns before the response arrives, and the
		// callbacks later call sendBroadcast on this service instance.
		http.send(HttpRequest.HttpMethod.GET, checkUrl, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException e, String msg) {
				LogUtils.d("check app failed with error:" + msg);
				sendBroadcast(new Intent(AppConstants.ACTION_NO_APP_UPDATE));
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// A malformed response is reported the same way as "no update".
				try {
					parseAppCheckResult(responseInfo.result);

				} catch (JSONException e) {
					LogUtils.d("app check 解析json错误");
					e.printStackTrace();
					sendBroadcast(new Intent(AppConstants.ACTION_NO_APP_UPDATE));
				}
			}
		});
	}

	/**
	 * 解析app检查结果
	 * 
	 * @param result
	 * @throws JSONException
	 */
	private void parseAppCheckResult(String result) throws JSONException {
		// A null result means no update; a JSONException thrown here is handled by the onSuccess
		// caller.
		ChangeFile updataInfo = ModelToModelUtil.String2Update(result);

		if (updataInfo != null) {
			// 有app更新，可以进入下载状态
			LogUtils.d("app check 有返回结果");
			// Update info and the cache time are saved before the download starts, so they persist
			// even if the download later fails.
			PreferenceUtil.getInstance().setUpdateInfo(updataInfo);

			PreferenceUtil.getInstance().setAppCacheTime(updataInfo.getUpdatetime());

			String url = UrlUtil.getDownlaodAppUrl(updataInfo.getPath());

			LogUtils.d("app 下载地址：" + url);

			File targetFile = FileUtil.getInstance().createDirInSDCard(AppConstants.APP_ROOT_DIR_APP);

			// getPath() is both the URL suffix and the file name relative to the directory; for
			// example, "v2/app.apk" lands at <dir>/v2/app.apk.
			final String filePath = targetFile.getAbsolutePath() + File.separator + updataInfo.getPath();

			LogUtils.d("app save path:" + filePath);

			// A path such as "../x.apk" resolves outside the directory; the method then returns
			// without downloading and without any broadcast.
			if (!isInsideDir(targetFile, filePath)) {
				LogUtils.d("app save path out of download dir:" + filePath);
				return;
			}

			startDownload(url, filePath);

		} else {
			// 无app更新
			LogUtils.d("app check 无更新");
			sendBroadcast(new Intent(AppConstants.ACTION_NO_APP_UPDATE));
		}
	}

	/**
	 * 判断文件路径是否位于指定目录之内
	 */
	private static boolean isInsideDir(File dir, String filePath) {
		// Canonical paths resolve ".." and symbolic links. Appending a separator to the base makes
		// "/sd/app2/x" fail against base "/sd/app", and the base directory itself fails too. An
		// IOException counts as outside.
		if (dir == null || filePath == null) {
			return false;
		}
		try {
			String base = dir.getCanonicalPath();
			String target = new File(filePath).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * 开始下载
	 * 
	 * @param url
	 * @param targetFilePath
	 */
	private void startDownload(final String url,final String targetFilePath) {
		HttpUtils http = new HttpUtils();
		http.download(url, targetFilePath, false, true, new RequestCallBack<File>() {
			@Override
			public void onSuccess(ResponseInfo<File> responseInfo) {
				LogUtils.d("app download success");
				// 通知广播下载成功了
				PreferenceUtil.getInstance().setDownAppDir(targetFilePath);
				PreferenceUtil.getInstance().setNextToInstall(true);
				PreferenceUtil.getInstance().setDownloadingApp(false);
				sendBroadcast(new Intent(AppConstants.ACTION_SERVICE_DOWN_APP_SUC));
			}

			@Override
			public void onFailure(HttpException e, String s) {
				LogUtils.d("app download failure with exception:" + e.getMessage());
				sendBroadcast(new Intent(AppConstants.ACTION_NO_APP_UPDATE));
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {

				LogUtils.d("onLoading->total:" + total + " current:" + current + " isUploading:" + isUploading);

				// total is the content length and is not positive when unknown, so no progress is
				// sent. For example, current 3072000 of total 10240000 gives 100*3072000/10240000
				// = 30, sent as "…30%". Multiplying first in long arithmetic keeps whole percents
				// instead of 0.
				if (total > 0) {// 长度未知时不显示进度
					Intent intent = new Intent(AppConstants.ACTION_DOWNLOAD_APP_PROGRESS);
					intent.putExtra("downloadProgress", "应用正在升级：" + (100 * current / total) + "%");
					sendBroadcast(intent);
				}

				super.onLoading(total, current, isUploading);
			}
		});
	}
}
