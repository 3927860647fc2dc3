/*
 * Starts a local HTTP server whose series query answers only after one second, and points the
 * shared ServerSettings at it in query transfer mode. Two selected studies are then added to a
 * MediaContentModel back to back, so the second arrives while the first study's query is still
 * waiting, and both must end up in the list. The timeout turns a hang into a failure, and the
 * finally block restores the transfer mode and stops the server.
 */
package imageviewer.burn;

import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.WorkerObserver;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

/**
 * Disc content in query transfer mode: each chosen study is queried from the server before it joins
 * the list.
 */
public class MediaContentModelTest {

    // a hang shows as a timeout
    @Test(timeout = 10000)
    public void studyAddedWhileTheLastQueryRunsJoinsTheList() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        byte[] reply = "<SeriesLevelResponse/>".getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the system pick a free port, read back later through getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // a server that takes a second to answer a series query
        server.createContext("/querySeries", exchange -> {
            try {
                // The delay keeps the first study's query running while the second study is added.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
            }
            // The declared length equals the reply's byte count, so the body is sent in full.
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        String oldMode = ServerSettings.getInstance().transferMode;
        try {
            ServerSettings.getInstance().transferMode = "query";
            ServerSettings.getInstance().remoteHostAddress = "http://127.0.0.1:" + server.getAddress().getPort() + "/querySeries";
            ImageViewer viewer = new ImageViewer(new LocalEye());
            set(ImageViewer.class, viewer, "controller", new WorkerObserver(viewer));
            new ViewerSession(viewer).getSessionInfo().setAuthToken("token");
            PatientNode patient = new PatientNode("Doe^Jane", "PID1", null);
            Study first = (Study) patient.addChild(new Study("First", "1.2.3.1", null));
            Study second = (Study) patient.addChild(new Study("Second", "1.2.3.2", null));
            first.setSelected(true);
            second.setSelected(true);

            MediaContentModel model = new MediaContentModel(viewer);
            model.addStudy(first);
            model.addStudy(second);
            // A size of 2 shows the second study was not dropped while the first query ran.
            assertEquals(2, model.getStudies().size());
        } finally {
            ServerSettings.getInstance().transferMode = oldMode;
            server.stop(0);
        }
    }
}
