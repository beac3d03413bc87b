/*
 * JavaScript-facing object whose upload method only forwards its three arguments as extras of an
 * ACTION_UPLOAD broadcast; the actual upload happens in whatever receives it.
 */
package net.alrinex.android.dhqq.js;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import net.alrinex.android.dhqq.application.AppConstants;

/**
 * 首页网页调用的本地对象（window.Mphone）
 */
public class Mphone {
	private Context context;

	public Mphone(Context context) {
		this.context = context;
	}

	/**
	 * 上传文件：广播 ACTION_UPLOAD，由首页上传并把进度和结果回调给 callback
	 *
	 * @param filePath 相对 YouBi 目录的文件路径
	 * @param url 上传地址
	 * @param callback js回调函数名
	 */
	@JavascriptInterface
	public void upload(String filePath, String url, String callback) {
		Intent intent = new Intent(AppConstants.ACTION_UPLOAD);
		// Setting the package limits delivery to this app's own receivers.
		intent.setPackage(context.getPackageName());
		intent.putExtra("filePath", filePath);
		intent.putExtra("url", url);
		intent.putExtra("callback", callback);
		context.sendBroadcast(intent);
	}
}
