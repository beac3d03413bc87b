/*
 * Decides foreground state by scanning running processes for one whose name equals the package
 * name.
 */
package net.alrinex.android.dhqq.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;

/**
 * 应用状态工具类
 */
public class AppUtil {

	/**
	 * 应用是否处于后台：本应用进程不是前台进程即为后台
	 */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		// A null process list, or no process matching the package, counts as being in the
		// background.
		return true;
	}
}
