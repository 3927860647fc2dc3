/*
 * Starts the whole viewer with user.home pointed at a temporary folder and adds the CT hanging
 * protocol to the client settings. It then hands the viewer two one-image files of the same study,
 * MR first and CT second, and polls for the study's panel after each load. The first poll takes
 * any panel, and the check requires that no hanging step exists yet. The second poll waits for a
 * step and checks which protocol owns it.
 */
package imageviewer.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.image.DicomFixture;
import elrono.model.Study;
import imageviewer.ImageViewer;
import imageviewer.ProgramStart;
import imageviewer.hanging.HangingProtocol;
import imageviewer.settings.ClientSettings;
import imageviewer.settings.ViewerSession;

/**
 * A study whose MR series (number 2) reaches the viewer before its CT series (number 1) is hung by
 * the CT protocol once the CT series arrives: the match is made on the study's first series as
 * listed, not on the file that came first.
 */
public class HangingOnLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Writes a 2 x 2, 16-bit image with the SOP class, modality and series number given. Both
     * calls share the study UID, while the series and instance UIDs end in the series number, so
     * MR and CT become two series of one study.
     */
    private File image(String modality, String sopClass, int seriesNumber) throws Exception {
        return DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false)
            .put("0008,0016", "UI", sopClass)
            .put("0008,0018", "UI", "1.2.3.4.88." + seriesNumber + ".1")
            .put("0008,0060", "CS", modality)
            .put("0020,000D", "UI", "1.2.3.4.88")
            .put("0020,000E", "UI", "1.2.3.4.88." + seriesNumber)
            .put("0020,0011", "IS", "" + seriesNumber)
            .putWords("7FE0,0010", "OW", new short[] { 16, 512, 768, 1024 })
            .write(tmp.getRoot(), "1.2.840.10008.1.2.1");
    }

    private static void load(ImageViewer viewer, File file) throws Exception {
        DataSetList list = new DataSetList();
        list.add(new DataSet(file.toURI().toURL().toString(), true));
        viewer.getMainWindow().addDataSets(list);
    }

    /**
     * Tries 300 times with 100 ms between tries, about 30 seconds in all. Each try looks the study
     * up by its UID and then looks up its panel. With hung false any panel is returned; with hung
     * true the panel must also have a hanging step. Null comes back when time runs out.
     */
    private static StudyDisplayPanel waitForPanel(ImageViewer viewer, boolean hung) throws Exception {
        for (int i = 0; i < 300; i++) {
            Study study = ViewerSession.getInstance().getClient().getPixelHandler().findSeriesByKey("1.2.3.4.88");
            StudyDisplayPanel panel = study == null ? null : viewer.getPrimaryViewer().getDisplayPanel().getStudyPanel(study);
            if (panel != null && (!hung || panel.getHangingStep() != null))
                return panel;
            Thread.sleep(100);
        }
        return null;
    }

    @Test
    public void ctProtocolHangsTheStudyWhenItsMrSeriesArrivesFirst() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        File mr = image("MR", "1.2.840.10008.5.1.4.1.1.4", 2);
        File ct = image("CT", "1.2.840.10008.5.1.4.1.1.2", 1);
        String home = System.getProperty("user.home");
        // Set before ProgramStart.start so the viewer started here sees the temporary folder as
        // home; the finally block puts the old value back even when an assertion fails.
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            ImageViewer viewer = ProgramStart.start();
            ClientSettings.getInstance().getHangingProtocols().addProtocol(HangingProtocol.createCtProtocol(0));

            load(viewer, mr);
            StudyDisplayPanel panel = waitForPanel(viewer, false);
            assertNotNull(panel);
            assertNull(panel.getHangingStep());

            load(viewer, ct);
            panel = waitForPanel(viewer, true);
            assertNotNull(panel);
            assertEquals("CT Hanging Protocol", panel.getHangingStep().getOwner().getName());
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
