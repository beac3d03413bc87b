/*
 * Launches the app from its launcher against the backend and polls every 50 ms for up to a minute.
 * Each pass prints any new splash message, runs any started services, launches the next activity
 * if it names a component, and stops once the home WebView has loaded a URL or a dialog is
 * showing. The backend is stopped in the finally block on every path out.
 */
package app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

import java.io.File;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its host would, with the backend stand-in serving stubs/backend/data, and
 * prints each step until the home page shows or a dialog waits for the user. Not part of the
 * test run: {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Backend backend = Backend.start(new File("stubs/backend/data"));
        try {
            Host host = new Host();
            say("application " + Host.app().getClass().getSimpleName() + " created");
            Activity screen = Host.launcher().get();
            say("screen " + screen.getClass().getSimpleName());
            String message = "";
            // The one-minute limit is wall-clock time, checked at the top of each pass.
            long end = System.currentTimeMillis() + 60000;
            while (System.currentTimeMillis() < end) {
                // The condition holds at once and the timeout is 0, so this returns on its first
                // check.
                Host.waitFor("the main looper", () -> true, 0);
                TextView splash = screen.findViewById(R.id.showLoadingMessage);
                // contentEquals compares without copying the text, so each message is printed only
                // when it changes.
                if (splash != null && !message.contentEquals(splash.getText())) {
                    message = splash.getText().toString();
                    say("splash: " + message);
                }
                for (int n = host.runServices(); n > 0; n--) {
                    say("ran a started service");
                }
                Intent next = Host.nextActivity();
                // Starts without a component are skipped and not launched.
                if (next != null && next.getComponent() != null) {
                    screen = Host.launch(next).get();
                    say("screen " + screen.getClass().getSimpleName());
                }
                WebView page = screen.findViewById(R.id.wv_load);
                // A loaded URL on the home page is the end of a start.
                if (page != null && shadowOf(page).getLastLoadedUrl() != null) {
                    say("home page loads " + shadowOf(page).getLastLoadedUrl());
                    return;
                }
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    // A showing dialog waits for input that nobody gives here, so the run stops.
                    say("a dialog waits for the user: " + shadowOf(dialog).getTitle());
                    return;
                }
                Thread.sleep(50);
            }
            say("nothing more happened within a minute");
        } finally {
            backend.stop();
        }
    }

    private static void say(String step) {
        System.out.println("[start] " + step);
    }
}
