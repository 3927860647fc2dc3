/*
 * Starts the dcmprscp print server from the DICOM toolkit on a free loopback port and sends it a
 * one-image film. The server's config is written into a temporary folder. The test places one
 * fixture image in the composer's selected page and sets the film options. A PrintSCU job then
 * runs on its own thread against the server. It passes when the job reports status 0 and the
 * server's database folder gains entries. The test is skipped when there is no display or when the
 * server binary is not installed.
 */
package imageviewer.print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.AppSettings;
import imageviewer.settings.UserSettings;
import elrono.image.DicomFixture;
import elrono.protocol.scus.PrintSCU;

/**
 * Prints a laid-out composer page as a film on dcmtk's dcmprscp, the way PrintDialog hands the
 * composer to PrintSCU (the code behind the DICOM print licence gate).
 */
public class PrintLayoutPanel2Test {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void printsLaidOutPageOnDcmprscp() throws Exception {
        // The page cells register drop targets, which need a display (Xvfb in CI).
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // Skips rather than fails on machines without the server binary.
        Assume.assumeTrue(new File("/usr/bin/dcmprscp").canExecute());
        File dir = tmp.getRoot();
        // The config below names these two folders as the database and spool directories, so they
        // must exist before the server starts.
        new File(dir, "db").mkdir();
        new File(dir, "spool").mkdir();
        int port;
        // Binding to port 0 asks the system for a free port; the socket is closed at once so the
        // server can bind the same number.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = probe.getLocalPort();
        }
        // The printer section's Port must match the port the job connects to below, and Aetitle
        // must match the called AE title the job sets.
        Files.write(new File(dir, "print.cfg").toPath(), ("[[GENERAL]]\n[DATABASE]\nDirectory = db\n"
                + "[PRINT]\nDirectory = spool\n[[COMMUNICATION]]\n[PRINTER]\nAetitle = PRINTSCP\n"
                + "Hostname = localhost\nPort = " + port + "\nType = LOCALPRINTER\nDisplayFormat = 2,3\\3,2\n"
                + "FilmDestination = MAGAZINE\\PROCESSOR\nFilmSizeID = A4\\8INX10IN\n"
                + "MagnificationType = REPLICATE\\CUBIC\nSmoothingType = NONE\\SMOOTH\n"
                + "BorderDensity = BLACK\\WHITE\nEmptyImageDensity = BLACK\\WHITE\n"
                + "MediumType = PAPER\\BLUE FILM\nSupportsTrim = true\nMaxDensity = 320\nMinDensity = 0\n").getBytes());
        Process dcmprscp = new ProcessBuilder("dcmprscp", "-c", "print.cfg", "-p", "PRINTER").directory(dir).inheritIO().start();
        try {
            // Polls until the server accepts a connection: up to about 100 tries 50 ms apart,
            // roughly five seconds, after which the last connect error is thrown.
            for (int tries = 0; ; tries++) {
                try (Socket s = new Socket(InetAddress.getLoopbackAddress(), port)) {
                    break;
                } catch (IOException notYet) {
                    if (tries > 100)
                        throw notYet;
                    Thread.sleep(50);
                }
            }

            new UserSettings(null).applyDefaultOverlays();
            // Built without a viewer or screen, so the page is filled directly below rather than
            // through an import.
            PrintLayoutPanel2 composer = new PrintLayoutPanel2(null, new PrintComposerPanel(null, null, 1));
            composer.setSize(800, 600);
            composer.initialize();
            PrintLayoutPanel page = composer.getSelectedPage();
            ArrayList images = new ArrayList();
            images.add(DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false)
                    .putRaw("7FE0,0010", "OB", new byte[] { 10, 100, (byte) 200, 30 }).load(dir));
            // assignCellsFrom fills cells from the list starting at index 0 and returns how many
            // it placed: one image, one cell.
            assertEquals(1, page.assignCellsFrom(images, 0));
            // An empty task run and awaited on the event thread lets any work that the cell
            // assignment queued there finish before printing.
            SwingUtilities.invokeAndWait(new Runnable() { public void run() { } });
            composer.setPriority("MED");
            composer.setMediumType("PAPER");
            composer.setFilmDestination("MAGAZINE");
            composer.setNumberOfCopies(1);

            // The job takes its film and page data from the composer set up above.
            PrintSCU job = new PrintSCU(AppSettings.getInstance(), true, false, composer);
            job.setHost("127.0.0.1");
            job.setPort(port);
            job.setCalledAeTitle("PRINTSCP");
            job.setRequestLevel(0);
            Thread worker = new Thread(job);
            worker.start();
            // Waits at most 60 seconds; if the job is still running, getStatus below reports
            // whatever status it has reached by then.
            worker.join(60000);
            assertEquals(0, job.getStatus());
            // Besides the config-named database folder there must be more than one entry, which
            // shows the server stored what it received.
            assertTrue(new File(dir, "db").list().length > 1);
        } finally {
            // Stops the server whether the test passes or fails.
            dcmprscp.destroy();
        }
    }
}
