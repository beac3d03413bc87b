/*
 * Application subclass whose onCreate stores the instance in the static CONTEXT, then compares the
 * installed version code and package update time with those saved in PreferenceUtil. A changed
 * version code sends control to installNewAPK. With the same code, a changed package time (a
 * reinstall) does the same. installNewAPK rewrites the saved update bookkeeping. Afterwards
 * AppException is initialised with CONTEXT and the device ID is saved; log prints only when
 * AppConfig.DEBUG is set.
 */
package net.alrinex.android.dhqq.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import net.alrinex.android.dhqq.tool.AndroidID;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.TimeUtil;
import net.alrinex.android.dhqq.util.VersionUtil;

@SuppressLint("UseSparseArrays")
public class AppContext extends Application {
	/**
	 * Set in onCreate and never cleared; it is null before that.
	 */
	public static Context CONTEXT;
	private static final String TAG = "LCApplication";

	@Override
	public void onCreate() {
		super.onCreate();

		// Must be assigned before init(), because initErrorLog passes CONTEXT to AppException.
		CONTEXT = this;
		init();
	}

	private void init() {
		initVersion();
		initErrorLog();
		PreferenceUtil.getInstance().setAndroidID(AndroidID.getInstance().getDeviceID());
	}

	private void initVersion() {
		int codeOld = PreferenceUtil.getInstance().getAppThisCode();
		int codeNew = VersionUtil.getVersionCode(this);

		// Example: saved code 5 and installed code 6 take this branch. Equal codes fall through to
		// the package-time check below.
		if (codeNew != codeOld) { // 版本号变化
			installNewAPK(codeNew);

		} else if (VersionUtil.getPackLastUpdataTime(this) != PreferenceUtil
				.getInstance().getAppPackUpdataTime()) { // 重新安装分支

			installNewAPK(codeNew);// 更新
		}
	}

	private void installNewAPK(int codeNew) {

		// The saved update time is reset only when the next-to-install flag was set. It becomes
		// the later of the cached download time and APP_UPDATE_START_TIME, with both converted by
		// TimeUtil.getUpdataTimeLong.
		if (PreferenceUtil.getInstance().isNextToInstall()) {
			// 取出配置时间apptime和下载时间appcacheTime，较大者设置为当前时间----起跳时间
			long cacheTime = TimeUtil.getUpdataTimeLong(PreferenceUtil
					.getInstance().getAppCacheTime());
			long appTime = TimeUtil.getUpdataTimeLong(AppConstants.APP_UPDATE_START_TIME);
			if (cacheTime > appTime) {
				PreferenceUtil.getInstance().setAppUpdateTime(
						PreferenceUtil.getInstance().getAppCacheTime());
			} else {
				PreferenceUtil.getInstance().setAppUpdateTime(
						AppConstants.APP_UPDATE_START_TIME);
			}
		}

		// Storing the new code and package time means later launches take neither branch of
		// initVersion until the installed app changes again.
		PreferenceUtil.getInstance().setAppThisCode(codeNew);
		PreferenceUtil.getInstance().setNextToInstall(false);
		PreferenceUtil.getInstance().setInstall(false);
		PreferenceUtil.getInstance().setFileUpdateTime(AppConstants.FILE_UPDATE_START_TIME);
		PreferenceUtil.getInstance().setAppPackUpdataTime(
				VersionUtil.getPackLastUpdataTime(this));
	}

	private void initErrorLog() {
		AppException appException = AppException.getInstance();
		appException.init(CONTEXT);
	}

	public static void log(String tag, String msg) {
		if (AppConfig.DEBUG) {
			Log.d(tag, msg);
		}
	}


}
