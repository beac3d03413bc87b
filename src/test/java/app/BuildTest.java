/*
 * Checks startup on its own, without AppTest's fresh process: Host.app() must be the AppContext
 * application, and the manifest's launcher must be LoadingActivity. LoadingActivity must have
 * unpacked config.xml, exchange_bank.xml and index.html into files/YouBi.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.yanghaofinancial.ybk.R;

import java.io.File;

import net.alrinex.android.dhqq.application.AppContext;
import net.alrinex.android.dhqq.ui.LoadingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app starts as Android starts it: its application, then the manifest's launcher. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void launcherShowsTheSplashAndUnpacksTheBundle() throws Exception {
        assertTrue(Host.app() instanceof AppContext);

        // The cast of the launched activity fails if the launcher is any other activity.
        LoadingActivity splash = Host.<LoadingActivity>launcher().get();

        TextView message = splash.findViewById(R.id.showLoadingMessage);
        assertNotNull(message);
        File bundle = new File(splash.getFilesDir(), "YouBi");
        assertTrue(new File(bundle, "config.xml").isFile());
        assertTrue(new File(bundle, "exchange_bank.xml").isFile());
        assertTrue(new File(bundle, "index.html").isFile());
        // After unpacking, no YouBi.zip may be left in the files dir.
        assertEquals(false, new File(splash.getFilesDir(), "YouBi.zip").exists());
    }
}
