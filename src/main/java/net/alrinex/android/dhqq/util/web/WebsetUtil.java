/*
 * Configures a system WebView in one call: script, storage and geolocation on, zoom off, and
 * cached content preferred over the network.
 */
package net.alrinex.android.dhqq.util.web;

import android.annotation.SuppressLint;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 系统 WebView 的设置，与 X5WebsetUtil 相同（去掉新系统已没有的 AppCache）
 */
public class WebsetUtil {
	@SuppressLint("SetJavaScriptEnabled")
	public static void webset(WebView wv) {
		wv.setVerticalScrollBarEnabled(false);
		wv.setHorizontalScrollBarEnabled(false);

		WebSettings webSettings = wv.getSettings();
		webSettings.setJavaScriptEnabled(true);// 启用js
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);// js可以通过window.open自动打开窗口
		webSettings.setDefaultTextEncodingName("UTF-8");
		// 不显示缩放、不支持缩放
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		// With wide viewport off, the layout width follows the view instead of a page's viewport
		// meta tag.
		webSettings.setUseWideViewPort(false);
		// 缓存模式：有缓存时用缓存，否则取网络
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		// 打开H5数据库
		webSettings.setDatabaseEnabled(true);
		webSettings.setDatabasePath(wv.getContext().getApplicationContext().getCacheDir().getAbsolutePath());
		// 不允许file URL的脚本访问其他文件和其他来源
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		// 清理缓存
		wv.clearCache(true);
		// clearCache(true) just above also deletes disk files, so the LOAD_CACHE_ELSE_NETWORK mode
		// starts from an empty cache each time this runs.
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(wv.getContext().getFilesDir().getPath());
		webSettings.setDomStorageEnabled(true);
	}
}
