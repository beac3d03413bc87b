/*
 * Turns custom-scheme URLs that a page in the X5 WebView tries to load into native actions. exec
 * decodes the URL, accepts it only when both scheme and host match, and passes the action, param
 * and callback-name query parameters to onExec, which tests the action against a chain of
 * constants and runs the first match. Results reach the page through a loaded javascript: URL that
 * calls the named callback, or through JSCallBack for navigation. Calls share static state: the
 * push retry counter, the sounds directory and the screenshot kept in SaveBitmapUtils, which
 * captureScreen fills and the send-screen actions read.
 */
package net.alrinex.android.dhqq.util.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.smtt.sdk.WebView;
import com.umeng.analytics.MobclickAgent;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import qualanix.service.UploadWeiXinSharePicService;
import qualanix.ui.qualanixFrameActivity;
import qualanix.utils.PushTagsUtil;
import qualanix.utils.SaveBitmapUtils;

import net.alrinex.android.dhqq.application.AppConstants;
import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.application.YoubiConstants;
import net.alrinex.android.dhqq.receiver.NotificatinReceiver;
import net.alrinex.android.dhqq.ui.TestPageActivity;
import net.alrinex.android.dhqq.ui.WebActivity;
import net.alrinex.android.dhqq.util.AppUtil;
import net.alrinex.android.dhqq.util.PlaySoundsUtil;
import net.alrinex.android.dhqq.util.QQShareUtil;
import net.alrinex.android.dhqq.util.WeixinUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * X5JS处理辅助类
 */
public class X5JSToNativeController {

    /** js注册推送失败的尝试次数 */
    private static int                           registerCount   = 0;

    /** js取消注册推送失败的尝试次数 */
    private static int                           unregisterCount = 0;

    /** 保存声音文件的文件路径 */
    private static File                          soundFileDir    = new File(AppContext.CONTEXT.getFilesDir().getAbsolutePath() + File.separator + AppConstants.APP_ROOT_DIR + File.separator + "sounds");

