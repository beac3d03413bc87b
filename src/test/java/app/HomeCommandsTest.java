/*
 * These tests drive the home activity's page commands in a Robolectric-run app. Each test starts a
 * fresh process with Host, opens the launcher screen and then the home screen, and hands URLs
 * straight to the page's WebViewClient. After the main looper runs the round trip, the page's last
 * loaded URL is read back as the answer. A command is a run of pipe-separated parts after PAGE,
 * and most answers are javascript:callback('status'…) loads. The websocket tests start the Backend
 * from stub data and read the Base64 JSON answers the page receives.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yanghaofinancial.ybk.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import backend.Backend;

import net.alrinex.android.dhqq.ui.XinYuHomeActivity;
import net.alrinex.android.dhqq.ui.view.NumberProgressBar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/**
 * The home page's {@code yanghao://…/cmd|a|b…} URLs reach the home's own
 * MyWebViewClient, which broadcasts them to the home's InnerReceiver; the answers go back to the
 * page as {@code javascript:callback(…)} loads. MyWebChromeClient's progress and the finished
 * page drive the bar and the cover.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeCommandsTest {

    private static final String PAGE = "yanghao://page.example/";
    /**
     * Written into secure settings before the process starts, so the GetDeviceid answer can be
     * predicted exactly.
     */
    private static final String ANDROID_ID = "5a1d0c0ffee";

    private XinYuHomeActivity home;
    private WebView page;
    private File youBi;

    @Before
    public void setUp() throws Exception {
        // This must come before newProcess, because the application's onCreate and the screens
        // launched after it read the id from these settings.
        Settings.Secure.putString(Host.app().getContentResolver(), Settings.Secure.ANDROID_ID, ANDROID_ID);
        Host.newProcess();
        // Whatever the launcher screen starts stays in the started-activity queue, which is why
        // weChatShare skips intents that are not WeChat shares.
        Host.launcher();
        home = Host.<XinYuHomeActivity>launch(new Intent(Host.app(), XinYuHomeActivity.class)).get();
        page = home.findViewById(R.id.wv_load);
        // File commands resolve their paths under this folder; every file assertion below is
        // relative to it.
        youBi = new File(Environment.getExternalStorageDirectory(), "YouBi");
    }

    /** The page asks for a URL; returns the page's last load once the home has answered. */
    private String visit(String url) {
        // The client must claim the URL with true. Idling the looper then delivers the broadcast
        // and the receiver's callback load. If nothing answers, the previous load comes back
        // unchanged, and commandsWithTooFewPartsDoNothing relies on that.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(page).getLastLoadedUrl();
    }

    private String cmd(String command) {
        return visit(PAGE + command);
    }

    private static String b64(String text) {
        // The basic encoder writes no line breaks, so the readfile answer compared against this
        // text must carry none either.
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private ShadowNotificationManager notifications() {
        return shadowOf(home.getSystemService(NotificationManager.class));
    }

    private int launcherIconWidth() {
        // This is the width of the default large icon, used to recognise notifications that fell
        // back to it instead of a user image.
        return BitmapFactory.decodeResource(home.getResources(), R.drawable.ic_launcher).getWidth();
    }

    /** The next share started for WeChat (the splash may have started other screens). */
    private static Intent weChatShare() {
        // This drains the started-activity queue up to the first WeChat send, so earlier intents
        // are consumed. It returns null once the queue is empty, which means no share was started.
        for (Intent next; (next = Host.nextActivity()) != null; ) {
            if (WXAPIFactory.ACTION_SEND_TO_WX.equals(next.getAction())) {
                return next;
            }
        }
        return null;
    }

    /** Sends a websocket command; the next n loads of its callback, decoded, by their head's cmd. */
    private Map<String, JSONObject> tunnel(String command, String callback, int n) throws Exception {
        List<String> loads = new ArrayList<>();
        // The value sits in a one-element array so the lambda below can update it.
        String[] last = {shadowOf(page).getLastLoadedUrl()};
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, PAGE + command));
        // stepUntil runs one looper task at a time, so each callback load is seen before the next
        // one replaces it. A load counts only when it differs from the one before, so two
        // identical answers in a row would count once.
        Host.stepUntil(n + " answers to " + callback, () -> {
            String now = shadowOf(page).getLastLoadedUrl();
            if (!now.equals(last[0])) {
                loads.add(last[0] = now);
            }
            return loads.size() == n;
        }, 10000);
        Map<String, JSONObject> answers = new LinkedHashMap<>();
        // For the callback onQuote the prefix is javascript:onQuote(' and the load ends with '),
        // so the Base64 text between them is cut out and decoded.
        String prefix = "javascript:" + callback + "('";
        for (String load : loads) {
            assertTrue(load, load.startsWith(prefix) && load.endsWith("')"));
            byte[] text = Base64.getDecoder().decode(load.substring(prefix.length(), load.length() - 2));
            JSONObject answer = new JSONObject(new String(text, StandardCharsets.UTF_8));
            // Answers are keyed by head.cmd in arrival order, so the first key is the first
            // answer. A repeated cmd keeps only its last answer.
            answers.put(answer.getJSONObject("head").getString("cmd"), answer);
        }
        return answers;
    }

    @Test
    public void fileCommandsWorkUnderYouBiAndAnswerTheirCallbacks() throws Exception {
        File file = new File(youBi, "notes/a.txt");
        // The parts of createfile are the folder, the file name and the callback; 0 means the file
        // was made.
        assertEquals("javascript:created('0')", cmd("createfile|notes/|a.txt|created"));
        assertTrue(file.isFile());

        // longer than one 76-character Base64 line
        String text = "记账 " + "0123456789".repeat(8);
        assertEquals("javascript:written('0')", cmd("writefile|notes/a.txt|written|" + b64(text)));
        assertEquals(text, new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        // The readfile answer adds the file's content, Base64-encoded, as a second argument.
        assertEquals("javascript:read('0','" + b64(text) + "')", cmd("readfile|notes/a.txt|read"));
        assertEquals("javascript:there('0')", cmd("isfileexist|notes/a.txt|there"));

        assertEquals("javascript:deleted('0')", cmd("delfile|notes/|a.txt|deleted"));
        assertFalse(file.exists());
        // Once the file is deleted, isfileexist answers 1.
        assertEquals("javascript:gone('1')", cmd("isfileexist|notes/a.txt|gone"));
    }

    @Test
    public void fileCommandsStayInYouBiAndInThisApp() throws Exception {
        // This file sits beside YouBi, so ../a.txt, as seen from YouBi, names it.
        File outside = new File(youBi.getParentFile(), "a.txt");
        Files.write(outside.toPath(), "keep".getBytes());
        // Each path that leaves YouBi answers 1 and leaves the outside file and folder untouched.
        assertEquals("javascript:written('1')", cmd("writefile|../a.txt|written|" + b64("x")));
        assertEquals("javascript:read('1','null')", cmd("readfile|../a.txt|read"));
        assertEquals("javascript:there('1')", cmd("isfileexist|../a.txt|there"));
        assertEquals("javascript:deleted('1')", cmd("delfile|..|a.txt|deleted"));
        assertEquals("keep", new String(Files.readAllBytes(outside.toPath())));
        assertEquals("javascript:created('1')", cmd("createfile|../|b.txt|created"));
        assertFalse(new File(youBi.getParentFile(), "b.txt").exists());
        // Every broadcast sent during the test is checked.
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            if (sent.getAction().contains("FILE")) { // only this app's receivers get the page's paths
                assertEquals(sent.getAction(), home.getPackageName(), sent.getPackage());
            }
        }
    }

    @Test
    public void writefileWithTextThatIsNotBase64AndNotifyWithoutItsImageName() throws Exception {
        // Text that fails to decode answers 1 and creates no file.
        assertEquals("javascript:written('1')", cmd("writefile|notes/a.txt|written|not*base64"));
        assertFalse(new File(youBi, "notes/a.txt").exists());
        // The notify parts are id, ticker, title, text, a flag and an optional image name. Flag 1
        // with no image name falls back to the launcher icon.
        cmd("notify|7|ticker|title|text|1");
        assertEquals(launcherIconWidth(), notifications().getNotification(7).largeIcon.getWidth());
    }

    @Test
    public void getDeviceidAnswersTheAndroidIdWithThePackage() {
        // The id and the package name are joined with no separator.
        assertEquals("javascript:device('" + ANDROID_ID + "com.yanghaofinancial.ybk')", cmd("GetDeviceid|device"));
    }

    @Test
    public void screenSetsTheOrientation() {
        // Value 1 gives sensor landscape, 2 sensor portrait and 3 sensor. Both 4 and x leave the
        // last orientation in place.
        cmd("screen|1");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, home.getRequestedOrientation());
        cmd("screen|2");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, home.getRequestedOrientation());
        cmd("screen|3");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, home.getRequestedOrientation());
        cmd("screen|4");
        cmd("screen|x");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, home.getRequestedOrientation());
    }

    @Test
    public void soundLoadsFromTheBundlesSoundsFolderAndPlays() throws Exception {
        // This is the sounds folder that newProcess sets on the web classes.
        File ding = new File(Host.app().getFilesDir(), "YouBi/sounds/ding.ogg");
        ding.getParentFile().mkdirs();
        Files.write(ding.toPath(), new byte[] {1, 2, 3});

        cmd("sound|ding.ogg");
        // The first play waits for the sound to load, so the looper clock moves on 200 ms. The
        // second play below needs no wait because the sound is already loaded.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, Host.plays(ding));

        // loaded once, played again at once
        cmd("sound|ding.ogg");
        assertEquals(2, Host.plays(ding));
    }

    @Test
    public void shareSendsTextOrAWebPageToWeChat() {
        // Share type 1 sends Base64 text, and scene part 2 becomes WXSceneSession.
        cmd("share|1|" + b64("今天的行情") + "|2");
        Intent text = weChatShare();
        assertEquals("今天的行情", text.getStringExtra("text"));
        assertEquals(SendMessageToWX.Req.WXSceneSession, text.getIntExtra("scene", -1));

        String url = "http://www.app-host.example/news.html";
        // Share type 2 takes the URL, title and description, each Base64-encoded, and scene part 1
        // becomes WXSceneTimeline.
        cmd("share|2|" + b64(url) + "|" + b64("标题") + "|" + b64("内容") + "|1");
        Intent web = weChatShare();
        assertEquals(url, web.getStringExtra("webpageUrl"));
        assertEquals("标题", web.getStringExtra("title"));
        assertEquals("内容", web.getStringExtra("description"));
        assertNotNull(web.getByteArrayExtra("thumbData"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, web.getIntExtra("scene", -1));

        // text that is not Base64 goes as it is; no scene part: the timeline
        cmd("share|1|" + url);
        Intent plain = weChatShare();
        assertEquals(url, plain.getStringExtra("text"));
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, plain.getIntExtra("scene", -1));
    }

    @Test
    public void pushAndNotifyPostNotificationsWithTheUsersImage() throws Exception {
        // A user's image lives at cache/userImage/<name>.jpg. Its width of 7 tells it apart from
        // the launcher icon.
        File image = new File(youBi, "cache/userImage/lily.jpg");
        image.getParentFile().mkdirs();
        ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "jpg", image);

        cmd("push|lily|hello");
        // A push notification is posted under id 1024, with the name as title and the message as
        // text.
        Notification push = notifications().getNotification(1024);
        assertEquals("lily", push.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("hello", push.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(push.tickerText.toString().endsWith("】  lily: hello"));
        assertEquals(7, ((BitmapDrawable) push.getLargeIcon().loadDrawable(home)).getBitmap().getWidth());

        // Flag 1 with an image name that exists uses that user's image, and the ticker part
        // becomes the ticker text.
        cmd("notify|7|ticker|title|text|1|lily");
        Notification notify = notifications().getNotification(7);
        assertEquals("ticker", notify.tickerText.toString());
        assertEquals(7, notify.largeIcon.getWidth());

        // Flag 0 uses the launcher icon, and flag 2 posts nothing.
        cmd("notify|8|ticker|title|text|0");
        assertEquals(launcherIconWidth(), notifications().getNotification(8).largeIcon.getWidth());
        cmd("notify|9|ticker|title|text|2");
        assertNull(notifications().getNotification(9));
    }

    @Test
    public void websocketOnTunnel1RepliesToTheCallbackAndAnswersPlsloginWithTheLogin() throws Exception {
        // The backend is stopped in the finally block, so a failed assertion does not leave it
        // running into the next test.
        Backend backend = Backend.start(new File("stubs/backend/data"));
        try {
            String quote = "{\"code\":\"600000\"}";
            // Three answers are expected: plslogin, the quote.get reply and user.login.
            Map<String, JSONObject> answers = tunnel("websocket|tunnel1|quote.get|onQuote|" + b64(quote), "onQuote", 3);
            // the server asks for a login as the tunnel opens
            assertEquals("plslogin", answers.keySet().iterator().next());
            assertEquals(quote, answers.get("quote.get").getJSONObject("body").getString("payload"));
            JSONObject login = answers.get("user.login");
            // The values seq 102 and user 13 are what the stub backend answers for the login.
            assertEquals(102, login.getJSONObject("head").getInt("seq"));
            assertEquals("13", login.getJSONObject("body").getString("user"));
        } finally {
            backend.stop();
        }
    }

    @Test
    public void anOrdinaryUrlLoadsOrIsRefusedWithoutANetwork() {
        String news = "http://www.app-host.example/news.html";
        assertEquals(news, visit(news));

        // A null active network means no connection. The next URL is refused, the last load stays
        // news, and a toast reports the failure.
        shadowOf(Host.app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(news, visit("http://www.app-host.example/other.html"));
        assertEquals("网络连接失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadProgressReachesTheBarAndTheFinishedPageRemovesTheCover() throws Exception {
        NumberProgressBar bar = home.findViewById(R.id.bar);
        View cover = home.findViewById(R.id.cover);
        // A chrome progress of 60 shows as 57 on the bar, and the cover stays attached until the
        // page finishes.
        shadowOf(page).getWebChromeClient().onProgressChanged(page, 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(57, bar.getProgress());
        assertNotNull(cover.getParent());

        // Finishing the page loaded last sets the bar to 100. waitFor idles until the cover leaves
        // its parent.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Host.waitFor("the cover to go", () -> cover.getParent() == null, 5000);
        assertEquals(100, bar.getProgress());
    }

    @Test
    public void aPageThatFinishesBeforeAnyProgressLosesItsCoverToo() throws Exception {
        // Here no progress event comes before the finish.
        View cover = home.findViewById(R.id.cover);
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        Host.waitFor("the cover to go", () -> cover.getParent() == null, 5000);
    }

    @Test
    public void aFileThatIsNotThere() throws Exception {
        // A file that is not there makes readfile answer 1 with the text null.
        assertEquals("javascript:read('1','null')", cmd("readfile|notes/none.txt|read"));
        assertEquals("javascript:there('1')", cmd("isfileexist|notes/none.txt|there"));
        // delfile keeps its first sign, 2, for a file that is not there
        assertEquals("javascript:deleted('2')", cmd("delfile|notes/|none.txt|deleted"));

        // An image name with no file behind it falls back to the launcher icon.
        cmd("notify|7|ticker|title|text|1|nobody");
        assertEquals(launcherIconWidth(), notifications().getNotification(7).largeIcon.getWidth());

        cmd("sound|none.ogg");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // A missing sound must send no play-sound broadcast.
        for (Intent sent : shadowOf(Host.app()).getBroadcastIntents()) {
            assertFalse(sent.getAction().endsWith("ACTION_WEBVIEW_PLAY_SOUND"));
        }
    }

    @Test
    public void commandsWithTooFewPartsDoNothing() {
        // The last load and the orientation are recorded, so each command with too few parts,
        // including the empty command, must leave both unchanged.
        String index = shadowOf(page).getLastLoadedUrl();
        int orientation = home.getRequestedOrientation();
        for (String command : new String[] {"", "createfile|notes/|a.txt", "delfile|notes/|a.txt",
                "writefile|notes/a.txt|" + b64("x"), "readfile|notes/a.txt", "isfileexist|notes/a.txt",
                "GetDeviceid", "screen", "sound", "share|1", "share|2|" + b64("http://a.example/") + "|t",
                "push|lily", "notify|7|ticker|title|text"}) {
            // The command is the assertion message, so a failure names it.
            assertEquals(command, index, cmd(command));
        }
        assertFalse(new File(youBi, "notes/a.txt").exists());
        assertEquals(orientation, home.getRequestedOrientation());
        assertNull(weChatShare());
        assertEquals(0, notifications().getAllNotifications().size());
    }

    @Test
    public void tunnelMessagesAreTheNameLengthTheNameAndThePayload() throws Exception {
        Backend backend = Backend.start(new File("stubs/backend/data"));
        try {
            // only tunnel1 exists: an answer to onQuote would show among onOrder's below
            cmd("websocket|tunnel2|quote.get|onQuote|" + b64("x"));

            // a payload that is not Base64 goes as it is
            Map<String, JSONObject> answers = tunnel("websocket|tunnel1|trade.order|onOrder|not*base64", "onOrder", 3);
            // Each new tunnel1 command here again brings three answers, plslogin and user.login
            // among them, and the text passes through unchanged.
            assertEquals("not*base64", answers.get("trade.order").getJSONObject("body").getString("payload"));
            // the open tunnel carries the next message, without a new login
            answers = tunnel("websocket|tunnel1|q|onQ|" + b64("行情"), "onQ", 1);
            // One answer is enough, because the already open tunnel carries the message without a
            // new login. UTF-8 text passes through Base64 intact.
            assertEquals("行情", answers.get("q").getJSONObject("body").getString("payload"));
        } finally {
            backend.stop();
        }
    }
}
