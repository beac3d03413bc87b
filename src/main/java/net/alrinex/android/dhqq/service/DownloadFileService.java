/*
 * Fetches a list of changed files from the server and mirrors them into SD-card directories.
 * onStartCommand admits one task at a time through hadTask. initCheck resumes an unfinished run
 * straight into WorkThread when preferences mark a download in progress; otherwise initCheckFile
 * asks the server for changes since the stored update time. parseFileCheckResult stores the list
 * through changeFileDao on a helper thread. WorkThread then deletes, verifies or downloads each
 * pending entry, moving failures to the back of its list. hadTask is reset on request or parse
 * failure, on a rejected or empty result, and when the WorkThread loop finishes.
 */
package net.alrinex.android.dhqq.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.dao.ChangeFileDao;
import net.alrinex.android.dhqq.dao.ChangeFileDaoImpl;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.tool.MD5equalsmd5;
import net.alrinex.android.dhqq.tool.ModelToModelUtil;
import net.alrinex.android.dhqq.util.FileUtil;
import net.alrinex.android.dhqq.util.HttpDownloader;
import net.alrinex.android.dhqq.util.MD5Util;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.StringUtil;
import net.alrinex.android.dhqq.util.TimeUtil;
import net.alrinex.android.dhqq.util.UrlUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查文件更新并下载变更文件的服务
 */
public class DownloadFileService extends Service {

	/**
	 * Also the monitor WorkThread locks, so only one WorkThread processes the list at a time in
	 * this process.
	 */
	private static final String TAG = "DownloadFileService";

	/**
	 * 是否有下载任务进行
	 */
	private volatile boolean hadTask;
	/**
	 * 下载任务执行线程
	 */
	private WorkThread workThread;
	/**
	 * 数据库对象
	 */
	private ChangeFileDao changeFileDao;
	/**
	 * 下载的缓存路径（手机SD卡）
	 */
	private File genCache;
	/**
	 * 下载的替换路径（手机SD卡）
	 */
	private File gen;
	/**
	 * 上下文对象
	 */
	private DownloadFileService context;

	@Override
	public void onCreate() {
		AppContext.log(TAG, "file service onCreate");
		AppContext.log("定时测试", "DownloadFileService onCreate");
		super.onCreate();
		initObj();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		AppContext.log(TAG, "打开：" + TAG);
		AppContext.log("定时测试", "DownloadFileService 开启检查");

		// A start during a task is logged and ignored. Otherwise the old WorkThread is told to
		// stop and a fresh one is built; a Thread cannot be restarted. The new thread starts
		// later, from initCheck or the parse thread.
		if (!hadTask) {
			hadTask = true;
			if (workThread != null) {
				workThread.setToStop(true);
			}
			workThread = new WorkThread();

			AppContext.log(TAG, "接受：" + TAG);

			initCheck();
		} else {
			AppContext.log(TAG, "放弃：" + TAG);
		}

		// The system will not recreate the service after killing it; the next alarm starts it
		// again.
		return START_NOT_STICKY;
	}

	/**
	 * 初始化服务，检查是否有正在进行，未完成的工作
	 */
	private void initCheck() {
		// A true flag means an earlier run stored its list but did not finish, so the stored rows
		// are processed again without a new server check.
		if (PreferenceUtil.getInstance().getDownloadingFile()) {
			workThread.start();
		} else {
			initCheckFile();
		}
	}

	/**
	 * 检查文件是否有更新
	 */
	private void initCheckFile() {

		// The cache time is taken before the request and copied to the update time only when all
		// files are done, so a failed run checks from the old time again.
		PreferenceUtil.getInstance().setFileCacheTime(TimeUtil.getUpdateTime(System.currentTimeMillis()));

		AppContext.log(TAG, "缓存文件时间：" + PreferenceUtil.getInstance().getFileCacheTime());

		AppContext.log(TAG, "检查更新地址：" + UrlUtil.getNewFileUrl(PreferenceUtil.getInstance().getFileUpdateTime()));

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.GET, UrlUtil.getNewFileUrl(PreferenceUtil.getInstance().getFileUpdateTime()), new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				AppContext.log(TAG, "下载结果：" + responseInfo.result);

				try {
					parseFileCheckResult(responseInfo.result);
				} catch (JSONException e) {
					// Resetting hadTask lets the next start command retry.
					hadTask = false;
				}
			}

