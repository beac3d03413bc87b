package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.alrinex.android.dhqq.util.PlaySoundsUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Plays the part of Android that Robolectric only records: it runs the services the app
 * started, launches the activities it started and idles the main looper while background
 * work (the HTTP stand-in's threads, IntentService threads) posts back to it.
 */
public class Host {

    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Robolectric gives each test a new application and data folder but keeps the app's static
     * singletons, which hold the previous test's context and paths: a new process has none, and
     * its application's onCreate runs against empty ones.
     */
    public static void newProcess() throws Exception {
        String[][] singletons = {
                {"net.alrinex.android.dhqq.util.PreferenceUtil", "instance"},
                {"net.alrinex.android.dhqq.util.WeixinUtil", "instance"},
                {"net.alrinex.android.dhqq.util.PlaySoundsUtil", "instance"},
                {"net.alrinex.android.dhqq.util.QQShareUtil", "instance"},
                {"net.alrinex.android.dhqq.tool.AndroidID", "instance"},
                {"net.alrinex.android.dhqq.receiver.NotificatinReceiver", "resultListener"},
                {"net.alrinex.android.dhqq.service.AlarmCheckService", "scheduledMarker"},
                {"qualanix.entity.QualanixEntity", "qualanixEntity"},
                {"qualanix.utils.PushTagsUtil", "instance"},
                {"qualanix.utils.SaveBitmapUtils", "instance"},
                {"qualanix.utils.ExchangeParserUtil", "parser"},
                {"qualanix.utils.ExchangeUtil", "instance"},
                {"qualanix.utils.BrokerUtil", "instance"},
                {"qualanix.utils.AreaUtil", "instance"},
                {"android.support.v4.content.LocalBroadcastManager", "mInstance"},
        };
        for (String[] singleton : singletons) {
            setStatic(singleton[0], singleton[1], null);
        }
        // the sounds folder the web classes take from the application when they load
        File sounds = new File(app().getFilesDir(), "YouBi/sounds");
        for (String web : new String[]{"MyWebViewClient", "JSToNativeController", "X5JSToNativeController"}) {
            setStatic("net.alrinex.android.dhqq.util.web." + web, "soundFileDir", sounds);
        }
        net.alrinex.android.dhqq.application.YoubiConstants.alarmCallbackName = "";
        app().onCreate();
    }

    /**
     * Gives a static field of an app class the value loading the class in this process would:
     * for fields a class takes from the data folder as it loads (Robolectric loads it once per
     * test class, with the first test's folder).
     */
    public static void setStatic(String className, String field, Object value) throws Exception {
        java.lang.reflect.Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** How often the app's SoundPool (PlaySoundsUtil keeps it private) has played the file. */
    public static int plays(File sound) throws Exception {
        java.lang.reflect.Field pool = PlaySoundsUtil.class.getDeclaredField("soundPool");
        pool.setAccessible(true);
        return ((ShadowSoundPool) Shadow.extract(pool.get(PlaySoundsUtil.getInstance()))).getPathPlaybacks(sound.getPath()).size();
    }

    /** Launches the manifest's launcher activity for this package. */
    public static <T extends Activity> ActivityController<T> launcher() throws Exception {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return launch(launch);
    }

    /** Builds and shows the activity an intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws Exception {
        Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    /** The next activity intent the app started, or null. */
    public static Intent nextActivity() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs each service the app has started since the last call; returns how many. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public int runServices() throws Exception {
        int n = 0;
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; n++) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, n + 1);
        }
        return n;
    }

    /** Runs the started services, idling the main looper, until the app starts an activity. */
    public Intent untilNextActivity(long timeoutMs) throws Exception {
        Intent[] next = {null};
        waitFor("the next activity", () -> {
            try {
                runServices();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            next[0] = nextActivity();
            return next[0] != null;
        }, timeoutMs);
        return next[0];
    }

    /** Idles the main looper until the condition holds; fails after the timeout. */
    public static void waitFor(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /**
     * Like waitFor, but runs the main looper's tasks one at a time and checks the condition after
     * each, so that a test sees every step of a series (e.g. each page callback in turn).
     */
    public static void stepUntil(String what, BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(5);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
    }
}
