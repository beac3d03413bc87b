/*
 * Sends the home page's native actions as custom-scheme URLs to the WebViewClient the home
 * installed, whose shouldOverrideUrlLoading must return true. openHome runs the splash first so
 * its config is read, drops the service starts the splash queued, then launches XinYuHomeActivity
 * and finds its WebView. Results are read where the code sends them: the last javascript: URL
 * loaded in the WebView, started activities and services, the latest popup, and files the backend
 * stub received. Tests that need uploads or tag lookups start that backend from stubs/backend/data
 * before opening the home.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.tencent.android.tpush.XGPushManager;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.yanghaofinancial.ybk.R;
import com.zs.myrecord.RecorderPopupWindow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import backend.Backend;

import net.alrinex.android.dhqq.js.Mphone;
import net.alrinex.android.dhqq.ui.TestPageActivity;
import net.alrinex.android.dhqq.ui.WebActivity;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;
import net.alrinex.android.dhqq.util.FileUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import qualanix.ui.qualanixFrameActivity;
import qualanix.utils.SaveBitmapUtils;

/**
 * The home page's native actions, sent as the page sends them to the WebViewClient
 * the home installed, each result where the code sends it; Mphone.upload.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest extends AppTest {

    /**
     * Set by openHome; every helper below needs openHome to have run first.
     */
    private XinYuHomeActivity home;
    private WebView page;

    /** The splash unpacks the bundle and reads its config; then the home shows its page. */
    private void openHome() throws Exception {
        Host.launcher();
        // The first started service marks that the splash has got this far before the home is
        // launched.
        Host.waitFor("the splash's app update check", () -> shadowOf(Host.app()).peekNextStartedService() != null, 20000);
        // The queue is drained, so later getNextStartedService checks see only the services the
        // actions start.
        while (shadowOf(Host.app()).getNextStartedService() != null) {
            // APPDownloadService: the APK update, not run here
        }
        home = Host.<XinYuHomeActivity>launch(new Intent(Host.app(), XinYuHomeActivity.class)).get();
        page = home.findViewById(R.id.wv_load);
    }

    /** The page calls an action (param URL-encoded, as encodeURIComponent sends it). */
    private void call(String action, String param, String callback) throws Exception {
        // The callback name is appended unencoded; a null param or callback leaves its part out of
        // the URL.
        visit("yanghao://native.app.example/?action=" + action
                + (param == null ? "" : "&param=" + URLEncoder.encode(param, "utf-8"))
                + (callback == null ? "" : "&callbackName=" + callback));
    }

    private void visit(String url) throws Exception {
        // True means the client took the URL itself; the always-true wait with no time limit is
        // there for the looper work Host.waitFor does.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url));
        Host.waitFor("the main looper", () -> true, 0);
    }

    private String lastCall() {
        // The home answers the page with loadUrl("javascript:..."), so the last loaded URL is the
        // latest answer.
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void jumpOpensTestPageWhoseResultGoesToNativeCallback() throws Exception {
        openHome();
        // The param order-7 travels through TestPageActivity: its close button finishes it with
        // result 257, and handing that result back makes the home call nativeCallback with the
        // same param.
        call("jump", "order-7", null);
        Intent jump = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(TestPageActivity.class.getName(), jump.getComponent().getClassName());
        Activity testPage = Host.launch(jump).get();
        testPage.findViewById(R.id.bn_close).performClick();
        assertTrue(testPage.isFinishing());
        assertEquals(257, shadowOf(testPage).getResultCode());
        shadowOf(home).receiveResult(jump, 257, shadowOf(testPage).getResultIntent());
        assertEquals("javascript:nativeCallback('order-7')", lastCall());
    }

    @Test
    public void accountFlowAndWebPagesOpen() throws Exception {
        openHome();
        call("qualanix_new", "{\"ex\":\"2\"}", null);
        Intent flow = Host.nextActivity();
        assertEquals(qualanixFrameActivity.class.getName(), flow.getComponent().getClassName());
        assertEquals("2", flow.getStringExtra("ex"));

        // The url field is encoded inside the JSON and then encoded again with the whole param;
        // the extra must hold it fully decoded.
        call("newWebPage", "{\"url\":\"" + URLEncoder.encode("http://www.app-host.example/a?b=1", "utf-8") + "\"}", null);
        Intent web = Host.nextActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.app-host.example/a?b=1", web.getStringExtra("url"));
        call("outWeb", "{\"file\":\"news.html\"}", null);
        assertEquals("news.html", Host.nextActivity().getStringExtra("file"));
    }

    @Test
    public void goBackCanGoBackAndTheRecorderAreHandledByTheHome() throws Exception {
        openHome();
        // Two history entries on top of the page: together, canGoBack and goBack go back once and
        // start nothing.
        shadowOf(page).pushEntryToHistory("file:///a.html");
        shadowOf(page).pushEntryToHistory("file:///b.html");
        call("canGoBack", null, null);
        call("goBack", null, null);
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertNull(Host.nextActivity());
        for (String action : new String[] {"canGoBack", "goBack"}) { // first page: to the launcher
            call(action, null, null);
            assertTrue(action, Host.nextActivity().hasCategory(Intent.CATEGORY_HOME));
        }
        // On the first page neither action calls goBack again; each starts the home-category
        // intent instead.
        assertEquals(1, shadowOf(page).getGoBackInvocations());

        call("showRecorder", null, null);
        PopupWindow recorder = shadowOf(Host.app()).getLatestPopupWindow();
        assertTrue(recorder instanceof RecorderPopupWindow && recorder.isShowing());
        call("dismissRecorder", null, null);
        assertFalse(recorder.isShowing());
    }

    @Test
    public void shareUrlGoesToWeChatAndShareUrlToQQToQQ() throws Exception {
        openHome();
        String url = URLEncoder.encode("http://www.app-host.example/p?id=3", "utf-8");
        // Here friends is "0"; the screen share below sends "1" to reach scene 1.
        call("shareUrl", "{\"title\":\"T\",\"content\":\"C\",\"friends\":\"0\",\"url\":\"" + url + "\"}", null);
        Intent wx = Host.nextActivity();
        assertEquals(WXAPIFactory.ACTION_SEND_TO_WX, wx.getAction());
        assertEquals("http://www.app-host.example/p?id=3", wx.getStringExtra("webpageUrl"));
        assertEquals(0, wx.getIntExtra("scene", -1)); // a chat, not the timeline

        call("shareUrlToQQ", "{\"title\":\"T\",\"content\":\"C\",\"url\":\"" + url + "\"}", null);
        Intent qq = Host.nextActivity();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, qq.getAction());
        Bundle params = qq.getBundleExtra("params");
        assertEquals("http://www.app-host.example/p?id=3", params.getString("targetUrl"));
        assertEquals("http://127.0.0.1:81/icon.png", params.getString("imageUrl")); // config.xml's iconUrl
    }

    @Test
    public void screenIsCapturedUploadedAndSharedToWeChatAndQQ() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        openHome();
        page.setRight(320); // Robolectric's WebView takes no size from layout: the screen's
        page.setBottom(470);
        // The capture answers its callback with '1'.
        call("captureScreen", null, "shot");
        assertEquals("javascript:shot('1')", lastCall());
        // The name of the saved screenshot, read from the SaveBitmapUtils singleton, is both the
        // picshare name and the upload's file name.
        String name = SaveBitmapUtils.getInstance().screenPicEntity.name;
        String shared = "http://share.app.example:81/picshare.jsp?name=" + name;

        call("sendScreenToWX", "{\"title\":\"T\",\"content\":\"C\",\"friends\":\"1\"}", null);
        Intent wx = Host.nextActivity();
        assertEquals(shared, wx.getStringExtra("webpageUrl"));
        assertEquals(1, wx.getIntExtra("scene", -1)); // the timeline
        byte[] thumb = wx.getByteArrayExtra("thumbData");
        // The thumbnail is scaled to 100 pixels wide.
        assertEquals(100, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
        call("sendScreenToQQ", "{\"title\":\"T\",\"content\":\"C\"}", null);
        assertEquals(shared, Host.nextActivity().getBundleExtra("params").getString("targetUrl"));

        assertEquals(2, new Host().runServices()); // UploadWeiXinSharePicService, once per share
        String uploaded = new File(backend.uploads(), name).getPath();
        // The test polls until the uploaded file decodes at the 320 by 470 size given to the
        // WebView above.
        Host.waitFor("the 320 x 470 screen uploaded under its name", () -> {
            Bitmap screen = BitmapFactory.decodeFile(uploaded);
            return screen != null && screen.getWidth() == 320 && screen.getHeight() == 470;
        }, 10000);
    }

    @Test
    public void takePhotoAnswersWithTheCameraOrTheGalleryPictureInBase64() throws Exception {
        // Media is installed before the home opens; Media.file maps the camera's output URI to a
        // file the test can write.
        Media.install();
        openHome();
        call("takePhoto", null, "photo");
        Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = Media.file(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        writePicture(shot, Color.RED);
        // An OK result with no data means the picture is at EXTRA_OUTPUT. The answer holds r "1",
        // that file's path and the JPEG in base64 under "64".
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject answer = answer("photo");
        assertEquals("1", answer.getString("r"));
        assertEquals(shot.getPath(), answer.getString("path"));
        assertPicture(answer.getString("64"), Color.RED);

        call("takePhoto", null, "photo2");
        camera = shadowOf(home).getNextStartedActivityForResult().intent;
        File picked = new File(Host.app().getExternalCacheDir(), "picked.jpg");
        writePicture(picked, Color.BLUE);
        // An OK result with a data URI is taken as a gallery pick; the answer names a file that
        // exists and holds the blue picture.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        answer = answer("photo2");
        assertTrue(new File(answer.getString("path")).isFile());
        assertPicture(answer.getString("64"), Color.BLUE);
    }

    private static void writePicture(File file, int color) throws Exception {
        // A 960 by 540 picture, so the home's scale-down to 480 by 270 halves each side.
        Bitmap picture = Bitmap.createBitmap(960, 540, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // JPEG at quality 90 is lossy, hence the tolerance of 8 on the pixel check.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** The JSON the page's callback got: javascript:callback('{…}'). */
    private JSONObject answer(String callback) throws Exception {
        String js = lastCall();
        String prefix = "javascript:" + callback + "('";
        assertTrue(js, js.startsWith(prefix) && js.endsWith("')"));
        // The code strips the prefix and the two closing characters, then parses what is left as
        // JSON.
        return new JSONObject(js.substring(prefix.length(), js.length() - 2));
    }

    /** The picture, scaled down to 480 x 270 as the home does. */
    private static void assertPicture(String base64, int color) {
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(480, picture.getWidth());
        assertEquals(270, picture.getHeight());
        // Only the red channel of the centre pixel is compared. It is 255 for RED and 0 for BLUE,
        // so the two pictures are told apart.
        assertEquals(Color.red(color), Color.red(picture.getPixel(240, 135)), 8);
    }

    @Test
    public void soundPlaysABundleSound() throws Exception {
        openHome();
        File sound = new File(Host.app().getFilesDir(), "YouBi/sounds/ding.ogg");
        // An empty ding.ogg is created under files/YouBi/sounds; no missing.ogg is created.
        sound.getParentFile().mkdirs();
        new FileOutputStream(sound).close();
        call("sound", "{\"name\":\"missing.ogg\"}", null);
        call("sound", "{\"name\":\"ding.ogg\"}", null);
        // 200 ms of main-looper time lets the playback start before the plays are counted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, Host.plays(sound));
        assertEquals(0, Host.plays(new File(sound.getParentFile(), "missing.ogg")));
    }

    @Test
    public void pushTagReachesPushTagsUtilAndAPushedAlarmCallsAlarmCallback() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        openHome();
        // The tag service starts with all_tags tag_a and tag_c and add_tags tag_b. Running it
        // sends the add result for tag_b to the tags callback.
        call("pushTag", "{\"tags\":[\"tag_b\"]}", "tags");
        Host.waitFor("the tag service", () -> shadowOf(Host.app()).peekNextStartedService() != null, 10000);
        Intent tags = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(Arrays.asList("tag_a", "tag_c"), tags.getStringArrayListExtra("all_tags"));
        assertEquals(Arrays.asList("tag_b"), tags.getStringArrayListExtra("add_tags"));
        new Host().runServices();
        Host.waitFor("the last tag's result", () -> lastCall().equals("javascript:tags('{\"type\":\"add\",\"tagName\":\"tag_b\"}')"), 5000);

        call("alarmcallback", null, "onAlarm");
        call("alarmcallback", null, null); // no callback: the page's stays
        // A push message with pushtype alarm must end in a call of the callback stored by
        // alarmcallback.
        Host.app().sendBroadcast(new Intent(XGPushManager.ACTION_PUSH_MESSAGE).setPackage(Host.app().getPackageName())
                .putExtra(XGPushManager.EXTRA_CONTENT, "{\"pushtype\":\"alarm\",\"jumpurl\":\"a.html\"}"));
        Host.waitFor("the alarm callback", () -> lastCall().equals("javascript:onAlarm()"), 5000);
    }

    @Test
    public void isBackgroundAnswersNInTheForegroundAndExitKillsTheProcess() throws Exception {
        openHome();
        String index = lastCall();
        // With no callback, isBackground loads nothing, so the last URL is still the index; with
        // one it answers 'n' in the foreground.
        call("isBackground", null, null);
        assertEquals(index, lastCall());
        call("isBackground", null, "bg");
        assertEquals("javascript:bg('n')", lastCall());

        call("exit", null, null); // Robolectric's Process.killProcess records the kill
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void aParamThatIsNotJsonOpensNoPageAndSharesNothing() throws Exception {
        openHome();
        // A param that is not JSON still starts the account flow, but the intent carries no ex
        // extra.
        call("qualanix_new", "2", null);
        assertFalse(Host.nextActivity().hasExtra("ex"));
        for (String action : new String[] {"newWebPage", "outWeb", "shareUrl", "shareUrlToQQ", "sendScreenToWX", "sendScreenToQQ"}) {
            // A plain URL as the param starts no activity and no service for any of these actions.
            call(action, "http://www.app-host.example/", null);
            assertNull(action, Host.nextActivity());
            assertNull(action, shadowOf(Host.app()).getNextStartedService());
        }
    }

    @Test
    public void actionsWithoutTheirParamOrACaptureDoNothing() throws Exception {
        openHome();
        for (String action : new String[] {"newWebPage", "sound", "outWeb", "xgRegister", "sendScreenToWX", "sendScreenToQQ"}) {
            // The send actions get "{}", a JSON object without fields, with no capture taken; the
            // others get no param at all.
            call(action, action.startsWith("send") ? "{}" : null, null);
            assertNull(action, Host.nextActivity());
            assertNull(action, shadowOf(Host.app()).getNextStartedService());
        }
    }

    @Test
    public void execRefusesOtherHostsAndSchemes() throws Exception {
        openHome();
        String index = lastCall();
        // The custom scheme with another host is taken by the client, and nothing runs or loads.
        visit("yanghao://native.other.example/?action=jump&param=x");
        assertEquals(index, lastCall());
        // The client still returns true for http but loads the link itself, so it becomes the last
        // URL and no jump starts.
        visit("http://native.app.example/?action=jump&param=x");
        assertEquals("http://native.app.example/?action=jump&param=x", lastCall()); // a link: loaded
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void mphoneUploadReportsProgressThenTheResult() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        openHome();
        // 40000 seeded random bytes are written under YouBi, since the upload path is given
        // relative to YouBi.
        byte[] bytes = new byte[40000];
        new Random(5).nextBytes(bytes);
        FileUtil.getInstance().write2SDFromByte("YouBi/docs/report.bin", bytes);
        Mphone mphone = (Mphone) shadowOf(page).getJavascriptInterface("Mphone");

        mphone.upload("docs/report.bin", "http://127.0.0.1:81/upload", "up");
        List<String> calls = new ArrayList<>(Arrays.asList(lastCall()));
        // Each distinct answer is recorded until one matches up(0 or 1,0,0). The progress calls in
        // between take the form up(1,sent,total).
        Host.stepUntil("the upload's result", () -> {
            if (!lastCall().equals(calls.get(calls.size() - 1))) {
                calls.add(lastCall());
            }
            return lastCall().matches("javascript:up\\([01],0,0\\)");
        }, 10000);
        calls.remove(0); // the index page
        assertEquals("javascript:up(1,0,0)", calls.remove(calls.size() - 1));
        assertTrue(calls.toString(), calls.size() >= 3); // 16 KB steps of the multipart body
        // The regex keeps only the last number, the total, which counts the multipart body and so
        // exceeds the file's length.
        String total = calls.get(0).replaceAll(".*,(\\d+)\\)", "$1");
        assertTrue(Integer.parseInt(total) > bytes.length);
        assertEquals("javascript:up(1," + total + "," + total + ")", calls.get(calls.size() - 1));
        // The backend stores the upload under the file's name, with identical bytes.
        assertArrayEquals(bytes, Files.readAllBytes(new File(backend.uploads(), "report.bin").toPath()));

        mphone.upload("docs/missing.bin", "http://127.0.0.1:81/upload", "up");
        // A file that does not exist ends in up(0,0,0).
        Host.waitFor("the failure", () -> lastCall().equals("javascript:up(0,0,0)"), 10000);
    }

    @Test
    public void mphoneUploadSendsNoFileFromOutsideYouBi() throws Exception {
        backend = Backend.start(new File("stubs/backend/data"));
        openHome();
        // other.bin lies at the SD root, outside YouBi, where the path ../other.bin points. The
        // upload must fail and store nothing.
        FileUtil.getInstance().write2SDFromByte("other.bin", new byte[] {1});
        ((Mphone) shadowOf(page).getJavascriptInterface("Mphone")).upload("../other.bin", "http://127.0.0.1:81/upload", "up");
        Host.waitFor("the failure", () -> lastCall().equals("javascript:up(0,0,0)"), 10000);
        assertFalse(new File(backend.uploads(), "other.bin").exists());
    }
}
