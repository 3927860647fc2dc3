/*
 * Runs the print SCU against a local dcmtk dcmprscp, started through DcmtkPeer with a generated
 * configuration and with database and spool folders in a temporary folder. A settings object
 * supplies the film's values. The SCU runs on its own thread and must end with status 0, after
 * which the peer's database folder is examined. One test checks that the folder holds more than
 * one entry. The other dumps the stored print file with dcmdump and looks for the requested
 * densities.
 */
package elrono.protocol.scus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.awt.image.RenderedImage;
import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.AppSettings;

public class PrintSCUTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The values a film asks for, as the print SCU reads them. */
    static class Film implements PrintSettings {
        public String getMediumType() { return "HIGH"; }
        public String getPriority() { return "PAPER"; }
        public String getOwnerName() { return "MAGAZINE"; }
        public int getCopyCount() { return 1; }
        public int getFilmBoxCount() { return 1; }
        public String getImageDisplayFormat(int index) { return "STANDARD\\1,1"; }
        public String getFilmSize(int index) { return "8INX10IN"; }
        public String getMagnificationType(int index) { return "PORTRAIT"; }
        public String getSmoothingType(int index) { return "REPLICATE"; }
        public String getBorderDensity(int index) { return "NONE"; }
        public String getOrientation(int index) { return "BLACK"; }
        public String getPolarity(int index) { return "WHITE"; }
        /**
         * 20 and 320 equal the MinDensity and MaxDensity in the printer configuration used below.
         */
        public int getMinDensity(int index) { return 20; }
        public int getMaxDensity(int index) { return 320; }
        public String getEmptyImageDensity(int index) { return "NO"; }
        public String getReferencedImageBox(int index) { return ""; }
        /**
         * Every image box gets a new blank 64 x 64 three-byte colour image.
         */
        public RenderedImage getImage(int filmBoxIndex, int imageBoxIndex) {
            return new BufferedImage(64, 64, BufferedImage.TYPE_3BYTE_BGR);
        }
    }

    /** A one-image grayscale film is printed on dcmprscp, which stores the print job. */
    @Test
    public void printsFilmOnDcmprscp() throws Exception {
        assertTrue(printOnDcmprscp(new Film()).list().length > 1);
    }

    /** The densities a film asks for are sent, and dcmprscp keeps them in place of its own. */
    @Test
    public void sendsFilmDensities() throws Exception {
        // Only the densities are overridden, to 30 and 250. These differ from the configuration's
        // 20 and 320, so the stored values show they came from the film.
        File db = printOnDcmprscp(new Film() {
            public int getMinDensity(int index) { return 30; }
            public int getMaxDensity(int index) { return 250; }
        });
        // Takes the first database file whose name starts with SP_. dcmdump prints only 2010,0120
        // and 2010,0130, and the trailing space in "US 30 " keeps a value such as 300 from
        // matching.
        File stored = db.listFiles((d, name) -> name.startsWith("SP_"))[0];
        Process dump = new ProcessBuilder("dcmdump", "+P", "2010,0120", "+P", "2010,0130", stored.getPath()).start();
        String text = new String(dump.getInputStream().readAllBytes());
        assertTrue(text, text.contains("US 30 ") && text.contains("US 250 "));
    }

    /** Prints the film on a dcmprscp, checks that the run ends well and returns its database folder. */
    private File printOnDcmprscp(PrintSettings film) throws Exception {
        File dir = tmp.getRoot();
        // The db and spool folders must exist; they are the Directory entries named in the
        // configuration.
        new File(dir, "db").mkdir();
        new File(dir, "spool").mkdir();
        DcmtkPeer dcmprscp = new DcmtkPeer(dir, "print.cfg", "[[GENERAL]]\n[DATABASE]\nDirectory = db\n"
                + "[PRINT]\nDirectory = spool\n[[COMMUNICATION]]\n[PRINTER]\nAetitle = PRINTSCP\n"
                + "Hostname = localhost\nPort = PORT\nType = LOCALPRINTER\nDisplayFormat = 1,1\n"
                + "FilmDestination = MAGAZINE\nFilmSizeID = 8INX10IN\nMagnificationType = REPLICATE\n"
                + "SmoothingType = NONE\nBorderDensity = BLACK\\WHITE\nEmptyImageDensity = BLACK\\WHITE\n"
                + "MediumType = PAPER\nSupportsTrim = true\nMaxDensity = 320\nMinDensity = 20\n",
                "dcmprscp", "-c", "print.cfg", "-p", "PRINTER");
        try {
            PrintSCU scu = new PrintSCU(AppSettings.getInstance(), true, false, film);
            // The called AE title PRINTSCP matches the Aetitle of the PRINTER section that
            // dcmprscp is started with.
            scu.setHost("127.0.0.1");
            scu.setPort(dcmprscp.port);
            scu.setCalledAeTitle("PRINTSCP");
            scu.setRequestLevel(0);
            // The SCU is a Runnable. join waits at most 60 seconds, and the status is then checked
            // whether or not the thread has finished.
            Thread worker = new Thread(scu);
            worker.start();
            worker.join(60000);
            assertEquals(0, scu.getStatus());
            return new File(dir, "db");
        } finally {
            // Stopping the peer in finally ends it even when the run or an assertion fails.
            dcmprscp.stop();
        }
    }
}
