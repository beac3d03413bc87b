/*
 * Intercepts navigation in a WebView and turns URLs with the app's own scheme into native actions.
 * Any other URL is loaded only when the network check passes. shouldOverrideUrlLoading first
 * offers each URL to JSToNativeController.exec. For app-scheme URLs it splits the path on
 * AppConstants.URL_DATA_SPLITE and dispatches on the first segment: socket tunnel messages,
 * sharing, screen switching, sounds, device ID, file operations, push, notifications, voice
 * recording and location. Most actions go out as broadcast Intents, with the remaining segments as
 * extras. Socket clients and loaded sound IDs are cached per instance in maps, and closeClient
 * closes every cached client.
 */
package net.alrinex.android.dhqq.util.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.yanghaofinancial.ybk.R;

import it.sauronsoftware.base64.Base64;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.tool.AndroidID;
import net.alrinex.android.dhqq.util.NetUtil;
import net.alrinex.android.dhqq.util.PlaySoundsUtil;
import net.alrinex.android.dhqq.util.StringUtil;
import net.alrinex.android.dhqq.util.WeixinUtil;

import org.java_websocket.drafts.Draft_17;

/**
 * Keeps one ExampleClient per tunnel name and one sound ID per sound file name, so repeated
 * requests reuse them instead of reconnecting or reloading.
 */
public class MyWebViewClient extends WebViewClient {
	private static final String TAG = "MyWebViewClient";
	private Context context;
	private HashMap<String, ExampleClient> clients;
	private HashMap<String, Integer> sounds;
	/**
	 * Sound files are looked up by name in a sounds folder under the app root directory in
	 * internal files storage. Because the field is static, the path is built once at class
	 * initialisation, so AppContext.CONTEXT must already be set by then.
	 */
	private static File soundFileDir=new File(AppContext.CONTEXT.getFilesDir().getAbsolutePath()+File.separator+AppConstants.APP_ROOT_DIR+File.separator+"sounds");
	/**
	 * Only feeds the debug log line for location stop requests; it changes no behaviour.
	 */
	private int locationStopCount = 0;
	public MyWebViewClient(Context ctx){
		context=ctx;
		clients=new HashMap<String, ExampleClient>();
		sounds=new HashMap<String, Integer>();
	}
	
	@Override
	public void onLoadResource(WebView view, String url) {
		super.onLoadResource(view, url);
		System.out.println("onLoadResource------>"+url);
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		System.out.println("onPageStarted------>"+url);
	}

