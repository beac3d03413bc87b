/*
 * Reads this app's own PackageInfo. Both getters fall back to 0 when the lookup fails, so callers
 * should treat 0 as unknown.
 */
package net.alrinex.android.dhqq.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 应用版本信息工具类
 */
public class VersionUtil {

	/**
	 * 当前版本号，取不到返回 0
	 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 安装包最后更新时间，取不到返回 0
	 */
	public static long getPackLastUpdataTime(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.lastUpdateTime;
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flags 0 asks only for the basic fields, which include versionCode and
			// lastUpdateTime.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}
}
