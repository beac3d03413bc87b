/*
 * Runs the app's background checks and its unused public helpers under Robolectric, each test in
 * the fresh app process AppTest sets up. The first two tests start DownloadFileService and
 * APPDownloadService either through the alarms AlarmCheckService schedules or directly. A backend
 * started from a temporary folder, or an HttpServer built in the test, answers them. The tests
 * then poll the PreferenceUtil singleton, the downCache folder, the change-file table and the
 * recorded broadcasts until the work ends. The other tests call the helpers directly and read what
 * they leave behind: shadow records, files, table rows, intents or returned values.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.DownloadManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

import com.lidroid.xutils.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.tencent.tauth.Tencent;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import backend.Backend;

import net.alrinex.android.dhqq.dao.ChangeFileDaoImpl;
import net.alrinex.android.dhqq.dao.DownFileDaoImpl;
import net.alrinex.android.dhqq.model.DownFile;
import net.alrinex.android.dhqq.model.Test.auth_c2s;
import net.alrinex.android.dhqq.service.APPDownloadService;
import net.alrinex.android.dhqq.service.AlarmCheckService;
import net.alrinex.android.dhqq.service.DownloadFileService;
import net.alrinex.android.dhqq.tool.Assets2SDCardUtil;
import net.alrinex.android.dhqq.tool.ModelToModelUtil;
import net.alrinex.android.dhqq.util.DownloadUtil;
import net.alrinex.android.dhqq.util.ParseConfig;
import net.alrinex.android.dhqq.util.PreferenceUtil;
import net.alrinex.android.dhqq.util.QQShareUtil;

import org.dom4j.io.SAXReader;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;

import qualanix.ui.qualanixFrameActivityFragment;
import qualanix.ui.view.CountDownButton;
import qualanix.utils.ServerHttp;

/** The background checks by alarm, and the public calls the app itself does not make. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAndCallsTest extends AppTest {

    /**
     * JUnit makes a new folder before each test and deletes it afterwards; here it holds the data
     * tree the backend serves.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();


    /**
     * The alarms start the file check (changed H5 files into downCache, rows marked done, new
     * update time; a start during a check is refused) and the app check with the stored time.
     */
    @Test
    public void alarmsRunTheFileCheckAndTheAppCheck() throws Exception {
        // Two H5 files under h5 and an APK under apk make up everything the backend offers to the
        // checks.
        File data = temp.newFolder("data");
        new File(data, "h5/js").mkdirs();
        new File(data, "apk").mkdirs();
        Files.writeString(new File(data, "h5/index.html").toPath(), "<html>v2</html>");
        Files.writeString(new File(data, "h5/js/app.js").toPath(), "var v = 2;");
        File apk = Files.writeString(new File(data, "apk/app.apk").toPath(), "apk").toFile();
        // The APK's time is set older than the app update time stored below, so the app check must
        // find nothing newer.
        apk.setLastModified(new SimpleDateFormat("yyyyMMddHHmm").parse("202001010000").getTime());
        backend = Backend.start(data);
        // what the start saved from the config server (LoadingActivity.saveConfigToSP)
        ParseConfig config = new ParseConfig(new SAXReader().read(new URL("http://127.0.0.1:81/mobileconfig/config.xml")));
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // The four URLs copied into preferences are where the two services look for change lists
        // and files.
        prefs.setAppUpdateURL(config.getAppUpdateURL());
        prefs.setFileUpdateURL(config.getFileUpdateURL());
        prefs.setUrlAppChangedlistUpdate(config.getAppChangedlistURL());
        prefs.setUrlFileChangedlistUpdate(config.getFileChangedlistURL());
        // The app check compares the APK's time against this stored time, in the same yyyyMMddHHmm
        // form.
        prefs.setAppUpdateTime("202101010000");

        AlarmManager alarms = (AlarmManager) Host.app().getSystemService(Context.ALARM_SERVICE);
        AlarmCheckService.scheduleAlarms(Host.app());
        PendingIntent fileAlarm = null;
        PendingIntent appAlarm = null;
        // Each alarm is told apart by the service class its saved intent targets; a third alarm
        // would not be picked but still fails the count below.
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            String service = shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName();
            if (service.equals(DownloadFileService.class.getName())) {
                fileAlarm = alarm.operation;
            } else if (service.equals(APPDownloadService.class.getName())) {
                appAlarm = alarm.operation;
            }
        }
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(fileAlarm != null && appAlarm != null);
        // With both alarms cancelled, a second scheduleAlarms must leave the list empty, so a
        // repeat call does not put them back.
        alarms.cancel(fileAlarm);
        alarms.cancel(appAlarm);
        AlarmCheckService.scheduleAlarms(Host.app());
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());

        // the file alarm goes off twice before the first check has its answer
        Host host = new Host();
        // Both sends queue a start of DownloadFileService; runServices runs both and reports the
        // count, and the second start lands while the first check is still working.
        fileAlarm.send();
        fileAlarm.send();
        assertEquals(2, host.runServices());
        // The wait ends once the stored file update time is no longer "0", with a limit of 20000
        // ms.
        Host.waitFor("file check", () -> !"0".equals(prefs.getFileUpdateTime()), 20000);

        // The downCache tree keeps each file's path relative to h5, so js/app.js stays in its js
        // folder.
        File cache = new File(Environment.getExternalStorageDirectory(), "YouBi/android/downCache");
        assertEquals("<html>v2</html>", Files.readString(new File(cache, "index.html").toPath()));
        assertEquals("var v = 2;", Files.readString(new File(cache, "js/app.js").toPath()));
        // Every change row must end with down flag 1: none are left at 0, and there are two at 1,
        // one for each changed file.
        ChangeFileDaoImpl rows = new ChangeFileDaoImpl(Host.app());
        assertTrue(rows.findAllItemByDown(0).isEmpty());
        assertEquals(2, rows.findAllItemByDown(1).size());
        // A finished check leaves the cache time equal to the update time; the next test waits on
        // the same equality.
        assertEquals(prefs.getFileCacheTime(), prefs.getFileUpdateTime());
        // the service's own log of the two starts: one accepted, one refused
        List<String> log = ShadowLog.getLogsForTag("DownloadFileService").stream().map(i -> i.msg).collect(Collectors.toList());
        // Of the two log lines, one counts the accepted start and one counts the refused start,
        // each exactly once.
        assertEquals(1, Collections.frequency(log, "接受：DownloadFileService"));
        assertEquals(1, Collections.frequency(log, "放弃：DownloadFileService"));

        // the app alarm checks with the stored time: the APK is older, so no update
        appAlarm.send();
        // One alarm send starts one APPDownloadService.
        assertEquals(1, host.runServices());
        // The no-update answer arrives only as a broadcast, so the test polls every broadcast the
        // app has sent for its action.
        Host.waitFor("app check", () -> shadowOf(Host.app()).getBroadcastIntents().stream()
                .anyMatch(i -> "com.xinyusoft.ACTION_NO_APP_UPDATE".equals(i.getAction())), 20000);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "YouBi/android/downAPP/app.apk").exists());
    }

    /** A start while the worker downloads is refused at once: it does not wait for the download. */
    @Test
    public void aFileCheckStartDuringADownloadReturnsAtOnce() throws Exception {
        // The asked latch opens when the file download request reaches the server. The answer
        // latch holds that response, so the first check stays busy.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // Port 0 makes the system pick a free port, which is read back when the base URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = "x";
            // The /list path returns a change list with one ADD entry for a.js. Every other path
            // is the file download, and that one blocks.
            if (exchange.getRequestURI().getPath().equals("/list")) {
                body = "{\"op\":{\"nanotime\":1,\"code\":\"Y\",\"info\":\"\",\"time\":\"1\",\"timestamp\":\"1\"},\"count\":1,\"changelist\":"
                        + "[{\"path\":\"a.js\",\"md5\":\"9dd4e461268c8034f5c8564e155c67a6\",\"status\":\"ADD\",\"updatetime\":1,\"filesize\":1}]}";
            } else {
                asked.countDown();
                try {
                    // The wait is capped at 5 seconds, so the handler thread still ends if the
                    // test fails before it releases the latch.
                    answer.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            // The length in characters equals the byte count only because both bodies are ASCII.
            exchange.sendResponseHeaders(200, body.length());
            exchange.getResponseBody().write(body.getBytes());
            exchange.close();
        });
        server.start();
        try {
            String base = "http://127.0.0.1:" + server.getAddress().getPort();
            PreferenceUtil prefs = PreferenceUtil.getInstance();
            prefs.setUrlFileChangedlistUpdate(base + "/list?time=");
            prefs.setFileUpdateURL(base + "/h5/");
            // create() alone does not call onStartCommand; each startCommand below delivers one
            // start, with startId 1 and then 2.
            ServiceController<DownloadFileService> service = Robolectric.buildService(DownloadFileService.class).create();
            service.startCommand(0, 1);
            Host.waitFor("the download", () -> asked.getCount() == 0, 20000);

            // The second start must return within 2000 ms while the download is still held. A
            // start that waited for the worker would block until the 5-second cap.
            long start = System.currentTimeMillis();
            service.startCommand(0, 2);
            assertTrue(System.currentTimeMillis() - start < 2000);
            // Releasing the answer lets the first check finish, so the service is idle again
            // before the server stops.
            answer.countDown();
            Host.waitFor("the check's end", () -> prefs.getFileCacheTime().equals(prefs.getFileUpdateTime()), 20000);
        } finally {
            // stop(0) closes the server at once, also when an assertion above has failed.
            server.stop(0);
        }
    }

    private static Activity activity() {
        // setup() drives the activity through create, start and resume, for the helpers that need
        // an Activity rather than the application.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void downloadUtilEnqueuesWithTheSystemDownloaderOrOpensTheBrowser() throws Exception {
        String url = "http://127.0.0.1:81/download/app.apk";
        // The returned id is the DownloadManager id, which is used to fetch the recorded request
        // from the shadow.
        long id = DownloadUtil.download(Host.app(), url);

        DownloadManager manager = (DownloadManager) Host.app().getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = shadowOf(manager).getRequest(id);
        assertEquals(Uri.parse(url), shadowOf(request).getUri());
        // Both wifi and mobile networks are allowed, and the request is hidden from the downloads
        // UI.
        assertEquals(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE,
                shadowOf(request).getAllowedNetworkTypes());
        assertFalse(shadowOf(request).getVisibleInDownloadsUi());

        // With the browser path, no request is enqueued; a VIEW intent for the same URL is started
        // instead.
        DownloadUtil.downloadWithWeb(activity(), url);
        Intent view = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
    }

    /** The call copies each file under the asset folder "YouBi" to the same path on the SD card. */
    @Test
    public void assetsToSdCardCopiesTheBundlesFilesToTheSdCard() throws Exception {
        Assets2SDCardUtil.write2SDCardFromAssets(Host.app());

        File sd = new File(Environment.getExternalStorageDirectory(), "YouBi");
        for (String name : new String[] {"config.xml", "index.html", "exchange_bank.xml"}) {
            // The expected bytes are read from src/main/h5/YouBi, which the test takes as the
            // asset source.
            assertArrayEquals(Files.readAllBytes(new File("src/main/h5/YouBi", name).toPath()),
                    Files.readAllBytes(new File(sd, name).toPath()));
        }
    }

    @Test
    public void downFileDaoKeepsOneRowPerPathAndThread() {
        DownFileDaoImpl dao = new DownFileDaoImpl(Host.app());
        // DownFile takes the path, the thread id and the downloaded length, in that order, as the
        // getters below confirm.
        dao.insertItem(new DownFile("a.apk", 1, 10));
        dao.addItem(Arrays.asList(new DownFile("a.apk", 2, 20), new DownFile("b.js", 1, 5)));
        // The update matches on both path and thread: thread 2 of a.apk goes from 20 to 50, while
        // thread 1 keeps 10.
        dao.updateItem(new DownFile("a.apk", 2, 50));

        List<DownFile> rows = dao.findItemByPath("a.apk");
        assertEquals(2, rows.size());
        assertEquals(1, rows.get(0).getThreadid());
        assertEquals(10, rows.get(0).getDownlength());
        assertEquals(2, rows.get(1).getThreadid());
        assertEquals(50, rows.get(1).getDownlength());
        // findAllPath gives one path per row and keeps duplicates, so a.apk appears once for each
        // of its two threads.
        assertEquals(Arrays.asList("a.apk", "a.apk", "b.js"), dao.findAllPath());

        // Deleting by path removes the rows of every thread of that path and no other rows.
        dao.deleteItemByPath("a.apk");
        assertTrue(dao.findItemByPath("a.apk").isEmpty());
        assertEquals(Arrays.asList("b.js"), dao.findAllPath());

        dao.clear();
        assertTrue(dao.findAllPath().isEmpty());
    }

    @Test
    public void authProtobufRoundTripsThroughBytesAndString() throws Exception {
        auth_c2s fromBytes = ModelToModelUtil.byte2PB(ModelToModelUtil.creatPB2Byte("alice", "s3cret"));
        assertEquals("alice", fromBytes.getUsername());
        assertEquals("s3cret", fromBytes.getPassword());

        auth_c2s fromString = ModelToModelUtil.string2PB(ModelToModelUtil.creatPB2String("bob", "pw"));
        assertEquals("bob", fromString.getUsername());
        assertEquals("pw", fromString.getPassword());
    }

    @Test
    public void musicSharesGoToQqWithCflag2AndToQzoneWithCflag1() {
        Activity activity = activity();
        // The share to QQ must carry cflag 2 and the share to QZone cflag 1. Both carry the same
        // title, audio URL and req_type 2.
        QQShareUtil.getInstance().shareMusicToQQ(activity, "Song", "Listen", "http://t.example/p", "http://t.example/m.mp3");
        assertMusicShare(2, activity);
        QQShareUtil.getInstance().shareMusicToQZone(activity, "Song", "Listen", "http://t.example/p", "http://t.example/m.mp3");
        assertMusicShare(1, activity);
    }

    private static void assertMusicShare(int cflag, Activity activity) {
        // Host.nextActivity pops the next started intent, so each share is checked right after the
        // call that made it.
        Intent share = Host.nextActivity();
        assertEquals(Tencent.ACTION_SHARE_TO_QQ, share.getAction());
        Bundle params = share.getBundleExtra("params");
        assertEquals(cflag, params.getInt("cflag"));
        assertEquals(2, params.getInt("req_type"));
        assertEquals("Song", params.getString("title"));
        assertEquals("http://t.example/m.mp3", params.getString("audio_url"));
        assertEquals(activity.getString(R.string.app_name), params.getString("appName"));
    }

    @Test
    public void sendSyncSameUrl3timesAnswersOnceOrGivesUpAfterFourAttempts() throws Exception {
        AtomicInteger attempts = new AtomicInteger();
        // A one-element array lets the handler lambda read a flag that the test changes later.
        boolean[] failing = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            attempts.incrementAndGet();
            // The server echoes the form body after "got ", so the returned string shows exactly
            // what was posted.
            byte[] body = ("got " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(failing[0] ? 500 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
            RequestParams params = new RequestParams();
            params.addBodyParameter("phone", "13800000000");

            // On success the first answer is returned after a single request.
            assertEquals("got phone=13800000000", ServerHttp.sendSyncSameUrl3times(url, params));
            assertEquals(1, attempts.get());

            // When every answer is 500, the call returns null after 4 requests, the first one plus
            // three retries. The static threeTimeRetry counter is back at 0 afterwards.
            failing[0] = true;
            attempts.set(0);
            assertNull(ServerHttp.sendSyncSameUrl3times(url, params));
            assertEquals(4, attempts.get());
            assertEquals(0, ServerHttp.threeTimeRetry);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void countDownButtonTicksEachSecondThenRestoresItsTextAndCancelStopsIt() {
        // The attribute set gives the button its idle text "Get code", which the countdown
        // restores when it ends.
        CountDownButton button = new CountDownButton(Host.app(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "Get code").build());

        // Starting the countdown disables the button and shows 3 seconds left at once. Each second
        // of main-looper time lowers the count by one, and after the third second the button is
        // enabled with its text restored.
        button.startCountDown(3);
        assertFalse(button.isEnabled());
        assertEquals("(剩余3秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(剩余2秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("(剩余1秒)", button.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(button.isEnabled());
        assertEquals("Get code", button.getText().toString());

        button.startCountDown(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Cancel after one tick enables the button again. Five more seconds leave the 2-second
        // label in place, so cancel stops the ticks but does not put the text back.
        button.cancelCountDown();
        assertTrue(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("(剩余2秒)", button.getText().toString());
    }

    @Test
    public void qualanixFrameFragmentInflatesItsView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        qualanixFrameActivityFragment fragment = new qualanixFrameActivityFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The transaction runs now, so the fragment's view exists and is attached before the
        // checks.
        activity.getSupportFragmentManager().executePendingTransactions();

        assertTrue(fragment.getView() instanceof FrameLayout);
        assertSame(activity.findViewById(android.R.id.content), fragment.getView().getParent());
    }
}
