/*
 * Writes twelve 32 x 32 CT slices holding a bright ball into a temporary folder. It then starts
 * the viewer through LocalEye.main with a licence flag set, loads the folder, and clicks the MPR
 * action button once one shows. When the MprFrame appears, each of its three image panels must get
 * an image whose first band is not one flat value. That shows the reslicing put the ball into
 * every plane.
 */
package imageviewer.display;

import static org.junit.Assert.assertTrue;
import static imageviewer.ShownWindows.await;
import static imageviewer.ShownWindows.find;

import imageviewer.DemoLicense;
import imageviewer.ImageViewer;
import imageviewer.LocalEye;

import java.awt.GraphicsEnvironment;
import java.awt.image.Raster;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * MPR of a CT series of 12 slices, past its licence gate: the MPR button of the study toolbar
 * loads Debian's VTK, builds the volume and opens the 3D overview with three resliced planes.
 */
public class MprFrameTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void mprOfATwelveSliceCtShowsItsPlanes() throws Exception {
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // the surefire execution "mpr" runs this test in target/, the folder of the program's settings
        Assume.assumeTrue(new File("Settings.xml").exists());
        File folder = tmp.newFolder("CT");
        for (int k = 0; k < 12; k++) {
            short[] pixels = new short[32 * 32];
            // A voxel is 1000 when the squared column offset from 16, plus the squared row offset
            // from 16, plus 8 times the squared slice offset from 6, is under 144. For the centre
            // pixel, slice 6 gives 0, slice 2 gives 16 x 8 = 128 and is still 1000, and slice 1
            // gives 25 x 8 = 200 and is 0.
            for (int i = 0; i < pixels.length; i++)
                pixels[i] = (short) ((i % 32 - 16) * (i % 32 - 16) + (i / 32 - 16) * (i / 32 - 16) + (k - 6) * (k - 6) * 8 < 144 ? 1000 : 0);
            // The third position value steps by 4 per slice, matching the 4 given for 0018,0050.
            // With 1 x 1 pixel spacing and the same direction values on every slice, the slices
            // stack into a regular volume.
            DicomFixture.image("MONOCHROME2", 32, 32, 1, 16, false).put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.2")
                    .put("0008,0018", "UI", "1.2.3.4.3." + k).put("0008,0060", "CS", "CT").put("0020,0013", "IS", "" + (k + 1))
                    .put("0020,0032", "DS", "-16\\-16\\" + 4 * k).put("0020,0037", "DS", "1\\0\\0\\0\\1\\0").put("0028,0030", "DS", "1\\1")
                    .put("0018,0050", "DS", "4").putWords("7FE0,0010", "OW", pixels).write(folder, "1.2.840.10008.1.2.1");
        }

        // past the licence gate, in this test's own JVM
        DemoLicense.setFlagMask(2048);
        LocalEye.main(new String[0]);
        ImageViewer viewer = ImageViewer.getInstance();
        viewer.getEditCommands().loadFiles(new File[] { folder }, viewer.getPrimaryViewer());

        AbstractButton mpr = await(() -> find(AbstractButton.class, b -> b.isShowing() && b.getAction() != null
                && "imagePerformMPR".equals(b.getAction().getValue("actionID"))));
        SwingUtilities.invokeAndWait(mpr::doClick);
        MprFrame frame = await(() -> find(MprFrame.class, f -> f.isShowing()));
        // A plane counts as shown only when its samples hold at least two values; the ball's 1000
        // and the background's 0 give that.
        for (int i = 0; i < 3; i++) {
            int plane = i;
            DicomImage image = await(() -> frame.getImagePanel(plane).getImage());
            Raster r = image.getBaseImage().getData();
            int[] samples = r.getSamples(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), 0, (int[]) null);
            int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
            for (int s : samples) {
                min = Math.min(min, s);
                max = Math.max(max, s);
            }
            assertTrue("plane " + i + " is blank", max > min);
        }
    }
}
