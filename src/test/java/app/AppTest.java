package app;

import java.io.File;
import java.nio.file.Files;

import backend.Backend;

import org.junit.After;
import org.junit.Before;

/** Each test runs in a new process of the app; a backend stand-in the test starts is stopped after it. */
public abstract class AppTest {

    protected Backend backend;

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    /** files/YouBi/exchange_bank.xml as the splash unpacks it from the bundle: it names the backend stand-in. */
    protected static void unpackServerList() throws Exception {
        File youBi = new File(Host.app().getFilesDir(), "YouBi");
        youBi.mkdirs();
        Files.copy(new File("src/main/h5/YouBi/exchange_bank.xml").toPath(), new File(youBi, "exchange_bank.xml").toPath());
    }

    @After
    public void stopBackend() {
        if (backend != null) {
            backend.stop();
        }
    }
}
