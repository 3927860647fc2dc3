/*
 * Writes one 2x2 16-bit image with a known study UID into a nested temp folder. It starts the
 * program on the parent folder with scanning and auto load enabled, then polls until the study
 * appears on screen. user.home is redirected to the temp folder for the run, so files the program
 * keeps there land in the temp folder, and it is restored afterwards.
 */
package imageviewer;

import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.io.File;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.Study;
import imageviewer.settings.ViewerSession;

/**
 * Started with scanFolderPath, the program gathers the folder's files (sub-folders too) into a
 * fileset; scanned at start, its study is in the cache and the first study is shown.
 */
public class ScanFolderStartupTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void studyOfTheScanFolderIsListedAndShownAtStart() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        File folder = tmp.newFolder("scan", "series");
        DicomFixture.image("MONOCHROME2", 2, 2, 1, 16, false)
            .put("0020,000D", "UI", "1.2.3.4.77")
            .putWords("7FE0,0010", "OW", new short[] { 16, 512, 768, 1024 })
            .write(folder, "1.2.840.10008.1.2.1");
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            // folder.getParent() is the scan folder, so the image is found only by walking into
            // the sub-folder.
            ImageViewer viewer = ProgramStart.start("scanFolderPath=" + folder.getParent(), "scanLoadFilesetsOnStartup=true",
                "autoLoadOnStartup=firstStudy");

            Object panel = null;
            // Polls every 100 ms for up to 30 s: first the pixel handler must know the series,
            // then a study panel must exist for it.
            for (int i = 0; i < 300 && panel == null; i++) {
                Thread.sleep(100);
                Study shown = ViewerSession.getInstance().getClient().getPixelHandler().findSeriesByKey("1.2.3.4.77");
                if (shown != null)
                    panel = viewer.getPrimaryViewer().getDisplayPanel().getStudyPanel(shown);
            }
            assertNotNull("listed in the cache", ViewerSession.getInstance().getCache().findStudyByUid("1.2.3.4.77"));
            assertNotNull("shown on the screen", panel);
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
