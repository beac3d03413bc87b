/*
 * Tests the APK update path: a Backend serves one APK whose modification time is set to APK_TIME,
 * and the splash and home activities must download it, record its path and time in PreferenceUtil,
 * and offer it in an install dialog. Other tests preset PreferenceUtil values and the installed
 * package's version code or update time, then start a new process to check how startup reconciles
 * them. Services the app starts run only through Host.runServices inside polling loops, so
 * downloads and dialogs advance while a wait is in progress.
 */
package app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.function.BooleanSupplier;

import backend.Backend;

import net.alrinex.android.dhqq.model.ChangeFile;
import net.alrinex.android.dhqq.service.APPDownloadService;
import net.alrinex.android.dhqq.ui.LoadingActivity;
import net.alrinex.android.dhqq.ui.XinYuHomeActivity;
import net.alrinex.android.dhqq.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The APK update on the splash and the home page, and the rules it rests on. */
@RunWith(RobolectricTestRunner.class)
public class ApkUpdateTest extends AppTest {

    /** The APK's change time on the stand-in, newer than the app's default update time 201607041620. */
    private static final String APK_TIME = "202403051020";

    /**
     * A fresh folder for each test holds the data the Backend serves.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();
    private final Host host = new Host();
    /**
     * The exact bytes served, compared byte for byte with the saved download.
     */
    private byte[] apk;
    /**
     * The path the app saves the APK to under external storage; tests also use it to block or
     * corrupt the download.
     */
    private File download;

    @Before
    public void setUp() throws Exception {
        File data = temp.newFolder("data");
        // The APK sits at apk/ybk-2.apk under the served folder; the download keeps the name
        // ybk-2.apk.
        File file = new File(data, "apk/ybk-2.apk");
        file.getParentFile().mkdirs();
        // Bytes follow a fixed pattern so that a truncated or altered copy fails the comparison.
        apk = new byte[40000];
        for (int i = 0; i < apk.length; i++) {
            // The int is cut to its low byte: for i = 7, 7*31 + 7/7 = 218, stored as -38.
            apk[i] = (byte) (i * 31 + i / 7);
        }
        Files.write(file.toPath(), apk);
        // Sets the file's modification time from APK_TIME, parsed as yyyyMMddHHmm in the local
        // zone; the app's stored cache time must later equal APK_TIME.
        file.setLastModified(new SimpleDateFormat("yyyyMMddHHmm").parse(APK_TIME).getTime());
        backend = Backend.start(data);
        download = new File(Environment.getExternalStorageDirectory(), "YouBi/android/downAPP/ybk-2.apk");
    }

