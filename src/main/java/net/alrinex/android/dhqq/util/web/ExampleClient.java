/*
 * Wraps a WebSocket client with an outgoing queue drained by a background thread, and rebroadcasts
 * each incoming text message inside the app. Callers queue text through sendMsg, and SendThread
 * sends it only after onOpen sets canSend, otherwise waiting on sendLock. onMessage answers a
 * plslogin command by queueing a login request, then broadcasts the message Base64-encoded with
 * the stored callback. toEnd stops the thread.
 */
package net.alrinex.android.dhqq.util.web;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import it.sauronsoftware.base64.Base64;

import java.net.URI;
import java.util.ArrayList;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.util.WebsocketJson;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.framing.Framedata;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

public class ExampleClient extends WebSocketClient {

	private final static String TAG = "ExampleClient";
	private boolean canSend;
	private Object sendLock = new Object();
	private ArrayList<String> messages;
	private SendThread sendThread;
	private Context context;
	private String callBack;

	public ExampleClient(Context context,URI serverUri, Draft draft) {
		super(serverUri, draft);
		this.context = context;
		init();
	}

	public ExampleClient(Context context,URI serverURI) {
		super(serverURI);
		this.context = context;
		init();
	}

	/**
	 * 初始化线程和List集合
	 */
	private void init(){
		canSend = false;
		messages = new ArrayList<String>();
		// The send thread starts at construction, before any connection exists, and waits until
		// onOpen, sendMsg or toEnd notifies sendLock.
		sendThread = new SendThread();
		sendThread.start();
	}
	
	/**
	 * 传入发送消息
	 * @param msg 消息
	 */
	public void sendMsg(String msg){
		AppContext
		.log(TAG,
				"添加成功");
		try {
			// SendThread holds sendLock except while inside wait(), so the add happens only while
			// it waits; notify then wakes it to drain the queue.
			synchronized (sendLock) {
				messages.add(msg);
				sendLock.notify();
			}
		} catch (Exception e) {

		}
	}
	
	@Override
	public void onOpen(ServerHandshake handshakedata) {
		// Set before notifying, so the woken thread treats the connection as usable and sends
		// anything queued before it opened.
		canSend = true;
		Log.d(TAG, "onOpen:" + handshakedata.toString());
		try {
			synchronized (sendLock) {
				sendLock.notify();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onMessage(String message) {

		try {
			WebsocketJson.WebsocketJson(message);
			JSONObject jsonObject = new JSONObject(message);
			JSONObject headObj = jsonObject.getJSONObject("head");
			String cmd = headObj.getString("cmd");
			// Replies to plslogin by queueing a message with head cmd user.login, seq 102 and body
			// user 13, through the same queue as other messages.
			if (cmd.equals("plslogin")) {
				JSONObject loginJSONObject = new JSONObject();
				JSONObject loginHeadJSONObject = new JSONObject();
				loginHeadJSONObject.put("cmd", "user.login");
				loginHeadJSONObject.put("seq", 102);
				JSONObject loginBodyJSONObject = new JSONObject();
				loginBodyJSONObject.put("user", "13");
				loginJSONObject.put("head", loginHeadJSONObject);
				loginJSONObject.put("body", loginBodyJSONObject);
				Log.d(getClass().getName(), loginJSONObject.toString());
				sendMsg(loginJSONObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The broadcast runs even when the JSON parsing above failed, and only this app's package
		// receives it.
		Intent intent = new Intent(AppConstants.ACTION_WEBSOCKET_TO_HOME_MESSAGE);
		intent.setPackage(context.getPackageName());
		String strbase64 = Base64.encode(message);
		// Strips line breaks the Base64 encoder may insert, so the extra is a single line.
		strbase64 = strbase64.replaceAll("\n|\r", "");
		intent.putExtra("message", "" + strbase64);
		// Concatenating with an empty string turns an unset callback into the text "null".
		intent.putExtra("callback", "" + getCallBack());
		context.sendBroadcast(intent);
		
	}

	@Override
	public void onFragment(Framedata fragment) {
		Log.d(TAG,
				"received fragment: " + new String(fragment.getPayloadData().array()));
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		// Queued messages stay in the list after a close; the thread waits again when it reaches
		// one.
		canSend = false;
		Log.d(TAG, "Connection closed by " + (remote ? "remote peer" : "us"));
	}

	@Override
	public void onError(Exception ex) {
		Log.d(TAG, "onError:" + "ERROR");
	}

	/**
	 * 发送线程：连接可用时逐条发送队列中的消息，否则等待被唤醒
	 */
	private class SendThread extends Thread{
		private boolean toEnd = false;
		public void setToEnd(boolean toEnd) {
			this.toEnd = toEnd;
		}
		@Override
		public void run() {

			synchronized (sendLock) {
				AppContext
						.log(TAG,
								"开启循环");
				while (!toEnd) {
					while (messages.size() > 0) {
						// While not connected, the thread waits instead of sending; after waking
						// it rechecks the queue and toEnd.
						if (canSend) {
							try {

								AppContext
										.log(TAG,
												"发送");
								send(messages.remove(0));
							} catch (Exception ex) {
							}
						} else {
							try {
								AppContext
								.log(TAG,
										"等待");
								sendLock.wait();
								AppContext
								.log(TAG,
										"被唤醒");
								if (toEnd) {
									
									return;
								}
							} catch (InterruptedException e) {
							}
						}
					}

					// With the queue empty, the thread sleeps until sendMsg, onOpen or toEnd
					// notifies.
					try {
						AppContext
						.log(TAG,
								"等待");
						sendLock.wait();
						AppContext
						.log(TAG,
								"被唤醒");
						if (toEnd) {
							
							return;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				AppContext
						.log(TAG,
								"线程结束了");
			}
		}
	}
	
	public void setCallBack(String callBack)
	{	
		this.callBack = callBack;
	}
	
	public String getCallBack()
	{	
		return callBack;
	}

	/**
	 * The flag is set before notifying, so a waiting thread returns on waking; a thread that is
	 * busy sending sees it at the outer loop check once the queue is empty.
	 */
	public void toEnd() {
		if (sendThread != null) {
			sendThread.setToEnd(true);
		}
		try {
			synchronized (sendLock) {
				sendLock.notify();
			}
		} catch (Exception e) {

		}
	}

}
