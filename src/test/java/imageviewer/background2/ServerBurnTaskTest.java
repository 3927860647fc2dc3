/*
 * Wires the three burn endpoints into ServerSettings and builds a viewer with a session, user
 * settings, a screen panel and one study on the display. It then runs BurnerQuerier, which should
 * open a ServerBurnerDialog. The test waits up to 10 s for that dialog, presses its default button
 * on the event thread, then waits for the job-succeeded message that DialogWatcher records. Burned
 * files land under stored/burn, one folder per job, and must hold the fixture's bytes unchanged.
 */
package imageviewer.background2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import imageviewer.ImageViewer;
import imageviewer.LocalEye;
import imageviewer.export.ServerBurnerDialog;
import imageviewer.jobs.ScreenPanel;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.ServerSettings;
import imageviewer.settings.UserSettings;
import imageviewer.settings.ViewerSession;
import imageviewer.storage.StandInServer;
import imageviewer.utility.DialogWatcher;

import elrono.dicom2.ExportContext;
import elrono.dicom2.Study;
import elrono.image.DicomFixture;
import elrono.resources.ServiceLocator;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * Server burn job (behind licence flag 64, which gates only the menu): the burners are listed from
 * getServerBurnersURL, the chosen one is handed the compilation's studies at submitServerBurnJobURL
 * and the job is followed at checkServerBurnJobStatusURL, here on the integration stand-in.
 */
public class ServerBurnTaskTest {

    @Test
    public void chosenBurnerBurnsTheCompiledStudy() throws Exception {
        StreamFileLoader resources = new StreamFileLoader("src/main/resources/StringTable.properties");
        ServiceLocator.setResources(resources);
        File served = Files.createTempDirectory("served").toFile();
        File stored = Files.createTempDirectory("stored").toFile();
        // A 2x2 16-bit image with patient ID PID15 is written to the served folder in explicit VR
        // little endian; its file is kept for the final comparison.
        File ct = DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false).put("0010,0020", "LO", "PID15").write(served, "1.2.840.10008.1.2.1");
        try (StandInServer server = new StandInServer("stubs/servers/integration/IntegrationServer.java", served.getPath(), stored.getPath());
                DialogWatcher dialogs = new DialogWatcher()) {
            // as the startup arguments getServerBurnersURL, submitServerBurnJobURL and checkServerBurnJobStatusURL set them
            ServerSettings.getInstance().burnerExecutablePath = server.url("/getServerBurners");
            ServerSettings.getInstance().burnerWorkingDirectory = server.url("/submitServerBurnJob");
            ServerSettings.getInstance().burnerProfileName = server.url("/checkServerBurnJobStatus");
            ImageViewer viewer = new ImageViewer(new LocalEye());
            ViewerSession session = new ViewerSession(viewer);
            // viewerConfig gets the same string table, so the success text looked up below is the
            // one the dialog shows.
            session.viewerConfig = resources;
            session.getSessionInfo().setAuthToken("token");
            new UserSettings(viewer);
            ScreenPanel screen = new ScreenPanel(viewer, null, false, 0);
            session.getDisplay().addStudy(new Study("", "1.2.3.4.1", new ExportContext()));

            new BurnerQuerier(viewer, screen, false).run();
            ServerBurnerDialog chooser = null;
            // Sleeps 100 ms after each scan of the open windows, for at most 100 scans.
            for (int i = 0; i < 100 && chooser == null; i++, Thread.sleep(100))
                for (Window w : Window.getWindows())
                    if (w instanceof ServerBurnerDialog && w.isShowing())
                        chooser = (ServerBurnerDialog) w;
            // On failure the messages DialogWatcher recorded are shown, such as an error from the
            // burner query.
            assertNotNull(dialogs.messages.toString(), chooser);
            ServerBurnerDialog choice = chooser;
            // The click runs on the event thread, as Swing requires; choice is a final copy
            // because chooser changes inside the loop and cannot be captured by the lambda.
            SwingUtilities.invokeLater(() -> choice.getRootPane().getDefaultButton().doClick());
            String done = resources.getString("msg.dlg.serverBurnJobSucceeded.msg");
            // The recorded messages are joined with | and searched for the success text, polling
            // for up to 10 s.
            for (int i = 0; i < 100 && !String.join("|", dialogs.messages).contains(done); i++)
                Thread.sleep(100);

            assertTrue(dialogs.messages.toString(), String.join("|", dialogs.messages).contains(done));
            // Exactly one job folder with exactly one file is expected: the single served image.
            File[] jobs = new File(stored, "burn").listFiles();
            assertEquals(1, jobs.length);
            assertEquals(1, jobs[0].listFiles().length);
            assertArrayEquals(Files.readAllBytes(ct.toPath()), Files.readAllBytes(jobs[0].listFiles()[0].toPath()));
        }
    }
}