    /**
     * Returns onExec's result when the URL is a native call, and false for any other URL or when
     * no action parameter is present; a failed decode leaves url as it was received.
     */
    public static boolean exec(final WebView webview, String url, final JSCallBack jsCallBack) {
        try {
            // Decoding the whole URL before parsing means percent-encoded JSON in the param value
            // arrives here already decoded once, so %7B%7D becomes {}.
            url = URLDecoder.decode(url, "utf-8");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        final Uri uri = Uri.parse(url);
        LogUtils.d(uri.getScheme());
        // The constant is on the left of each equals, so a URL with no scheme or host gives false
        // rather than throwing.
        if (YoubiConstants.YANGHAO_SCHEME.equals(uri.getScheme()) && "native.mobile-app.example".equals(uri.getHost())) {

            String action = uri.getQueryParameter(YoubiConstants.NATIVE_ACTION);
            String param = uri.getQueryParameter(YoubiConstants.NATIVE_PARAM);
            final String callbackName = uri.getQueryParameter(YoubiConstants.NATIVE_CALLBACK_NAME);
            if (action != null) {
                return onExec(webview, action, param, callbackName, jsCallBack);
            }
        }
        return false;
    }

    /**
     * The first constant equal to action wins and its branch returns at once; an action matching
     * none of them, and the is-background branch, end at the final return false.
     */
    private static boolean onExec(final WebView webview, final String action, final String param, final String callbackName, JSCallBack jsCallBack) {

        /* 跳转 */
        if (YoubiConstants.NATVIE_ACTION_JUMP.equals(action)) {
            // The raw param string goes to TestPageActivity untouched; request code 256 comes back
            // through the hosting Activity's onActivityResult, and the cast needs the WebView's
            // context to be an Activity.
            Intent intent = new Intent(webview.getContext(), TestPageActivity.class);
            intent.putExtra("param", param);
            ((Activity) webview.getContext()).startActivityForResult(intent, 256);
            return true;
        }

        /* 开户 */
        if (YoubiConstants.NATIVE_NAVIGATION_QUALANIX.equals(action)) {
            Intent intent = new Intent(webview.getContext(), qualanixFrameActivity.class);
            if (!TextUtils.isEmpty(param)) {
                try {
                    JSONObject json = new JSONObject(param);
                    // getString throws when "ex" is absent, so the catch below still starts the
                    // activity, just without the extra; {"ex":"abc"} would add ex=abc.
                    String ex = json.getString("ex");
                    if (!TextUtils.isEmpty(ex)) {
                        intent.putExtra("ex", ex);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            webview.getContext().startActivity(intent);
            return true;
        }

        /* 退出 */
        if (YoubiConstants.NATIVE_EXIT.equals(action)) {
            // The analytics SDK is told first so it can save its session data before the process
            // is killed on the next line.
            MobclickAgent.onKillProcess(webview.getContext());
            android.os.Process.killProcess(android.os.Process.myPid());
            return true;
        }

        /* 添加和删除推送Tag */
        if (YoubiConstants.NATIVE_PUSH_TAG.equals(action)) {
            if (param != null) {
                ArrayList<String> tagList = new ArrayList<String>();
                try {
                    JSONObject json = new JSONObject(param);
                    JSONArray array = json.getJSONArray("tags");

                    // Each tag is stored as its string form; a JSON error leaves tagList with
                    // whatever was added before it, possibly empty, and deleteTags still runs.
                    for (int i = 0; i < array.length(); i++) {
                        tagList.add(array.get(i).toString());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                PushTagsUtil.getInstance().deleteTags(tagList);
                // The listener captures callbackName and webview, so a later tag result calls back
                // into this page as, for tag x, cb('{"type":"del","tagName":"x"}').
                NotificatinReceiver.setResultListener(new NotificatinReceiver.XGResultListener() {
                    @Override
                    public void onDeleteTagSuccess(String tagName) {

                        LogUtils.d("onDeleteTagSuccess url:" + "javascript:" + callbackName + "('{\"type\":\"del\",\"tagName\":\"" + tagName + "\"}')");
                        webview.loadUrl("javascript:" + callbackName + "('{\"type\":\"del\",\"tagName\":\"" + tagName + "\"}')");
                    }

                    @Override
                    public void onSetTagSuccess(String tagName) {
                        LogUtils.d("onSetTagSuccess url:" + "javascript:" + callbackName + "('{\"type\":\"add\",\"tagName\":\"" + tagName + "\"}')");
                        webview.loadUrl("javascript:" + callbackName + "('{\"type\":\"add\",\"tagName\":\"" + tagName + "\"}')");
                    }
                });
            }
            // Claimed even when param is null, in which case nothing is sent to the push service.
            return true;
        }

        /* 后退 */
        if (YoubiConstants.NATIVE_GO_BACK.equals(action)) {
            if (jsCallBack != null) {
                jsCallBack.goBack();
            }
            return true;
        }

        /* 是否可以后退 */
        if (YoubiConstants.NATIVE_CAN_GO_BACK.equals(action)) {
            if (jsCallBack != null) {
                jsCallBack.canGoBack();
            }
            return true;
        }

        /* showRecorder */
        if (YoubiConstants.NATIVE_SHOW_RECORDER.equals(action)) {
            // This action and the next two are claimed so the URL is consumed, but no native work
            // is done for them.
            return true;
        }

        /* dismissRecorder */
        if (YoubiConstants.NATIVE_DISMISS_RECORDER.equals(action)) {
            return true;
        }

        /* shareScreen */
        if (YoubiConstants.NATIVE_SHARE_SCREEN.equals(action)) {
            return true;
        }

        /* shareUrl */
        if (YoubiConstants.NATIVE_SHARE_URL.equals(action)) {
            try {
                if (param != null) {
                    JSONObject json = new JSONObject(param);
                    // Missing keys fall back to defaults; friends is true only for the exact
                    // string "1", which is also the default.
                    String title = json.optString("title", "我在【邮币365】里面发现了一个大秘密");
                    String content = json.optString("content", "重要消息,不能错过！");
                    String friends = json.optString("friends", "1");
                    String url = json.optString("url", "http://www.mobile-app.example");
                    try {
                        // This is a second decode on top of the one in exec, so a url holding
                        // %2520 becomes %20 there and a space here.
                        url = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    boolean friend = "1".equals(friends);
                    WeixinUtil.getInstance().sendWebPage(AppContext.CONTEXT, url, title, content, R.drawable.ic_launcher, friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        /* captureScreen */
        if (YoubiConstants.NATIVE_SAVE_SCREEN.equals(action)) {
            // The screenshot is taken synchronously, and the callback is always called with '1'
            // afterwards.
            captureScreen(webview);
            webview.loadUrl("javascript:" + callbackName + "('1')");
            return true;
        }

        /* sendScreenToWX */
        if (YoubiConstants.NATIVE_SEND_SCREEN_TO_WECHAT.equals(action)) {
            try {
                // With a null or malformed param the constructor throws; the broad catch prints it
                // and the action still returns true.
                JSONObject json = new JSONObject(param);
                String title = json.optString("title", "我在【邮币365】里面发现了一个大秘密");
                String content = json.optString("content", "重要消息,不能错过！");
                String friends = json.optString("friends", "1");
                boolean friend = "1".equals(friends);

                // Sharing only happens when a screenshot was stored earlier by captureScreen;
                // otherwise this action does nothing.
                if (SaveBitmapUtils.getInstance().screenPicEntity.screenImage != null) {
                    // The upload service is started, and the share link is built from the stored
                    // picture name, with the stored bitmap used as the thumbnail.
                    UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT, title, content, friend);
                    String shareUrl = "http://share.mobile-app.example:81/picshare.jsp?name=" + SaveBitmapUtils.getInstance().screenPicEntity.name;
                    WeixinUtil.getInstance().sendWebPageWithSmallThumb(AppContext.CONTEXT, shareUrl, title, content,
                            SaveBitmapUtils.getInstance().screenPicEntity.screenImage, 100, friend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /* livePortrait */
        if (YoubiConstants.NATIVE_LIVE_PORTRAIT.endsWith(action)) {
            return true;
        }

        /* newWebPage */
        if (YoubiConstants.NATIVE_NEW_WEB_PAGE.equals(action)) {
            try {
                // A null param becomes "", which fails to parse and lands in the catch, so no page
                // opens; a missing url key yields "" and opens WebActivity with an empty url.
                JSONObject json = new JSONObject(param == null ? "" : param);
                String u = json.optString("url");
                String file = json.optString("file");
                String url = URLDecoder.decode(u, "utf-8");
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("file", file);
                Intent intent = new Intent(webview.getContext(), WebActivity.class);
                intent.putExtras(bundle);
                webview.getContext().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }

        /* takePhoto */
        if (YoubiConstants.NATIVE_TAKE_PHOTO.equals(action)) {
            // The camera writes the photo to the file from SaveBitmapUtils; the result arrives
            // under RESULT_TAKE_PHOTO in the hosting Activity, which must be the WebView's
            // context.
            File file = SaveBitmapUtils.getInstance().getSavePathFile(webview.getContext());
            Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Uri uri = Uri.fromFile(file);
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            ((Activity) webview.getContext()).startActivityForResult(openCameraIntent, YoubiConstants.RESULT_TAKE_PHOTO);
            return true;
        }

        /* sound */
        if (YoubiConstants.NATIVE_SOUND.equals(action)) {

            try {
                JSONObject json = new JSONObject(param == null ? "" : param);
                String soundName = json.optString("name");
                // -1 marks that no sound was loaded, and only another id is broadcast for
                // playback.
                int soundId = -1;
                // Holding the class lock lets only one caller at a time check a file and load it
                // into PlaySoundsUtil; soundFileDir was built when the class loaded, so
                // AppContext.CONTEXT had to be set by then.
                synchronized (X5JSToNativeController.class) {
                    // A missing name gives "", which resolves to the sounds directory itself, so
                    // isFile fails and nothing plays.
                    File soundFile = new File(soundFileDir, soundName);
                    if (soundFile.exists() && soundFile.isFile()) {
                        // 加载声音
                        soundId = PlaySoundsUtil.getInstance().loadSound(soundFile.getAbsolutePath());
                    }
                }
                // 播放声音
                if (soundId != -1) {
                    Intent intent = new Intent(AppConstants.ACTION_WEBVIEW_PLAY_SOUND);
                    intent.putExtra("soundId", soundId);
                    webview.getContext().sendBroadcast(intent);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        /* outWeb */
        if (YoubiConstants.NATIVE_OUT_WEB.equals(action)) {
            try {
                // Handled the same way as the new-page action: the decoded url and the file value
                // go to WebActivity in a Bundle.
                JSONObject json = new JSONObject(param == null ? "" : param);
                String u = json.optString("url");
                String file = json.optString("file");
                String url = URLDecoder.decode(u, "utf-8");
                Bundle bundle = new Bundle();
                bundle.putString("url", url);
                bundle.putString("file", file);
                Intent intent = new Intent(webview.getContext(), WebActivity.class);
                intent.putExtras(bundle);
                webview.getContext().startActivity(intent);
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            return true;
        }

        /* xg注册 */
        if (YoubiConstants.NATIVE_XG_REGISTER.equals(action)) {
            try {
                JSONObject json = new JSONObject(param == null ? "" : param);
                // A missing account key gives "", which is passed to registration as is.
                String account = json.optString("account");

                registerPush(webview.getContext(), account);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return true;
        }

        /* xg反注册 */
        if (YoubiConstants.NATIVE_XG_UNREGISTER.equals(action)) {
            // Unregistering reuses registerPush with "*" as the account, so it shares the same
            // retry counter.
            registerPush(webview.getContext(), "*");
            return true;
        }

        /* 闹钟回调 */
        if (YoubiConstants.NATIVE_ALARM_CALLBACK.equals(action)) {
            // The callback name is kept in a static field for later alarm events; an empty name
            // keeps the previous value.
            if (!TextUtils.isEmpty(callbackName)) {
                YoubiConstants.alarmCallbackName = callbackName;
            }
            return true;
        }

        /* shareUrlToQQ */
        if (YoubiConstants.NATIVE_SHARE_URL_TO_QQ.equals(action)) {
            try {
                if (param != null) {
                    JSONObject json = new JSONObject(param);
                    String title = json.optString("title", "我在【邮币365】里面发现了一个大秘密");
                    String content = json.optString("content", "重要消息,不能错过！");
                    String friends = json.optString("friends", "1");
                    // Same defaults, double decode and "1" rule as the URL share above, but sent
                    // through QQShareUtil, which needs the context to be an Activity.
                    String url = json.optString("url", "http://www.mobile-app.example");
                    try {
                        url = URLDecoder.decode(url, "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    boolean friend = "1".equals(friends);
                    QQShareUtil.getInstance().shareUrl((Activity) webview.getContext(), title, content, url, friend);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return true;
        }

        /* sendScreenToQQ */
        if (YoubiConstants.NATIVE_SEND_SCREEN_TO_QQ.equals(action)) {
            try {
                // Mirrors the send-screen-to-WeChat branch, but passes the built share link to
                // QQShareUtil instead of a thumbnail.
                JSONObject json = new JSONObject(param);
                String title = json.optString("title", "我在【邮币365】里面发现了一个大秘密");
                String content = json.optString("content", "重要消息,不能错过！");
                String friends = json.optString("friends", "1");
                boolean friend = "1".equals(friends);

                if (SaveBitmapUtils.getInstance().screenPicEntity.screenImage != null) {
                    UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT, title, content, friend);
                    String shareUrl = "http://share.mobile-app.example:81/picshare.jsp?name=" + SaveBitmapUtils.getInstance().screenPicEntity.name;
                    QQShareUtil.getInstance().shareUrl((Activity) webview.getContext(), title, content, shareUrl, friend);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        /* 应用是否处于后台 */
        if (YoubiConstants.NATIVE_IS_BACKGROUND.equals(action)) {
            if (!TextUtils.isEmpty(callbackName)) {
                boolean isBackground = AppUtil.isApplicationBroughtToBackground(webview.getContext());
                // Answers 'y' when in the background and 'n' otherwise; with no callback name
                // nothing is sent, and either way this branch reaches the final return false.
                webview.loadUrl("javascript:" + callbackName + "('" + (isBackground ? "y" : "n") + "')");
            }
        }
        return false;
    }

    /**
     * Registration retries itself on failure: the first failure sets registerCount to 1 and
     * retries, the second sets it to 2 and retries, the third reaches 3 and resets it to 0, so
     * there are three attempts in all. Success also resets it, and because the counter is static,
     * overlapping registrations count together.
     */
    private static void registerPush(final Context context, final String account) {
        XGPushManager.registerPush(context, account, new XGIOperateCallback() {
            @Override
            public void onSuccess(Object data, int flag) {
                LogUtils.d("注册成功，设备token为：" + data);
                registerCount = 0;
            }

            @Override
            public void onFail(Object data, int errCode, String msg) {
                LogUtils.d("注册失败，错误码：" + errCode + ",错误信息：" + msg);
                registerCount++;

                if (registerCount < 3) {
                    registerPush(context, account);
                } else {
                    registerCount = 0;
                }
            }
        });
    }

    /**
     * 分享屏幕
     */
    private static void shareScreen(WebView webview, String title, String content, boolean friends) {
        if (webview != null) {
            // The capture has to come first, because the upload service works from the screenshot
            // that captureScreen stores.
            captureScreen(webview);
            UploadWeiXinSharePicService.startUploadWeiXinSharePic(AppContext.CONTEXT, title, content, friends);
        }
    }

    /**
     * 安卓截图
     */
    private static void captureScreen(WebView webview) {
        if (webview != null) {
            // The drawing cache is switched on only for this capture and off again afterwards;
            // Bitmap.createBitmap copies it before the cache bitmap is recycled.
            webview.setDrawingCacheEnabled(true);
            webview.setDrawingCacheQuality(WebView.DRAWING_CACHE_QUALITY_LOW);
            Bitmap bitmap = webview.getDrawingCache();

            // The compressed copy is stored as the shared screen image, which the send-screen
            // actions later check for null and read.
            SaveBitmapUtils.getInstance().screenPicEntity.setScreenImage(SaveBitmapUtils.getInstance().compressImage(Bitmap.createBitmap(bitmap), 20));
            bitmap.recycle();
            webview.setDrawingCacheEnabled(false);
        }
    }
}