			@Override
			public void onFailure(HttpException e, String s) {
				AppContext.log(TAG, "检查File更新失败");
				hadTask = false;
			}
		});
	}

	/**
	 * 处理json文件
	 * 
	 * @param res
	 * @throws JSONException
	 */
	private void parseFileCheckResult(String res) throws JSONException {
		// Expected shape:
		// {"op":{"nanotime","code","info","time","timestamp"},"count","changelist":[…]}. The
		// unused reads still throw JSONException when a field is missing, which rejects the
		// response.
		JSONObject json = new JSONObject(res);
		JSONObject op = json.getJSONObject("op");
		op.getLong("nanotime");
		final String code = op.getString("code");
		op.getString("info");
		op.getString("time");
		op.getString("timestamp");
		int count = json.getInt("count");
		final JSONArray changelist = json.getJSONArray("changelist");

		// Only code "Y" proceeds; any other code ends the task without changing the stored times.
		if (code.equals("Y")) {
			if (count != 0) {
				// Parsing, the database insert and starting WorkThread run on a new thread, so the
				// HTTP callback returns at once.
				new Thread(new Runnable() {
					@Override
					public void run() {

						try {
							ArrayList<ChangeFile> lists = ModelToModelUtil.JsonArray2ChangeFile(changelist);

							AppContext.log(TAG, "下载文件个数：" + lists.size());

							// Sums sizes, logged as KB, for add and update entries only; two added
							// files of 120 and 30 give 150, and deletions add nothing.
							int totalFileSize = 0;

							for (ChangeFile file : lists) {
								if (AppConstants.STATUS_ADD.equals(file.getStatus()) || AppConstants.STATUS_UPDATE.equals(file.getStatus())) {
									totalFileSize += file.getFileSize();
								}
							}

							AppContext.log(TAG, "列表更新总量：" + totalFileSize + "KB");

							// Set before the rows are stored, so a run interrupted after this
							// point resumes through initCheck instead of querying again.
							PreferenceUtil.getInstance().setDownloadingFile(true);

							changeFileDao.addItem(lists);

							workThread.start();

						} catch (JSONException e) {
							hadTask = false;
						}

					}
				}).start();

			} else {
				// With nothing to download, the update time advances immediately.
				PreferenceUtil.getInstance().setFileUpdateTime(PreferenceUtil.getInstance().getFileCacheTime());
				hadTask = false;
			}
		} else {
			hadTask = false;
		}
	}

	/**
	 * 初始化参数
	 */
	private void initObj() {
		AppContext.log(TAG, "打开Service onCreate()");

		context = this;

		changeFileDao = new ChangeFileDaoImpl(context);

		// genCache holds downloads and gen holds the live copies; deletions act on gen.
		genCache = FileUtil.getInstance().createDirInSDCard(AppConstants.APP_ROOT_DIR_CACHE);
		gen = FileUtil.getInstance().createDirInSDCard(AppConstants.APP_ROOT_DIR);
		hadTask = false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * 判断相对路径是否位于指定目录之内
	 */
	private static boolean isInsideDir(File dir, String path) {
		// The path is resolved against dir, so ".." segments that leave dir make the check fail.
		if (dir == null || path == null) {
			return false;
		}
		try {
			String base = dir.getCanonicalPath();
			String target = new File(dir, path).getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	public void onDestroy() {
		AppContext.log(TAG, TAG + " onDestroy");
		// WorkThread checks the flag only between items, so a download already running continues
		// to its end.
		if (workThread != null) {
			workThread.setToStop(true);
		}
		super.onDestroy();
	}

	/**
	 * 逐个处理未下载的变更文件（下载、校验或删除）
	 */
	private class WorkThread extends Thread {
		private volatile boolean toStop = false;
		private List<ChangeFile> lists;

		public WorkThread() {
			this.toStop = false;
		}

		public void setToStop(boolean toStop) {
			this.toStop = toStop;
		}

		@Override
		public void run() {

			synchronized (TAG) {

				// Rows with down 0 are those not yet completed; successful items are set to 1
				// below.
				lists = changeFileDao.findAllItemByDown(0);

				AppContext.log(TAG, "本次下载的数量：" + lists.size());

				while (lists.size() != 0) {

					// Stopping here skips the final bookkeeping, so the downloading flag stays
					// true and the next run resumes the remaining rows.
					if (toStop) {
						return;
					}

					AppContext.log(TAG, "开始下载");

					ChangeFile changeFile = lists.get(0);

					// Entries with no path, or with a path escaping gen or genCache, are dropped
					// from this run untouched.
					if (changeFile != null && !StringUtil.isNullOrEmpty(changeFile.getPath())
							&& isInsideDir(gen, changeFile.getPath()) && isInsideDir(genCache, changeFile.getPath())) {

						String path = changeFile.getPath();
						String urlStr = UrlUtil.getDownlaodFileUrl(changeFile.getPath());

						String status = changeFile.getStatus();

						int errorNumber = changeFile.getErrorNumber();

						// After 5 recorded errors the entry leaves this run but stays not done in
						// the database.
						if (errorNumber < 5) {

							boolean operationRes = false;

							// -3 marks "no download attempted", so deletions and cache hits never
							// raise the error count.
							int downRes = -3;

							if (AppConstants.STATUS_DELETE.equals(status)) {

								// 执行删除操作
								File delFile = new File(FileUtil.getInstance().getFilePathInDir(gen, path));

								AppContext.log(TAG, "删除路径：" + delFile.getAbsolutePath());
								// The delete result is ignored; a file already missing still
								// counts as success.
								delFile.delete();
								operationRes = true;
							} else {
								// 添加或更新

								AppContext.log(TAG, "下载地址" + urlStr);

								// 标记下新添加的文件是否已存在于缓存文件夹中
								boolean fileAlreadyDownload = false;

								// 先检查文件是否存在
								if (new File(genCache, path).exists()) {
									// A cached file with the expected MD5 is reused; a mismatched
									// one is downloaded again.
									if (MD5equalsmd5.isEquals(changeFile.getMd5(), FileUtil.getInstance().getFilePathInDir(genCache, path))) {
										// 已经下载
										fileAlreadyDownload = true;
										operationRes = true;
									}

								}
								
								if(!fileAlreadyDownload){
									// 远程下载
									downRes = HttpDownloader.downfile(urlStr, genCache, path);
									if (downRes == 0) {
										// A download succeeds only when the saved file's MD5
										// matches the listed one.
										operationRes = MD5equalsmd5.isEquals(changeFile.getMd5(), FileUtil.getInstance().getFilePathInDir(genCache, path));
										
										AppContext.log(TAG, "服务器文件MD5："+changeFile.getMd5());
										AppContext.log(TAG, "下载后校验MD5："+MD5Util.md5sum(FileUtil.getInstance().getFilePathInDir(genCache, path)));
									}
								}
							}

							if (operationRes) {
								// 更新数据库状态
								changeFile.setDown(1);
								changeFileDao.updateItemDown(changeFile);

								lists.remove(0);

							} else {

								// Only 0 (downloaded but MD5 mismatch), -1 and -2 raise the error
								// count; other download results leave it unchanged.
								if (downRes == -1 || downRes == -2 || downRes == 0) {
									// 累加
									changeFile.setErrorNumber(++errorNumber);
									changeFileDao.updateItemError(changeFile);
								}

								// 移动到列表尾部
								lists.add(changeFile);
								lists.remove(0);

							}
						} else {
							// 最大次数限制
							AppContext.log(TAG, "重试最大次数且不是网络引起导致失败");
							lists.remove(0);
						}
					} else {
						lists.remove(0);
					}
				}

				// Reached after the list empties; a stop request arriving then still skips
				// advancing the update time and clearing the downloading flag.
				if (!toStop) {

					// 下载完成，缓存时间成为最后更新时间
					PreferenceUtil.getInstance().setFileUpdateTime(PreferenceUtil.getInstance().getFileCacheTime());
					PreferenceUtil.getInstance().setNextToMove(true);

					PreferenceUtil.getInstance().setDownloadingFile(false);
				}

				// Not reached when the loop returns early on a stop request.
				hadTask = false;
			}
		}
	}

}