    @Test
    public void aNewerApkIsDownloadedAndOfferedForInstallOnTheSplashAndTheHome() throws Exception {
        // launcher() starts the launcher activity, here the splash screen.
        LoadingActivity splash = Host.<LoadingActivity>launcher().get();

        // Services run until the first dialog shows; by then the download has finished.
        AlertDialog dialog = untilNewDialog(null);

        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
        assertEquals(download.getAbsolutePath(), PreferenceUtil.getInstance().getDownAppDir());
        assertTrue(PreferenceUtil.getInstance().isNextToInstall());
        assertEquals(APK_TIME, PreferenceUtil.getInstance().getAppCacheTime());
        // The splash shows download progress, ending at 100%.
        assertEquals("应用正在升级：100%", ((TextView) splash.findViewById(R.id.showLoadingMessage)).getText().toString());
        assertEquals("应用升级消息", shadowOf(dialog).getTitle().toString());
        // While the dialog is open, the splash starts no next activity.
        assertNull("the splash waits for the user", Host.nextActivity());
        assertInstallerOpensTheDownload(dialog);

        Host.launch(new Intent(Host.app(), XinYuHomeActivity.class));
        // The home shows its own install dialog, a different instance from the splash's one.
        Host.waitFor("the home's install dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != dialog, 5000);
        AlertDialog home = ShadowAlertDialog.getLatestAlertDialog();

        assertTrue(home.isShowing());
        assertEquals("应用升级消息", shadowOf(home).getTitle().toString());
        assertInstallerOpensTheDownload(home);
    }

    @Test
    public void aFailedApkDownloadLetsTheSplashGoOnToTheHome() throws Exception {
        // A directory in place of the download file makes saving fail.
        download.mkdirs(); // the download cannot be saved

        Host.launcher();

        // After the failure, the splash still moves on to the home within the wait and leaves no
        // install pending.
        assertEquals(XinYuHomeActivity.class.getName(), host.untilNextActivity(20000).getComponent().getClassName());
        assertFalse(PreferenceUtil.getInstance().isNextToInstall());
    }

    @Test
    public void aDownloadWithAWrongMd5IsNotOfferedAndIsFetchedAgain() throws Exception {
        ChangeFile info = new ChangeFile();
        info.setPath("ybk-2.apk");
        // The stored md5 is that of the real APK, so the corrupted file written next fails the
        // check.
        info.setMd5(md5(apk));
        info.setStatus("ADD");
        info.setUpdatetime(APK_TIME);
        PreferenceUtil.getInstance().setUpdateInfo(info);
        PreferenceUtil.getInstance().setDownAppDir(download.getAbsolutePath());
        // The file now holds other bytes while nextToInstall says it is ready.
        spoilTheDownload();

        ActivityController<LoadingActivity> splash = Host.launcher();
        // The splash's check clears nextToInstall once the md5 does not match.
        Host.waitFor("the splash's check of the download", () -> !PreferenceUtil.getInstance().isNextToInstall(), 20000);
        // The check starts the download service again without showing a dialog first.
        assertFetchStartedWithoutADialog(null);
        untilNewDialog(null);
        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
        // The splash is destroyed so that only the home can receive the next download's result.
        splash.pause().stop().destroy();

        spoilTheDownload();
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        Host.launch(new Intent(Host.app(), XinYuHomeActivity.class));
        Host.waitFor("the home's check of the download", () -> !PreferenceUtil.getInstance().isNextToInstall(), 5000);
        // The home repeats the same check and restarts the download without a dialog.
        assertFetchStartedWithoutADialog(before);
        // The download's broadcast reaches the running home, which now offers the install.
        AlertDialog home = untilNewDialog(before);
        assertArrayEquals(apk, Files.readAllBytes(download.toPath()));
        assertEquals("应用升级消息", shadowOf(home).getTitle().toString());
    }

    @Test
    public void aNewVersionCodeTakesTheDownloadTimeSoTheApkIsNotOfferedAgain() throws Exception {
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // Preset state: a download waiting to be installed and stored times that a version change
        // must replace.
        prefs.setNextToInstall(true);
        prefs.setAppCacheTime(APK_TIME);
        prefs.setFileUpdateTime("202001010000");
        prefs.setInstall(true);

        // A new process with an unchanged package keeps every value, and the app update time stays
        // at its default.
        Host.newProcess(); // same package: nothing changes
        prefs = PreferenceUtil.getInstance();
        assertTrue(prefs.isNextToInstall());
        assertEquals("202001010000", prefs.getFileUpdateTime());
        assertEquals("201607041620", prefs.getAppUpdateTime());

        // A higher version code means the waiting APK was installed.
        installPackage(2, -1);
        Host.newProcess();
        prefs = PreferenceUtil.getInstance();
        // The app update time takes the download's time, the file update time resets to "0", both
        // install flags clear and the new code is recorded.
        assertEquals(APK_TIME, prefs.getAppUpdateTime());
        assertEquals("0", prefs.getFileUpdateTime());
        assertFalse(prefs.isNextToInstall());
        assertFalse(prefs.hadInstall());
        assertEquals(2, prefs.getAppThisCode());

        // With nothing pending, the splash goes to the home with no dialog, and no download file
        // exists.
        Host.launcher();
        Intent next = host.untilNextActivity(20000);
        assertEquals(XinYuHomeActivity.class.getName(), next.getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(download.exists());
    }

    @Test
    public void aReinstallWithAnOlderDownloadTakesTheStartTime() throws Exception {
        PreferenceUtil prefs = PreferenceUtil.getInstance();
        // The stored update time is newer than the cached download's time, and an install is
        // pending.
        prefs.setAppUpdateTime(APK_TIME);
        prefs.setAppCacheTime("201501010000");
        prefs.setNextToInstall(true);

        // Only the package's last update time changes, as after a reinstall of the same version.
        installPackage(-1, 1700000000000L);
        Host.newProcess();
        prefs = PreferenceUtil.getInstance();
        // The update time returns to its default, the pending install is cleared and the package
        // update time is stored.
        assertEquals("201607041620", prefs.getAppUpdateTime());
        assertFalse(prefs.isNextToInstall());
        assertEquals(1700000000000L, prefs.getAppPackUpdataTime());

        prefs.setAppUpdateTime(APK_TIME);
        // A version change with no pending install keeps the update time and records the new code.
        installPackage(3, -1); // nothing waited to be installed: the update time stays
        Host.newProcess();
        assertEquals(APK_TIME, PreferenceUtil.getInstance().getAppUpdateTime());
        assertEquals(3, PreferenceUtil.getInstance().getAppThisCode());
    }

    /** Gives the installed package another version code and/or last update time (-1 keeps it). */
    @SuppressWarnings("deprecation")
    private static void installPackage(int versionCode, long lastUpdateTime) {
        // Changes the package info the shadow package manager keeps, so the next Host.newProcess
        // reads these values.
        PackageInfo info = shadowOf(Host.app().getPackageManager()).getInternalMutablePackageInfo(Host.app().getPackageName());
        if (versionCode >= 0) {
            info.versionCode = versionCode;
        }
        if (lastUpdateTime >= 0) {
            info.lastUpdateTime = lastUpdateTime;
        }
    }

    private void spoilTheDownload() throws Exception {
        // The parent folder may not exist yet in a fresh test.
        download.getParentFile().mkdirs();
        Files.write(download.toPath(), "broken".getBytes());
        // Marks the broken file as ready so that startup's md5 check has to catch it.
        PreferenceUtil.getInstance().setNextToInstall(true);
    }

    /** The check started APPDownloadService again with the app update time, and showed nothing. */
    private static void assertFetchStartedWithoutADialog(AlertDialog before) {
        // peek leaves the intent queued, so later service runs still start it.
        Intent started = shadowOf(Host.app()).peekNextStartedService();
        assertEquals(APPDownloadService.class.getName(), started.getComponent().getClassName());
        // The restart passes the app update time under this extra as the time to check against.
        assertEquals(PreferenceUtil.getInstance().getAppUpdateTime(), started.getStringExtra("APPDownloadService.CHECK_TIME"));
        // The latest dialog is unchanged, so no install was offered.
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
    }

    /** Runs the started services until a dialog other than before shows. */
    private AlertDialog untilNewDialog(AlertDialog before) throws Exception {
        until("a new dialog", () -> {
            AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
            // A dialog counts only if it differs from before and is showing.
            return latest != null && latest != before && latest.isShowing();
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void until(String what, BooleanSupplier condition) throws Exception {
        Host.waitFor(what, () -> {
            try {
                // Each poll runs pending services so that the download can progress; a checked
                // exception is wrapped because BooleanSupplier cannot throw one.
                host.runServices();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        }, 20000);
    }

    /** "马上安装" hands the download to the package installer. */
    private void assertInstallerOpensTheDownload(AlertDialog dialog) {
        // The positive button's click is handled on the main looper, so the looper is idled before
        // the started activity is read.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent view = Host.nextActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/vnd.android.package-archive", view.getType());
        assertEquals(Uri.fromFile(download), view.getData());
    }

    private static String md5(byte[] bytes) throws Exception {
        // BigInteger's sign argument of 1 keeps the digest positive, and %032x pads it back to 32
        // hex digits, so a digest whose first byte is 0 still gives a 32-character string.
        return String.format("%032x", new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
