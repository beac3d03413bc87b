/*
 * Rebroadcasts each WebView load progress update, from 0 to 100, as an ACTION_PROGRESS_CHANGED
 * intent carrying the value.
 */
package net.alrinex.android.dhqq.util.web;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import net.alrinex.android.dhqq.application.AppConstants;

/**
 * 把网页加载进度以广播 ACTION_PROGRESS_CHANGED（int "newProgress"）发出
 */
public class MyWebChromeClient extends WebChromeClient {
	private Context context;

	public MyWebChromeClient(Context ctx) {
		context = ctx;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		super.onProgressChanged(view, newProgress);
		Intent intent = new Intent(AppConstants.ACTION_PROGRESS_CHANGED);
		intent.putExtra("newProgress", newProgress);
		context.sendBroadcast(intent);
	}
}
