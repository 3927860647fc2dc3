/*
 * Copies one CT file into a served folder and starts the integration server process on it. It
 * queries that server's studies, places the found study on the worklist options, and lets
 * PrefetchThread fetch it into a temp cache folder. The poll waits at most 200 × 50 ms for
 * isStudyFetched, after which the cached file must equal the served bytes.
 */
package imageviewer.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;

/**
 * Worklist prefetch: a study put on the worklist is fetched to the cache folder in the background,
 * from the integration web server's stand-in (stubs/servers/integration).
 */
public class PrefetchThreadTest {

    @Test
    public void prefetchesWorklistStudyIntoCacheFolder() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        File folder = Files.createTempDirectory("served").toFile();
        File ct = new File("src/test/resources/elrono/report/ct-2x2.dcm");
        Files.copy(ct.toPath(), new File(folder, "ct.dcm").toPath());
        File cache = Files.createTempDirectory("cache").toFile();
        try (StandInServer server = new StandInServer("stubs/servers/integration/IntegrationServer.java", folder.getPath(),
                Files.createTempDirectory("stored").toString())) {
            ServerSettings settings = ServerSettings.getInstance();
            // The query and retrieve endpoints are kept in these fields of the shared
            // ServerSettings singleton, set before any query runs.
            settings.remoteHostName = server.url("/queryStudies");
            settings.remoteHostAddress = server.url("/querySeries");
            settings.localHostName = server.url("/queryInstances");
            settings.moveDestinationAeTitle = server.url("/retrieveInstance");
            ViewerSession session = new ViewerSession(null);
            session.getSessionInfo().setAuthToken("token");

            // a study found by a study level query, copied to the worklist
            Vector studies = new QueryServerHelper(null).queryStudies((PatientNode) null);
            assertEquals(1, studies.size());
            Study study = (Study) studies.get(0);
            study.setSelected(true);
            session.getOptions().addSeries(study);

            PrefetchThread prefetch = new PrefetchThread(null, session.getOptions());
            prefetch.setEnabled(true);
            prefetch.setStorageDir(cache.getPath());
            // the startup tree building has finished
            session.closing = true;
            prefetch.start();

            // The fetched file is named by the served CT's SOP Instance UID with a .dcm suffix.
            File fetched = new File(cache, "1.2.3.4.5.6.7.8.9.11.dcm");
            for (int i = 0; i < 200 && !prefetch.isStudyFetched(study.getStudyInstanceUid()); i++)
                Thread.sleep(50);
            // Prefetch is disabled before the comparison, whether or not the wait ended with the
            // study fetched.
            prefetch.setEnabled(false);
            assertArrayEquals(Files.readAllBytes(ct.toPath()), Files.readAllBytes(fetched.toPath()));
            assertEquals(2, study.getLevel());
        }
    }
}
