/*
 * Captures the form that ClientWillLoadNotifier posts, using a loopback HttpServer that decodes
 * the body into a map and answers with a success status. Three instances are queued, the third a
 * repeat of the second. run posts them to the URL kept in the workstationId field of the shared
 * ServerSettings.
 */
package imageviewer.background2;

import static org.junit.Assert.assertEquals;

import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * Before a download the viewer tells the server which instances it will load: one entry per
 * instance, each pointing into the tables of series UIDs, study UIDs and AE titles.
 */
public class ClientWillLoadNotifierTest {

    /**
     * All instances carry the same alternate values, so CallingAETitles holds VIEWER once.
     */
    static DataSet instance(String sop, String series, String study) {
        DataSet ds = new DataSet();
        ds.setFileUrl("http://127.0.0.1:9/wado?obj=" + sop);
        ds.setSopInstanceUid(sop);
        ds.setSeriesInstanceUid(series);
        ds.setStudyInstanceUid(study);
        ds.setAlternateValue("VIEWER");
        ds.setAlternateValue2("ARCHIVE");
        return ds;
    }

    @Test
    public void postsOneEntryPerInstanceWithTableIndexes() throws Exception {
        Map<String, String> form = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler runs on the server's thread and fills form, which the assertions read after
        // run returns.
        server.createContext("/willLoad", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            for (String pair : body.split("&")) {
                // Each pair splits on its first = only, so values containing = survive, and a pair
                // without = gets an empty value.
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            byte[] answer = ("<NotifyClientWillLoadInstancesResponse><NotifyStatus>SUCCESS</NotifyStatus>"
                    + "</NotifyClientWillLoadInstancesResponse>").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        try {
            new ViewerSession(null);
            ServerSettings.getInstance().workstationId =
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/willLoad";

            DataSetList list = new DataSetList();
            list.add(instance("1.9.1", "1.5.1", "1.2"));
            list.add(instance("1.9.2", "1.5.2", "1.2"));
            list.add(instance("1.9.2", "1.5.2", "1.2")); // already registered
            ClientWillLoadNotifier notifier = new ClientWillLoadNotifier();
            notifier.addSelection(list);
            notifier.run();

            // The duplicate 1.9.2 is dropped, leaving two instances joined with backslashes.
            assertEquals("1.9.1\\1.9.2", form.get("SOPInstUIDs"));
            // Series 1.5.1 is table entry 0 and 1.5.2 entry 1, so the instances point at 0 and 1;
            // both share study 1.2, entry 0 of a one-item study table.
            assertEquals("0\\1", form.get("SeriesIndexesOfInsts"));
            assertEquals("0\\0", form.get("StudyIndexesOfInsts"));
            assertEquals("1.5.1\\1.5.2", form.get("SeriesInstUIDs"));
            assertEquals("1.2", form.get("StudyInstUIDs"));
            assertEquals("VIEWER", form.get("CallingAETitles"));
        } finally {
            server.stop(0);
        }
    }
}
