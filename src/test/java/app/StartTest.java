/*
 * Tests the splash activity's start: fetching the config, downloading the H5 change list into
 * files/YouBi, and handing over to the home. Each test starts the launcher, then waits up to 20
 * seconds for the home's intent through host.untilNextActivity, and reads the results from
 * PreferenceUtil, the change-file rows and the files on disk. row builds change-list rows, and
 * newest computes the update time the backend's change list is expected to carry.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.stream.Stream;

import backend.Backend;

import net.alrinex.android.dhqq.dao.ChangeFileDaoImpl;
import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.ui.LoadingActivity;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;
import net.alrinex.android.dhqq.util.MD5Util;
import net.alrinex.android.dhqq.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start, the config, the H5 update and the home page. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {

    /**
     * The data folder the backend serves; the H5 files are compared against its h5 subfolder.
     */
    private static final File DATA = new File("stubs/backend/data");
    private final Host host = new Host();

    @Test
    public void firstStartTakesTheH5UpdateThenASecondStartFindsNothingNew() throws Exception {
        backend = Backend.start(DATA);
        LoadingActivity splash = Host.<LoadingActivity>launcher().get();
        File youBi = new File(splash.getFilesDir(), "YouBi");
        File old = new File(youBi, "old.html");
        // A file placed in YouBi before the update; the update must remove it.
        Files.write(old.toPath(), "old".getBytes());

        Intent next = host.untilNextActivity(20000);

        assertEquals(XinYuHomeActivity.class.getName(), next.getComponent().getClassName());
        // The icon URL and the install flag come from the fetched config, and no dialog is shown.
        assertEquals("http://127.0.0.1:81/icon.png", PreferenceUtil.getInstance().getIconUrl());
        assertFalse(PreferenceUtil.getInstance().isNextToInstall());
        assertNull(ShadowDialog.getLatestDialog());
        for (String path : new String[]{"index.html", "js/app.js"}) {
            // Every downloaded file must match the served copy's MD5.
            assertEquals(path, MD5Util.md5sum(new File(DATA, "h5/" + path).getPath()),
                    MD5Util.md5sum(new File(youBi, path).getPath()));
        }
        assertFalse(old.exists());
        // The stored update time is the newest modification time across h5 and h5.deleted, in
        // minutes.
        assertEquals(newest(new File(DATA, "h5"), new File(DATA, "h5.deleted")),
                PreferenceUtil.getInstance().getFileUpdateTime());
        TextView message = splash.findViewById(R.id.showLoadingMessage);
        // The last progress message reads 100% and is hidden once the update is done.
        assertEquals("页面正在升级:100%", message.getText().toString());
        assertEquals(View.GONE, message.getVisibility());
        WebView page = Host.launch(next).get().findViewById(R.id.wv_load);
        assertEquals("file://" + youBi + "/index.html", shadowOf(page).getLastLoadedUrl());

        // A local edit that a second download would overwrite.
        Files.write(new File(youBi, "js/app.js").toPath(), "changed here".getBytes());
        String updated = PreferenceUtil.getInstance().getFileUpdateTime();
        Host.launcher();
        next = host.untilNextActivity(20000);

        assertEquals(XinYuHomeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("changed here", new String(Files.readAllBytes(new File(youBi, "js/app.js").toPath())));
        // The second start leaves the edit and the update time alone, so nothing was fetched
        // again.
        assertEquals(updated, PreferenceUtil.getInstance().getFileUpdateTime());
    }

    @Test
    public void withTheServerDownTheBundledConfigLeadsToTheHome() throws Exception {
        LoadingActivity splash = Host.<LoadingActivity>launcher().get();
        TextView message = splash.findViewById(R.id.showLoadingMessage);
        // With no backend, the network message has to appear before the start goes on.
        Host.waitFor("the network message", () -> "网络好像不给力".contentEquals(message.getText()), 20000);

        Intent next = host.untilNextActivity(20000);

        assertEquals(XinYuHomeActivity.class.getName(), next.getComponent().getClassName());
        // The bundled config supplies the update URL, and the update time stays "0".
        assertEquals("http://127.0.0.1:81/h5/", PreferenceUtil.getInstance().getFileUpdateURL());
        assertEquals("0", PreferenceUtil.getInstance().getFileUpdateTime());
        WebView page = Host.launch(next).get().findViewById(R.id.wv_load);
        assertEquals("file://" + splash.getFilesDir() + "/YouBi/index.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void withTheServerDownAndNoLocalConfigTheStartGoesOnToTheHome() throws Exception {
        PreferenceUtil.getInstance().setInstall(true); // nothing unpacks the bundle's config

        Host.launcher();

        assertEquals(XinYuHomeActivity.class.getName(), host.untilNextActivity(20000).getComponent().getClassName());
    }

    @Test
    public void aBrokenConfigAndChangeListStillLeadToTheHome() throws Exception {
        // Every path answers a 200 with the 5 bytes of "<conf", so the config and the change list
        // both receive cut-off XML.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 81), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 5);
            exchange.getResponseBody().write("<conf".getBytes());
            exchange.close();
        });
        server.start();
        try {
            // the addresses an earlier start saved from the config
            PreferenceUtil.getInstance().setUrlAppChangedlistUpdate("http://127.0.0.1:81/ESBServlet?time=");
            PreferenceUtil.getInstance().setUrlFileChangedlistUpdate("http://127.0.0.1:81/ESBServlet?time=");
            Host.launcher();

            assertEquals(XinYuHomeActivity.class.getName(), host.untilNextActivity(20000).getComponent().getClassName());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failingFilesAreRetriedFiveTimesAndKeepTheUpdateTime() throws Exception {
        backend = Backend.start(DATA);
        // A far-future update time, so only the rows below are downloaded.
        PreferenceUtil.getInstance().setFileUpdateTime("209901010000");
        ChangeFileDaoImpl rows = new ChangeFileDaoImpl(Host.app());
        // The rows are a wrong MD5, a file the server lacks, a path that climbs out of YouBi, and
        // one correct file.
        rows.addItem(Arrays.asList(
                row("index.html", "0123456789abcdef0123456789abcdef", "201701010000"),
                row("missing.js", "0123456789abcdef0123456789abcdef", "201701010000"),
                row("../outside.html", MD5Util.md5sum(new File(DATA, "h5/index.html").getPath()), "201701010000"),
                row("js/app.js", MD5Util.md5sum(new File(DATA, "h5/js/app.js").getPath()), "201801010000")));

        LoadingActivity splash = Host.<LoadingActivity>launcher().get();
        host.untilNextActivity(20000);

        // The bad MD5 and the missing file are each tried five times and end with error count 5,
        // and the bad-MD5 file is not marked down.
        assertEquals(5, rows.findItemByPath("index.html").getErrorNumber());
        assertEquals(0, rows.findItemByPath("index.html").getDown());
        assertEquals(5, rows.findItemByPath("missing.js").getErrorNumber());
        // The climbing path is never fetched and nothing is written outside YouBi.
        assertEquals(0, rows.findItemByPath("../outside.html").getErrorNumber());
        assertFalse(new File(splash.getFilesDir(), "outside.html").exists());
        assertEquals(1, rows.findItemByPath("js/app.js").getDown());
        // With failed rows left, the update time keeps its old value.
        assertEquals("209901010000", PreferenceUtil.getInstance().getFileUpdateTime());
    }

    private static ChangeFile row(String path, String md5, String time) {
        ChangeFile row = new ChangeFile();
        row.setPath(path);
        row.setMd5(md5);
        // Every row is marked UPDATE, so each one counts as a file to download.
        row.setStatus("UPDATE");
        row.setUpdatetime(time);
        return row;
    }

    /** The latest modification time under the folders, as the change list writes it. */
    private static String newest(File... folders) throws Exception {
        long newest = 0;
        for (File folder : folders) {
            // Files.walk includes the folder itself, so the max always exists and getAsLong does
            // not throw.
            try (Stream<Path> files = Files.walk(folder.toPath())) {
                newest = Math.max(newest, files.mapToLong(path -> path.toFile().lastModified()).max().getAsLong());
            }
        }
        // The same 12-digit form as the row times, for example 201801010000, in the default time
        // zone.
        return new SimpleDateFormat("yyyyMMddHHmm").format(new Date(newest));
    }
}
