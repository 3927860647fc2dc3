/*
 * Serves a fixed UserSettings XML from a loopback HttpServer and points UserSettings.loadUrl at
 * it. It then calls ImageViewer's private loadSettings by reflection and checks that the stored
 * window level preset replaced the list. The ViewerSession and UserSettings are created first, and
 * the preset list is fetched before loading, so the same list object must be updated in place.
 */
package imageviewer;

import static org.junit.Assert.assertEquals;

import imageviewer.hanging.WindowLevelPresetList;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class ImageViewerSettingsTest {

    @Test
    public void startupReadsTheSettingsStoredOnTheServer() throws Exception {
        byte[] stored = ("<UserSettings><ContrastSettings><WindowLevelPresets><WindowLevelPreset>"
                + "<Description>Stored</Description><WindowWidth>100</WindowWidth><WindowCenter>60</WindowCenter>"
                + "</WindowLevelPreset></WindowLevelPresets></ContrastSettings></UserSettings>").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system choose a free port, read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/retrieve", exchange -> {
            exchange.sendResponseHeaders(200, stored.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(stored);
            }
        });
        server.start();
        try {
            UserSettings.loadUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/retrieve";
            ImageViewer viewer = new ImageViewer(new LocalEye());
            new ViewerSession(viewer);
            WindowLevelPresetList presets = new UserSettings(viewer).getWindowLevelPresets();
            // loadSettings is private, so it is reached through reflection with setAccessible.
            Method loadSettings = ImageViewer.class.getDeclaredMethod("loadSettings");
            loadSettings.setAccessible(true);
            loadSettings.invoke(viewer);
            assertEquals(1, presets.getPresetCount());
            assertEquals("Stored", presets.getPreset(0).getDescription());
        } finally {
            // loadUrl is static, so it is reset and the server stopped even when an assertion
            // fails, keeping later tests off this server.
            UserSettings.loadUrl = "";
            server.stop(0);
        }
    }
}
