/*
 * Sends requests through a list of fallback URLs. The shared cursor
 * ExchangeParserUtil.getInstance().currentHttpIndex records which address to try. send issues an
 * asynchronous GET and sendSync a blocking POST. On failure each advances the cursor and calls
 * itself; on success each calls moveToFirst with the working index and resets the cursor to 0.
 * Once the cursor passes the end it is reset, and the failure is reported (send) or null is
 * returned (sendSync). sendSyncSameUrl3times instead retries a single URL, counting in the static
 * threeTimeRetry.
 */
package qualanix.utils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;

public class ServerHttp {

	/**
	 * Shared by every caller of sendSyncSameUrl3times. It returns to 0 after a success or after
	 * the retries run out.
	 */
	public static int threeTimeRetry = 0;

	/**
	 * 提交到服务器，失败时依次尝试下一个地址
	 * 
	 * @param urls
	 *            服务器路径
	 * @param callback
	 *            回调接口
	 */
	public static void send(final ArrayList<String> urls, final ServerHttpCallback callback) {

		HttpUtils http = new HttpUtils();

		// Reached once every URL has failed, or immediately for an empty list. Resetting the
		// cursor makes the next call start from the first URL.
		if(ExchangeParserUtil.getInstance().currentHttpIndex >= urls.size()){
			callback.onFailure(new HttpException("重试次数超过最大值，无可用网络"),"无可用网络");
			ExchangeParserUtil.getInstance().currentHttpIndex = 0;
		}else{
			LogUtils.d("url:" + urls.get( ExchangeParserUtil.getInstance().currentHttpIndex));

			http.send(HttpRequest.HttpMethod.GET,
					urls.get(ExchangeParserUtil.getInstance().currentHttpIndex),
					new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							// Example with three URLs where the first two fail: the cursor goes 0,
							// 1, 2, the third succeeds, moveToFirst(2) is called, and the cursor
							// returns to 0.
							callback.onSuccess(responseInfo);
							ExchangeParserUtil.getInstance().moveToFirst(ExchangeParserUtil.getInstance().currentHttpIndex);
							ExchangeParserUtil.getInstance().currentHttpIndex=0;
						}

						@Override
						public void onFailure(HttpException e, String msg) {
							LogUtils.d("onFailure:" + e.getMessage());
							// After the last URL fails, the increment makes the cursor equal
							// urls.size(). The recursive send then reports failure through its
							// opening check, with its own exception and message instead of e and
							// msg.
							if (ExchangeParserUtil.getInstance().currentHttpIndex < urls.size()){
								ExchangeParserUtil.getInstance().currentHttpIndex ++ ;
								send(urls, callback);
							}
							else if (ExchangeParserUtil.getInstance().currentHttpIndex == urls.size()){
								callback.onFailure(e,msg);
								ExchangeParserUtil.getInstance().currentHttpIndex = 0;
							}
						}
					});
		}
	}

	/**
	 * Appends suffix to each host. A null or empty list gives an empty list, for which send
	 * reports failure at once and sendSync returns null.
	 */
	public static ArrayList<String> createUrl(ArrayList<String> hostUrlList, String suffix) {

		ArrayList<String> newList = new ArrayList<>();

		if (hostUrlList != null && hostUrlList.size() > 0) {
			for (String url : hostUrlList) {
				url += suffix;
				newList.add(url);
			}
		}

		return newList;
	}

	/**
	 * 阻塞提交到服务器，失败时依次尝试下一个地址
	 * 
	 * @param urls
	 *            服务器路径
	 * @return
	 */
	public static String sendSync(final ArrayList<String> urls,
								  final RequestParams params) {

		// 所有地址都已尝试过
		if (ExchangeParserUtil.getInstance().currentHttpIndex >= urls.size()) {
			ExchangeParserUtil.getInstance().currentHttpIndex = 0;
			return null;
		}

		HttpUtils http = new HttpUtils(60000);
		ResponseStream responseStream = null;
		String response = null;

		LogUtils.d("url:" + urls.get( ExchangeParserUtil.getInstance().currentHttpIndex));

		try {
			// POSTs params to the URL at the cursor with a 60000 ms HttpUtils timeout. An
			// exception or a null stream counts as a failure.
			responseStream = http.sendSync(HttpRequest.HttpMethod.POST,
					urls.get(ExchangeParserUtil.getInstance().currentHttpIndex), params);
			if (responseStream != null)
				response = responseStream.readString();
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		// A failure increments the cursor and recurses, one stack frame per URL. This continues
		// until a URL answers or the check at the top returns null.
		if (response == null) {
			if (ExchangeParserUtil.getInstance().currentHttpIndex < urls.size()){
				ExchangeParserUtil.getInstance().currentHttpIndex ++ ;
				response = sendSync(urls, params);
			}
			else if (ExchangeParserUtil.getInstance().currentHttpIndex == urls.size()){
				ExchangeParserUtil.getInstance().currentHttpIndex = 0;
				response = null;
			}
		} else {
			ExchangeParserUtil.getInstance().moveToFirst(ExchangeParserUtil.getInstance().currentHttpIndex);
			ExchangeParserUtil.getInstance().currentHttpIndex=0;
		}

		return response;
	}

	/**
	 * 重试三次（提交到相同的url）仅有一个地址的时候可以用
	 * @param uploadUrl  提交地址
	 * @param params     参数
	 * @return
	 */
	public static String sendSyncSameUrl3times(String uploadUrl, RequestParams params) {

		HttpUtils http = new HttpUtils();
		ResponseStream responseStream = null;
		String response = null;
		try {
			responseStream = http.sendSync(HttpRequest.HttpMethod.POST,
					uploadUrl, params);
			if (responseStream != null)
				response = responseStream.readString();
		} catch (Exception e) {
			e.printStackTrace();
			response = null;
		}

		if (response == null) {
			// One first attempt plus up to three retries. If every call fails, the counter goes 1,
			// 2, 3, then the fourth failure resets it to 0 and null is returned.
			if (threeTimeRetry < 3){
				threeTimeRetry ++;
				LogUtils.d("重试次数：" + threeTimeRetry);
				response = sendSyncSameUrl3times(uploadUrl, params);
			}
			else{
				response = null;
				threeTimeRetry = 0;
			}
		}else{
			threeTimeRetry = 0;
		}



		return response;
	}

	/**
	 * Receives the outcome of send: onSuccess with the response, or onFailure once the URL list is
	 * exhausted.
	 */
	public interface ServerHttpCallback {

		void onSuccess(ResponseInfo<String> responseInfo);

		void onFailure(HttpException e, String msg);
	}
}
