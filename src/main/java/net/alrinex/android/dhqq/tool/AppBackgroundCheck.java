/*
 * Turns AppUtil's boolean background check into an int code for callers.
 */
package net.alrinex.android.dhqq.tool;

import android.content.Context;

import net.alrinex.android.dhqq.util.AppUtil;

/**
 * 检查应用处于前台还是后台
 */
public class AppBackgroundCheck {

	/**
	 * @return 1 前台，2 后台
	 */
	public static int isApplicationBroughtToBackground(Context context) {
		return AppUtil.isApplicationBroughtToBackground(context) ? 2 : 1;
	}
}
