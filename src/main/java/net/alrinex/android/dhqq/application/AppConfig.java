/*
 * Build-time flags; DEBUG decides whether AppContext.log writes anything to Logcat.
 */
package net.alrinex.android.dhqq.application;

public class AppConfig {
	public static final boolean DEBUG = true;//是否开启调试日志
	public static final boolean NEW_DATA = true;//是否使用测试数据
	public static final boolean WIRTE_SDCARD = false;//是否开启放大日志输出
}
