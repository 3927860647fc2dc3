package imageviewer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.background.QueryServerHelper;
import imageviewer.background2.SrExporter;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;
import imageviewer.utility.DialogWatcher;

import elrono.dataset.DataSet;
import elrono.dicom2.ExportContext;
import elrono.dicom2.ExportContextTest;
import elrono.dicom2.PatientNode;
import elrono.dicom2.Record;
import elrono.image.DicomFixture;
import elrono.net.Strings;
import elrono.report.ReportBuilder;
import elrono.report.Verification;
import elrono.resources.ServiceLocator;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Structured report job: a report created for an image takes over the image's study fields, is
 * written in tag order, stored to storeSOPInstanceURL and found again through the query and
 * retrieve URLs, here on the integration stand-in.
 */
public class CreateEditSRDialogTest {

    @Test
    public void createdReportIsStoredAndFoundAgain() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        File served = Files.createTempDirectory("served").toFile();
        File stored = Files.createTempDirectory("stored").toFile();
        File ct = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).put("0008,0020", "DA", "20200102").put("0008,0030", "TM", "101500")
                .put("0008,0050", "SH", "ACC15").put("0008,0090", "PN", "Ref^Doctor").put("0008,1030", "LO", "Chest")
                .put("0010,0020", "LO", "PID15").put("0020,0010", "SH", "STID15").write(served, "1.2.840.10008.1.2.1");
        try (StandInServer server = new StandInServer("stubs/servers/integration/IntegrationServer.java", served.getPath(), stored.getPath());
                DialogWatcher dialogs = new DialogWatcher()) {
            // as the startup arguments storeSOPInstanceURL, queryPatientsURL ... retrieveInstanceURL set them
            ServerSettings settings = ServerSettings.getInstance();
            settings.proxyHost = server.url("/storeSOPInstance");
            settings.remoteAeTitle = server.url("/queryPatients");
            settings.remoteHostName = server.url("/queryStudies");
            settings.remoteHostAddress = server.url("/querySeries");
            settings.localHostName = server.url("/queryInstances");
            settings.moveDestinationAeTitle = server.url("/retrieveInstance");
            ImageViewer viewer = new ImageViewer(new LocalEye());
            new ViewerSession(viewer).getSessionInfo().setAuthToken("token");
            new UserSettings(viewer);
            ScreenPanel screen = new ScreenPanel(viewer, null, false, 0);

            CreateEditSRDialog dialog = new CreateEditSRDialog(viewer, screen, false);
            dialog.setLinkedPanel(screen);
            // Order matters: the dialog is linked and initialized before the data set is loaded,
            // and only then written to the report.
            dialog.initialize();
            dialog.loadFromDataSet(DicomFixture.readDataSet(ct));
            ReportBuilder report = new ReportBuilder();
            assertTrue(dialog.writeToReport(report));
            // as the dialog's save stores it
            assertTrue(new SrExporter(viewer, screen, dialog, report).exportToServer(report.toDataSet(1)));

            QueryServerHelper helper = new QueryServerHelper(new ExportContext());
            // The first patient returned is taken, and the search below narrows to the report by
            // its SOP instance UID.
            PatientNode patient = (PatientNode) helper.queryPatients().get(0);
            // Recursive, with series not skipped and a refresh, so run() fills the study, series
            // and instance records under the patient before the loop walks them.
            helper.applyCriteria(patient);
            helper.setRecursive(true);
            helper.setSkipSeries(false);
            helper.setRefresh(true);
            helper.run();
            Record found = null;
            // Walks patient, study, series and instance records and keeps the instance whose SOP
            // instance UID equals the report's; found stays null if none matches.
            for (Object study : patient.getChildren(false, null))
                for (Object series : ((Record) study).getChildren(false, null))
                    for (Object instance : ((Record) series).getChildren(false, null))
                        if (((Record) instance).getSopInstanceUid().equals(report.getSopInstanceUid()))
                            found = (Record) instance;
            assertNotNull(found);
            File sr = new File(stored, "SR1");
            // The found record's URL is downloaded into the stored folder as SR1, which the tools
            // below read.
            assertTrue(Strings.downloadFile(found.getUrl(), sr.getPath(), null, 0, 100, "", null, null));

            String dump = ExportContextTest.run(stored, "dcmdump", "SR1");
            // Lines beginning "W: " or "E: " in the dcmdump output mark warnings or errors; the
            // whole dump is the failure message.
            assertFalse(dump, dump.contains("W: ") || dump.contains("E: "));
            // Each string is the dcmdump form of one CT field, so its presence shows the report
            // copied the value and value representation unchanged.
            for (String field : new String[] { "(0008,0020) DA [20200102]", "(0008,0030) TM [101500]", "(0008,0050) SH [ACC15]",
                    "(0008,0090) PN [Ref^Doctor]", "(0008,1030) LO [Chest]", "(0020,0010) SH [STID15]" })
                assertTrue(field, dump.contains(field));
            ExportContextTest.run(stored, "dcmmkdir", "SR1");

            // The downloaded file is read back and parsed by ReportBuilder, and "Chest" shows the
            // study description survived the whole round trip.
            DataSet read = new DataSet(sr.getPath(), false);
            read.openStream();
            read.readFile(true, 3);
            read.closeInput();
            ReportBuilder again = new ReportBuilder(read);
            again.loadFromDataSet();
            assertEquals("Chest", again.getStudyDescription());
            assertEquals(Collections.emptyList(), dialogs.messages);
        } finally {
            ServerSettings.getInstance().proxyHost = "";
        }
    }
    @Test
    public void givenNameOnlyObserverKeepsItsNameWhenReopenedAndSaved() throws Exception {
        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        File folder = Files.createTempDirectory("observer").toFile();
        DataSet ct = DicomFixture.readDataSet(DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).put("0010,0020", "LO", "PID16")
                .write(folder, "1.2.840.10008.1.2.1"));
        ImageViewer viewer = new ImageViewer(new LocalEye());
        new UserSettings(viewer);
        ScreenPanel screen = new ScreenPanel(viewer, null, false, 0);
        String[] saved = new String[1];
        // Both dialogs are built, used and disposed inside invokeAndWait; the name leaves through
        // saved and is asserted on the test thread.
        SwingUtilities.invokeAndWait(() -> {
            CreateEditSRDialog create = new CreateEditSRDialog(viewer, screen, false);
            create.setLinkedPanel(screen);
            create.initialize();
            create.loadFromDataSet(ct);
            ReportBuilder report = new ReportBuilder();
            assertTrue(create.writeToReport(report));
            // verified by an observer of whom only the given name is known
            report.setVerificationFlag("VERIFIED");
            Verification observer = new Verification();
            // "^Jane" is a person name with an empty family part and the given name Jane.
            observer.setObserverName("^Jane");
            observer.setVerifyingOrganization("Radiology");
            report.addEvidenceItem(observer);

            CreateEditSRDialog edit = new CreateEditSRDialog(viewer, screen, false);
            edit.setLinkedPanel(screen);
            edit.initialize();
            // The second dialog loads from the report, not a data set, so the observer comes from
            // the evidence item added above.
            edit.loadFromReport(report);
            ReportBuilder again = new ReportBuilder();
            assertTrue(edit.writeToReport(again));
            // The first evidence item is the observer added above; its name must still read
            // "^Jane", with the caret and the empty family part kept.
            saved[0] = again.getFirstEvidenceItem().getObserverName();
            create.dispose();
            edit.dispose();
        });
        assertEquals("^Jane", saved[0]);
    }
}
