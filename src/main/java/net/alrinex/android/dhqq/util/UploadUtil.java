/*
 * Sends a file as the multipart POST field "file" through a new xUtils HttpUtils on each call;
 * progress and the outcome arrive on the given callback.
 */
package net.alrinex.android.dhqq.util;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.File;

/**
 * 文件上传工具类
 */
public class UploadUtil {

	/**
	 * 以 multipart POST 上传文件（表单字段 "file"），进度通过 callback.onLoading 回调
	 */
	public static void upLoad(File file, String url, RequestCallBack<String> callback) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		new HttpUtils().send(HttpRequest.HttpMethod.POST, url, params, callback);
	}
}
