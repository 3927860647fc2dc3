package imageviewer.background;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;

import elrono.dicom2.ExportContext;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.events.ErrorEvent;
import elrono.net.Strings;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

/**
 * Loading job: the query and retrieve URLs of the integration web server, here its stand-in
 * (stubs/servers/integration) serving a folder of DICOM files on loopback.
 */
public class QueryServerHelperTest {

    @Test
    public void queriesAndRetrievesFromServedFolder() throws Exception {
        // The string table is registered before anything else, because messages such as the
        // connection error text are looked up through ServiceLocator.
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        File folder = Files.createTempDirectory("served").toFile();
        File ct = new File("src/test/resources/elrono/report/ct-2x2.dcm");
        // Together the two copied files must make one patient with one study and two series, as
        // the assertions below expect.
        Files.copy(ct.toPath(), new File(folder, "ct.dcm").toPath());
        Files.copy(new File("src/test/resources/elrono/report/basic-sr.dcm").toPath(), new File(folder, "sr.dcm").toPath());
        File store = Files.createTempDirectory("stored").toFile();
        try (StandInServer server = new StandInServer("stubs/servers/integration/IntegrationServer.java", folder.getPath(), store.getPath())) {
            // as the startup arguments queryPatientsURL ... retrieveInstanceURL set them
            ServerSettings settings = ServerSettings.getInstance();
            settings.remoteAeTitle = server.url("/queryPatients");
            settings.remoteHostName = server.url("/queryStudies");
            settings.remoteHostAddress = server.url("/querySeries");
            settings.localHostName = server.url("/queryInstances");
            settings.moveDestinationAeTitle = server.url("/retrieveInstance");
            new ViewerSession(null).getSessionInfo().setAuthToken("token");

            QueryServerHelper helper = new QueryServerHelper(new ExportContext());
            Vector patients = helper.queryPatients();
            assertEquals(1, patients.size());
            PatientNode patient = (PatientNode) patients.get(0);
            assertEquals("PID7", patient.getPatientId());

            // The order matters: the criteria come from the patient, and the flags are set before
            // run(), which then fills the patient's children in place.
            helper.applyCriteria(patient);
            helper.setRecursive(true);
            helper.setSkipSeries(false);
            helper.setRefresh(true);
            helper.run();

            Vector studies = patient.getChildren(false, null);
            assertEquals(1, studies.size());
            Vector series = ((Record) studies.get(0)).getChildren(false, null);
            assertEquals(2, series.size());
            // If no instance carries the UID, instance stays null and the download below throws a
            // NullPointerException, which fails the test.
            Record instance = null;
            for (Object s : series)
                for (Object i : ((Record) s).getChildren(false, null))
                    if (((Record) i).getSopInstanceUid().equals("1.2.3.4.5.6.7.8.9.11"))
                        instance = (Record) i;

            File loaded = new File(store, "loaded.dcm");
            Strings.downloadFile(instance.getUrl(), loaded.getPath(), null, 0, 100, "", null, null);
            // A byte-for-byte match with the original CT file shows that the instance URL from the
            // query leads to the retrieve endpoint serving the stored file unchanged.
            assertArrayEquals(Files.readAllBytes(ct.toPath()), Files.readAllBytes(loaded.toPath()));
        }
    }

    @Test
    public void connectionErrorReachesRegisteredErrorListener() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        int port;
        // Port 0 makes the OS pick a free port; the socket closes at the end of this block, so
        // connecting to that port is refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ServerSettings settings = ServerSettings.getInstance();
        // ServerSettings is a shared instance, so the old value is kept here and restored in
        // finally for later tests.
        String queryPatients = settings.remoteAeTitle;
        settings.remoteAeTitle = "http://127.0.0.1:" + port + "/queryPatients";
        new ViewerSession(null).getSessionInfo().setAuthToken("token");
        List<ErrorEvent> errors = new ArrayList<>();
        try {
            QueryServerHelper helper = new QueryServerHelper(new ExportContext());
            helper.addErrorListener(errors::add);
            // No exception is expected here; the failure must reach the listener as an event.
            helper.queryPatients();
        } finally {
            settings.remoteAeTitle = queryPatients;
        }
        assertEquals(1, errors.size());
        assertEquals(ErrorEvent.ERROR, errors.get(0).getSeverity());
        // The message must be the string-table text for the query URL connection error, not the
        // raw exception text.
        assertEquals(ServiceLocator.getResources().getString("err.dlg.queryURLConnectionErr.msg"), errors.get(0).getMessage());
    }
}
