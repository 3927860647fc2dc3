/*
 * Each test starts a fresh viewer from key=value start arguments, then polls for the effect of the
 * background job those arguments set up: a purge of files by age, or a repeated HTTP call.
 */
package imageviewer.utility;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * The background jobs that the start arguments name run once the startup configuration is loaded.
 */
public class StartupConfigLoaderTest {

    /**
     * The session and user settings are created for their side effects before the loader runs; the
     * method returns whatever load reports.
     */
    private static boolean load(String... args) {
        LocalEye eye = new LocalEye();
        eye.parseArgs(args);
        ImageViewer viewer = new ImageViewer(eye);
        new ViewerSession(viewer);
        new UserSettings(viewer);
        return new StartupConfigLoader(viewer).load();
    }

    @Test
    public void purgeJobDeletesFilesOlderThanItsMaxAge() throws Exception {
        File folder = Files.createTempDirectory("purge").toFile();
        File old = new File(folder, "old.txt");
        File recent = new File(folder, "recent.txt");
        Files.write(old.toPath(), new byte[] { 1 });
        Files.write(recent.toPath(), new byte[] { 2 });
        long day = 24L * 60 * 60 * 1000;
        old.setLastModified(System.currentTimeMillis() - 20 * day);
        recent.setLastModified(System.currentTimeMillis() - 2 * day);

        // With a 10-day limit, the 20-day-old file is deleted and the 2-day-old file stays.
        assertTrue(load("purgeFolderPath_0=" + folder.getPath(), "purgeMaxAgeDays_0=10"));
        // Polls up to 100 times at 50 ms, about five seconds in all, for the deletion.
        for (int i = 0; i < 100 && old.exists(); i++)
            Thread.sleep(50);
        assertFalse(old.exists());
        assertTrue(recent.exists());
    }

    @Test
    public void periodicCallReachesItsUrlAtThePeriod() throws Exception {
        AtomicInteger calls = new AtomicInteger();
        // left running: the call goes on for the life of the program
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/keepAlive", exchange -> {
            calls.incrementAndGet();
            // A response length of -1 sends no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();

        long start = System.currentTimeMillis();
        assertTrue(load("periodicCallURL_0=http://127.0.0.1:" + server.getAddress().getPort() + "/keepAlive",
                "periodicCallPeriodMillis_0=200"));
        for (int i = 0; i < 100 && calls.get() < 4; i++)
            Thread.sleep(50);
        // At 200 ms per period, the fourth call cannot come sooner than 3 × 200 = 600 ms after the
        // start.
        assertTrue(calls.get() >= 4);
        // four calls take three periods
        assertTrue(System.currentTimeMillis() - start >= 600);
    }
}
