/*
 * Checks push handling and page tag syncing on the home activity's WebView. Messages arrive as
 * ACTION_PUSH_MESSAGE broadcasts, and page actions are URLs with the NATIVE prefix handed to the
 * home's own WebViewClient through visit. The PageLoads shadow records every loadUrl, because
 * several tag callbacks land within one looper idle and getLastLoadedUrl would keep only the last
 * one. Tag requests are read back from the app's broadcast log. xingeAnswers(false) takes the
 * app's push receiver off and keeps it in the static pushReceiver, so it must run before
 * xingeAnswers(true) puts it back.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.tencent.android.tpush.XGPushManager;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import backend.Backend;

import net.alrinex.android.dhqq.receiver.NotificatinReceiver;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/**
 * Xinge pushes reach NotificatinReceiver as the stand-in's broadcasts; the home
 * page's pushTag action brings the device's tags in line through XingeTagService, each result
 * back to the page. A notification tap is its content PendingIntent sent as Android would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.PageLoads.class)
public class PushTest extends AppTest {

    /**
     * Action URLs are this prefix followed by the action name and its query parameters.
     */
    private static final String NATIVE = "yanghao://native.app.example/?action=";
    /**
     * The app retries an unanswered tag within this much looper time; the tests idle for it, or
     * twice it, to reach or pass a retry.
     */
    private static final Duration RETRY_DELAY = Duration.ofSeconds(10);

    /** Keeps every URL a WebView is given: the tag results come several to one looper idle. */
    @Implements(WebView.class)
    public static class PageLoads extends ShadowWebView {
        /**
         * Each WebView's shadow keeps its own list, in call order.
         */
        final List<String> urls = new ArrayList<>();

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // The URL is recorded first, then the normal shadow runs so getLastLoadedUrl still
            // works.
            urls.add(url);
            super.loadUrl(url);
        }
    }

    /**
     * Static so that a receiver taken off by one call can be registered again by a later one.
     */
    private static ShadowApplication.Wrapper pushReceiver;

    private static ActivityController<XinYuHomeActivity> home() throws Exception {
        return Host.launch(new Intent(Host.app(), XinYuHomeActivity.class));
    }

    private static WebView page(XinYuHomeActivity home) {
        return home.findViewById(R.id.wv_load);
    }

    /** The page asks for a URL; the home's own WebViewClient gets it. */
    private static boolean visit(WebView page, String url) {
        // True means the home handled the URL itself, which each action asserts.
        return shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /** Xinge delivers a message to the app. */
    private static void push(String content, String title) {
        // A null title is allowed; the notification then falls back to a default title.
        Host.app().sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE)
                .putExtra(XGPushManager.EXTRA_CONTENT, content).putExtra(XGPushManager.EXTRA_TITLE, title));
        // Idling delivers the broadcast to the receiver.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String youBi(String file) {
        // The absolute file URL of a page under the app's YouBi folder, where jumpurl pages are
        // loaded from.
        return "file://" + new File(Host.app().getFilesDir(), "YouBi/" + file).getAbsolutePath();
    }

    @Test
    public void pushedMessageNotifiesAndItsTapOpensTheHomeAtJumpurlAndAlarmCallsThePage() throws Exception {
        ActivityController<XinYuHomeActivity> controller = home();
        WebView page = page(controller.get());
        // The alarmcallback action registers "cb" as the page function that alarm pushes call
        // later.
        assertTrue(visit(page, NATIVE + "alarmcallback&callbackName=cb"));
        String start = shadowOf(page).getLastLoadedUrl();

        push("{\"pushtype\":\"redirecthtml\",\"sendcontent\":\"行情更新\",\"jumpurl\":\"news.html\"}", null);
        // With no title in the push, the notification's title is the app name in brackets followed
        // by a fixed suffix.
        Notification notification = shadowOf(notifications()).getAllNotifications().get(0);
        String appName = Host.app().getString(com.zs.myrecord.R.string.app_name);
        assertEquals("【" + appName + "】新消息", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("行情更新", notification.extras.getString(Notification.EXTRA_TEXT));
        // A redirecthtml push only notifies; the page is left alone until the tap.
        assertEquals(start, shadowOf(page).getLastLoadedUrl());

        // The tap (auto-cancel): Android sends the content intent to the running home (single top).
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        notifications().cancelAll();
        assertEquals(XinYuHomeActivity.class.getName(), tap.getComponent().getClassName());
        // The running home receives the tap as a new intent and loads jumpurl from the YouBi
        // folder.
        controller.newIntent(tap);
        assertEquals(youBi("news.html"), shadowOf(page).getLastLoadedUrl());

        // An alarm push uses its own title and also calls the registered callback on the page
        // straight away.
        push("{\"pushtype\":\"alarm\",\"sendcontent\":\"到价提醒\",\"jumpurl\":\"alarm.html\"}", "提醒");
        notification = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("提醒", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("javascript:cb()", shadowOf(page).getLastLoadedUrl());

        // Tapped with no home running, the home opens at jumpurl.
        controller.pause().stop().destroy();
        XinYuHomeActivity opened = Host.<XinYuHomeActivity>launch(
                shadowOf(notification.contentIntent).getSavedIntent()).get();
        assertEquals(youBi("alarm.html"), shadowOf(page(opened)).getLastLoadedUrl());
    }

    @Test
    public void messagesThatAreNotJsonOrOfAnUnknownTypeDoNothing() throws Exception {
        WebView page = page(home().get());
        assertTrue(visit(page, NATIVE + "alarmcallback&callbackName=cb"));
        String loaded = shadowOf(page).getLastLoadedUrl();

        // A message that is not JSON and a JSON message of an unknown pushtype are both ignored:
        // no notification, no page load, no activity.
        push("行情更新", "提醒");
        push("{\"pushtype\":\"news\",\"sendcontent\":\"行情更新\",\"jumpurl\":\"news.html\"}", "提醒");
        assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
        assertEquals(loaded, shadowOf(page).getLastLoadedUrl());
        assertNull(Host.nextActivity());
    }

    /** The page's pushTag action for a selection; waits until the backend's tag list starts the service. */
    private static void pushTags(WebView page, String selection) throws Exception {
        // The selection is already a list of quoted tags; the JSON is URL-encoded into the param.
        String param = URLEncoder.encode("{\"tags\":[" + selection + "]}", "utf-8");
        assertTrue(visit(page, NATIVE + "pushTag&param=" + param + "&callbackName=tagcb"));
        // The service only starts once the backend's tag list has arrived, so the test waits up to
        // ten seconds for it.
        Host.waitFor("the tag list", () -> shadowOf(Host.app()).peekNextStartedService() != null, 10000);
    }

    /** The results the page's tag callback got. */
    private static List<String> tagResults(WebView page) {
        // Shadow.extract yields the PageLoads shadow because the class's Config installs it for
        // WebView.
        List<String> urls = ((PageLoads) Shadow.extract(page)).urls;
        // The prefix and the trailing "')" are cut off, so "javascript:tagcb('{...}')" gives
        // "{...}".
        return urls.stream().filter(u -> u.startsWith("javascript:tagcb('"))
                .map(u -> u.substring("javascript:tagcb('".length(), u.length() - 2)).collect(Collectors.toList());
    }

    private static String result(String type, String tag) {
        return "{\"type\":\"" + type + "\",\"tagName\":\"" + tag + "\"}";
    }

    /** The tag operations the app asked Xinge for, as "add tag" / "del tag". */
    private static List<String> tagRequests() {
        List<String> ops = new ArrayList<>();
        for (Intent intent : shadowOf(Host.app()).getBroadcastIntents()) {
            // Only feedback with error code 0 counts; the error feedback the retry test sends
            // itself is left out.
            if (XGPushManager.ACTION_FEEDBACK.equals(intent.getAction())
                    && intent.getIntExtra(XGPushManager.EXTRA_ERROR_CODE, 0) == 0) {
                // A set-tag operation reads as "add", and any other operation as "del".
                boolean set = intent.getIntExtra(XGPushManager.EXTRA_OPERATION, 0) == XGPushManager.OPERATION_SET_TAG;
                ops.add((set ? "add " : "del ") + intent.getStringExtra(XGPushManager.EXTRA_TAG));
            }
        }
        return ops;
    }

    /** Xinge's answers reach the app (true) or are lost (false): its push receiver is put back or taken off. */
    private static void xingeAnswers(boolean answers) {
        if (answers) {
            Host.app().registerReceiver(pushReceiver.broadcastReceiver, pushReceiver.intentFilter);
            return;
        }
        // The app's NotificatinReceiver wrapper is found and kept along with its filter, so it can
        // be registered again with the same filter.
        for (ShadowApplication.Wrapper wrapper : shadowOf(Host.app()).getRegisteredReceivers()) {
            if (wrapper.broadcastReceiver instanceof NotificatinReceiver) {
                pushReceiver = wrapper;
            }
        }
        Host.app().unregisterReceiver(pushReceiver.broadcastReceiver);
    }

    @Test
    public void pageTagsDeleteTheUnselectedThenSetTheSelectedOneByOneEachReportedToThePage() throws Exception {
        unpackServerList();
        backend = Backend.start(new File("stubs/backend/data"));
        WebView page = page(home().get());
        // Register and unregister are each expected to log one success line under "xUtils", which
        // gives the count of 2 asserted below.
        assertTrue(visit(page, NATIVE + "xgRegister&param=" + URLEncoder.encode("{\"account\":\"u1\"}", "utf-8")));
        assertTrue(visit(page, NATIVE + "xgUnregister"));
        // Tags not in the selection, here tag_a and tag_c, are deleted first; then the selected
        // tags are set one at a time.
        pushTags(page, "\"tag_b\",\"tag_d\"");
        // A single service run goes through all four requests, each answered in turn.
        assertEquals(1, new Host().runServices());

        // Each request is reported to the page's callback, in the same order as the requests.
        assertEquals(Arrays.asList("del tag_a", "del tag_c", "add tag_b", "add tag_d"), tagRequests());
        assertEquals(Arrays.asList(result("del", "tag_a"), result("del", "tag_c"), result("add", "tag_b"),
                result("add", "tag_d")), tagResults(page));
        assertEquals(2, ShadowLog.getLogsForTag("xUtils").stream().filter(l -> l.msg.startsWith("注册成功")).count());

        // Done: no retry is left behind.
        shadowOf(Looper.getMainLooper()).idleFor(RETRY_DELAY.multipliedBy(2));
        assertNull(shadowOf(Host.app()).peekNextStartedService());
    }

    @Test
    public void anUnansweredOrFailedTagIsSentAgain() throws Exception {
        unpackServerList();
        backend = Backend.start(new File("stubs/backend/data"));
        WebView page = page(home().get());
        // Answers are lost from here on, so only the first request goes out.
        xingeAnswers(false);
        pushTags(page, "\"tag_b\"");
        Host host = new Host();
        host.runServices();
        assertEquals(Arrays.asList("del tag_a"), tagRequests());

        // No answer within the delay: the service is started again and sends the same tag.
        shadowOf(Looper.getMainLooper()).idleFor(RETRY_DELAY);
        assertEquals(1, host.runServices());
        assertEquals(Arrays.asList("del tag_a", "del tag_a"), tagRequests());

        // Xinge answers with an error: the tag is sent again, then the rest in turn.
        xingeAnswers(true);
        // An error answer for tag_a makes the app send it once more; the later answers get
        // through, so the rest follow in order.
        Host.app().sendBroadcast(new Intent(XGPushManager.ACTION_FEEDBACK)
                .putExtra(XGPushManager.EXTRA_OPERATION, XGPushManager.OPERATION_DELETE_TAG)
                .putExtra(XGPushManager.EXTRA_ERROR_CODE, 1).putExtra(XGPushManager.EXTRA_TAG, "tag_a"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("del tag_a", "del tag_a", "del tag_a", "del tag_c", "add tag_b"), tagRequests());
        // The error answer is not reported to the page; only the three successes are.
        assertEquals(Arrays.asList(result("del", "tag_a"), result("del", "tag_c"), result("add", "tag_b")),
                tagResults(page));
    }
}