	@SuppressLint("NewApi")
	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// Announces the finished load to other components; the Intent carries no URL extra.
		Intent intent = new Intent(AppConstants.ACTION_FINISH_LOARDING);
		context.sendBroadcast(intent);	
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Always returns true, so WebView never loads a URL on its own. Non-app URLs are loaded
		// explicitly through view.loadUrl after the network check, and app-scheme URLs are
		// consumed.
		AppContext.log(TAG,"shouldOverrideUrlLoading url:"+url);
		if(!StringUtil.isNullOrEmpty(url)){
			// JSToNativeController gets the first chance; when exec returns true, nothing below
			// runs for this URL.
			if (!JSToNativeController.exec(view, url)) {
				Uri uri=Uri.parse(url);
				String schema=uri.getScheme();
				if(AppConstants.URL_SCHEMA.equals(schema)){
					AppContext.log(TAG,"load url:"+url);
					String path=uri.getPath();
					// A path of just "/" carries no command. Otherwise the leading slash is
					// dropped, e.g. "/x" becomes "x", before the path is split.
					if(StringUtil.isNullOrEmpty(path)|| path.length()==1)
						return true;
					path=path.substring(1, path.length());
					String []datas=path.split(AppConstants.URL_DATA_SPLITE);
					for(String i:datas){
						System.out.println(i);
					}
					if(datas==null||datas.length==0)
						return true;
					if(AppConstants.URL_SIGN_WEB.equals(datas[0])){//模拟socket
						// Needs at least five segments: tag, tunnel, service name, callback and
						// payload. The payload is Base64-decoded when possible and used verbatim
						// when decoding throws.
						if(datas.length>=5){
							final String tunnel=datas[1];
							String servicename=datas[2];
							final String callback=datas[3];
							String pb;
							try {
								pb=Base64.decode(datas[4]);
								AppContext.log(TAG,"Base64解码成功");
							} catch (RuntimeException e) {
								pb=datas[4];
								AppContext.log(TAG,"Base64解码失败");
							}
							// Only the tunnel equal to URL_HOST_TUNNEL_1 is served. A new client
							// is built when none is cached, or when the cached one is neither open
							// nor connecting; the stale one is ended first. If the URI is
							// malformed, no client is stored, and sendMessage then does nothing
							// for this tunnel.
							if(AppConstants.URL_HOST_TUNNEL_1.equals(tunnel)){
								if(!clients.containsKey(tunnel)
										||(!clients.get(tunnel).isOpen()&&!clients.get(tunnel).isConnecting())){
									if(clients.containsKey(tunnel))
										clients.get(tunnel).toEnd();
									try {
										ExampleClient client=new ExampleClient(context,new URI( AppConstants.WEB_SOCKET_URL_1 ), new Draft_17() );
										client.connect(); 
										System.out.println("connect");
										clients.put(tunnel, client);
									} catch ( URISyntaxException e ) {
									}
								}
								// one length byte for the service name, then the service name and the payload
								byte []length=new byte[1];
								// The prefix is servicename.length() masked to 0..255, e.g. a
								// 5-char name gives byte 5 and a 260-char name gives byte 4.
								length[0]=(byte) (servicename.length()&0xff);
								byte []data=(servicename+pb).getBytes();
								byte []all=arrayCat(length, data);
								// The framed bytes are turned back into a String with the platform
								// default charset, because sendMessage takes text.
								String msg=new String(all);
								AppContext.log(TAG,"封装的数据msg:"+msg);
								sendMessage(tunnel,callback,msg);
							}

						}
					}else if(AppConstants.URL_SIGN_SHARE.equals(datas[0])){//分享
						// Segment 1 selects the share type and segment 2 holds the text or link,
						// Base64-decoded when possible. Type 1 sends text and type 2 sends a web
						// page; an unparsable type defaults to 1, and any other number shares
						// nothing. A final segment equal to 2 sets share_friends to false; a
						// missing, unparsable or other value leaves it true.
						if(datas.length>=3){
							String sign=datas[1];
							String msg=datas[2];
							boolean share_friends=true;
							try {
								msg=Base64.decode(datas[2]);
							} catch (RuntimeException e) {
							}
							int number=1;
							try {
								number=Integer.parseInt(sign);								
							}catch (Exception e) {
							}
							if(number==1){
								try {
									int signNumber=Integer.parseInt(datas[3]);
									if(signNumber!=2){
										share_friends=true;
									}else {
										share_friends=false;
									}								
								}catch (Exception e) {
								}
								WeixinUtil.getInstance().sendText(context, msg, share_friends);
							}else if(number==2){
								// Web-page sharing also needs the title and description in
								// segments 3 and 4, each Base64-decoded when possible, and passes
								// the launcher icon resource along.
								if(datas.length>=5){
									String title=datas[3];
									String content=datas[4];
									try {
										int signNumber=Integer.parseInt(datas[5]);
										if(signNumber!=2){
											share_friends=true;
										}else {
											share_friends=false;
										}								
									}catch (Exception e) {
									}
									try {
										title=Base64.decode(title);
									} catch (RuntimeException e) {
									}
									try {
										content=Base64.decode(content);
									} catch (RuntimeException e) {
									}
									WeixinUtil.getInstance().sendWebPage(context,msg, title, content, R.drawable.ic_launcher, share_friends);
								}

							}
						}

					}else if(AppConstants.URL_SIGN_SCREEN.equals(datas[0])){//简单的切换横屏与竖屏的效果
						if(datas.length>=2){
							try {
								Intent intent = new Intent(AppConstants.ACTION_WEBVIEW_SWITCH_SCREEN);
								// A non-numeric orientation value throws and is swallowed, so no
								// broadcast is sent.
								int sign = Integer.parseInt(datas[1]);
								intent.putExtra("screen", sign);
								context.sendBroadcast(intent);
							} catch (Exception e) {
							}
						}
					}
					else if(AppConstants.URL_SIGN_SOUND.equals(datas[0])){
						AppContext.log(TAG,"play sound:"+url);
						if(datas.length>=2){
							String name=datas[1];
							AppContext.log(TAG,"playing sound:"+name);
							// A cached name plays its stored ID at once. Otherwise the file is
							// loaded from soundFileDir, its ID is cached and then broadcast rather
							// than played here. A missing file or a -1 ID caches nothing, so the
							// next request tries again.
							if(sounds.containsKey(name))
								PlaySoundsUtil.getInstance().play(sounds.get(name), 0);
							else{
								int id=-1;
								try {
									// Locking the static TAG string serialises the file check and
									// the load across all instances.
									synchronized (TAG) {
										File file=new File(soundFileDir,name);
										if(file.exists()&&file.isFile())
											id=PlaySoundsUtil.getInstance().loadSound(file.getAbsolutePath());
									}
									if (id!=-1) {
										sounds.put(name, id);
										Intent intent = new Intent(AppConstants.ACTION_WEBVIEW_PLAY_SOUND);
										intent.putExtra("soundId", id);
										context.sendBroadcast(intent);
									}
								} catch (Exception e) {
								}
							}							
						}
					}

					else if(AppConstants.URL_SIGN_DEVICE_ID.equals(datas[0])){
						if(datas.length>=2){
							String callback=datas[1];
							// Only the callback name is taken from the URL; the reply goes out by
							// broadcast.
							sendDeviceID(callback);
						}
					}else if(AppConstants.URL_SIGN_CREATFILE.equals(datas[0])){
						if(datas.length>=4){
							
							// The segments are directory, file name and callback. setPackage
							// limits delivery to receivers in this app, which do the actual file
							// work.
							String fileDir=datas[1];
							String fileName=datas[2];
							String callback=datas[3];
							Intent intent = new Intent(AppConstants.ACTION_CREATE_FILE);
							intent.setPackage(context.getPackageName());
							intent.putExtra("fileDir", fileDir);
							intent.putExtra("fileName", fileName);
							intent.putExtra("callback", callback);
							context.sendBroadcast(intent);
						}
					}
					else if(AppConstants.URL_SIGN_DELFILE.equals(datas[0])){
						if(datas.length>=4){
							
							String fileDir=datas[1];
							String fileName=datas[2];
							String callback=datas[3];
							Intent intent = new Intent(AppConstants.ACTION_DEL_FILE);
							intent.setPackage(context.getPackageName());
							intent.putExtra("fileDir", fileDir);
							intent.putExtra("fileName", fileName);
							intent.putExtra("callback", callback);
							context.sendBroadcast(intent);
						}
					}
					else if(AppConstants.URL_SIGN_WRITEFILE.equals(datas[0])){
						if(datas.length>=4){
							// The content stays Base64-encoded here; decoding and writing are left
							// to the receiver.
							String filePath=datas[1];
							String callback=datas[2];
							String strBase64 = datas[3];
							Intent intent = new Intent(AppConstants.ACTION_WRITE_FILE);
							intent.setPackage(context.getPackageName());
							intent.putExtra("filePath", filePath);
							intent.putExtra("callback", callback);
							intent.putExtra("StrBase64", strBase64);
							context.sendBroadcast(intent);
						}
					}
					else if(AppConstants.URL_SIGN_READFILE.equals(datas[0])){
						if(datas.length>=3){
							// Reading and the existence check pass only the path and callback;
							// results are expected to come back through the callback via the
							// receiver.
							String filePath=datas[1];
							String callback=datas[2];
							Intent intent = new Intent(AppConstants.ACTION_READ_FILE);
							intent.setPackage(context.getPackageName());
							intent.putExtra("filePath", filePath);
							intent.putExtra("callback", callback);
							context.sendBroadcast(intent);
						}
					}
					else if(AppConstants.URL_SIGN_ISFILEEXIST.equals(datas[0])){
						if(datas.length>=3){
							String filePath=datas[1];
							String callback=datas[2];
							Intent intent = new Intent(AppConstants.ACTION_IS_FILE_EXIST);
							intent.setPackage(context.getPackageName());
							intent.putExtra("filePath", filePath);
							intent.putExtra("callback", callback);
							context.sendBroadcast(intent);
						}
					}

					else if(AppConstants.URL_SIGN_PUSH.equals(datas[0])){
						if(datas.length>=3){
							String userName=datas[1];
							String userMessage=datas[2];
							Intent intent=new Intent(AppConstants.ACTION_PUSH);
							intent.putExtra("userName", userName);
							intent.putExtra("userMessage", userMessage);
							context.sendBroadcast(intent);
						}
					}else if(AppConstants.URL_SIGN_NOTIFY.equals(datas[0])){
						if(datas.length>=6){
							String notifyId=datas[1];
							String tickerText=datas[2];
							String contentTitle=datas[3];
							String contentText=datas[4];
							// A non-numeric segment 5 throws NumberFormatException out of this
							// method. A value of 1 adds the optional image name from segment 6, 0
							// sends without it, and any other value only logs.
							int largeIconFlag=Integer.parseInt(datas[5]);
							Intent intent=new Intent(AppConstants.ACTION_NOTIFY);
							intent.putExtra("notifyId", notifyId);
							intent.putExtra("tickerText", tickerText);
							intent.putExtra("contentTitle", contentTitle);
							intent.putExtra("contentText", contentText);
							intent.putExtra("largeIconFlag", largeIconFlag);
							if(largeIconFlag==1){//如果有大图标
								String imageName=datas.length>6?datas[6]:null;
								intent.putExtra("imageName", imageName);
								context.sendBroadcast(intent);
							}else if(largeIconFlag==0){//没有有大图标
								context.sendBroadcast(intent);
							}else{//错误参数
								Log.d(getClass().getName(), "largeIconFlag illegal,only 0 or 1 is available");
							}
						}
					}else if(AppConstants.URL_SIGN_VOICE_REC.equals(datas[0])){
						Intent intent = new Intent();
						// Segment 1 picks start, stop or cancel, and only start passes segment 2
						// as the callback. Any other value broadcasts an Intent that has no
						// action.
						if(datas[1].equals("start")){
							intent.setAction(AppConstants.ACTION_VOICE_REC_START);
							String callback = datas[2];
							intent.putExtra("callback", callback);
						
						}else if(datas[1].equals("stop")){
							intent.setAction(AppConstants.ACTION_VOICE_REC_STOP);
						}
						else if(datas[1].equals("cancel")){
							intent.setAction(AppConstants.ACTION_VOICE_REC_CANCEL);
						}
						context.sendBroadcast(intent);
					}else if(AppConstants.URL_SIGN_LOCATION.equals(datas[0])){
						Intent intent = new Intent();
						if(datas[1].equals("start")){
							intent.setAction(AppConstants.ACTION_LOCATION_START);
						}else if(datas[1].equals("stop")){
							// The post-increment logs the count before this stop, so the first
							// stop logs 0.
							Log.d("webview click", "count: " + this.locationStopCount++);
							intent.setAction(AppConstants.ACTION_LOCATION_STOP);
						}
						context.sendBroadcast(intent);
					} 
				}else {
					// A checkNet result of 0 counts as no connection: a toast is shown and the URL
					// is not loaded.
					if (NetUtil.checkNet(AppContext.CONTEXT) == 0) {
						Toast.makeText(context, "网络连接失败", Toast.LENGTH_SHORT).show();
					} else {
						view.loadUrl(url);
					}
				}
			}
		} 
		return true;
	}

	/**
	 * Replies to the page indirectly: the AndroidID device ID and the page's callback name go out
	 * together in one broadcast.
	 */
	private void sendDeviceID(String callback) {
		Intent intent = new Intent(AppConstants.ACTION_SEND_DEVICE_ID);
		String android_id = AndroidID.getInstance().getDeviceID();
		intent.putExtra("callback", callback);
		intent.putExtra("deviceId", android_id);
		context.sendBroadcast(intent);

	}

	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
	}

	/**
	 * Closes every cached client and ignores failures; the entries stay in the map.
	 */
	public void closeClient(){
		Iterator<Map.Entry<String, ExampleClient>> iter=clients.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry<String, ExampleClient> entry = iter.next();
			ExampleClient val = entry.getValue();
			try {
				val.close();
			} catch (Exception e) {
			}
		}
	}
	
	/**
	 * Does nothing when no client is cached for the tunnel. Otherwise the callback is set on the
	 * client just before the message is sent.
	 */
	public void sendMessage(String tunnel,String callback,String msg){
		if(clients.containsKey(tunnel)){
			ExampleClient client=clients.get(tunnel);
			client.setCallBack(callback);
			client.sendMsg(msg);
			AppContext.log(TAG,"已经发送数据了");
		}
	}


	/**
	 * Concatenates the arrays with buf1 first and treats null as empty, e.g. lengths 1 and 5 give
	 * a 6-byte array. Returns null, not an empty array, when both are null or empty.
	 */
	private byte[] arrayCat(byte[] buf1, byte[] buf2)
	{
		byte[] bufret = null;
		int len1 = 0;
		int len2 = 0;
		if(buf1!=null)
			len1 = buf1.length;
		if(buf2!=null)
			len2 = buf2.length;
		if(len1+len2>0)
			bufret = new byte[len1+len2];
		if(len1>0)
			System.arraycopy(buf1,0,bufret,0,len1);
		if(len2>0)
			System.arraycopy(buf2,0,bufret,len1,len2);
		return bufret;
	}

}
