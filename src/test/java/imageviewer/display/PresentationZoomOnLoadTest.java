/*
 * Writes a 256 x 256 CT image of zeros and a presentation state that refers to it by SOP class and
 * instance UID. Both are loaded as one data set list, state first, into a viewer started with
 * user.home redirected. The test polls the selected tile until one exists and is no longer fit to
 * window. It then checks the zoom and the top-left corner of the visible rectangle.
 */
package imageviewer.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.dataset.DataSet;
import elrono.dataset.DataSetList;
import elrono.image.DicomFixture;
import imageviewer.ImageViewer;
import imageviewer.ProgramStart;

/**
 * A CT image loaded with a presentation state whose displayed area is its middle quarter (pixels
 * 64 to 191) is shown zoomed to that area, not fitted to its tile.
 */
public class PresentationZoomOnLoadTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Packs each value into four little-endian bytes, the raw form putRaw gets for the SL
     * elements; 65, 65 becomes 41 00 00 00 41 00 00 00.
     */
    private static byte[] signedLongs(int... values) {
        ByteBuffer b = ByteBuffer.allocate(4 * values.length).order(ByteOrder.LITTLE_ENDIAN);
        for (int v : values)
            b.putInt(v);
        return b.array();
    }

    @Test
    public void displayedAreaOfTheStateZoomsTheTile() throws Exception {
        Assume.assumeFalse("needs a display (Xvfb)", GraphicsEnvironment.isHeadless());
        File ct = DicomFixture.image("MONOCHROME2", 256, 256, 1, 16, false)
            .put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.2").put("0008,0018", "UI", "1.2.3.4.77.1.1")
            .put("0008,0060", "CS", "CT").put("0020,000D", "UI", "1.2.3.4.77").put("0020,000E", "UI", "1.2.3.4.77.1")
            .putWords("7FE0,0010", "OW", new short[256 * 256]).write(tmp.newFolder(), "1.2.840.10008.1.2.1");
        DicomFixture ref = new DicomFixture().put("0008,1150", "UI", "1.2.840.10008.5.1.4.1.1.2").put("0008,1155", "UI", "1.2.3.4.77.1.1");
        // Corners 65 and 192 on both axes count from 1, so the area is 192 - 65 + 1 = 128 pixels
        // wide and high and starts at 0-based pixel 64, as the asserts expect. ref ties the area
        // to the CT image.
        DicomFixture area = new DicomFixture().putItems("0008,1140", ref).putRaw("0070,0052", "SL", signedLongs(65, 65))
            .putRaw("0070,0053", "SL", signedLongs(192, 192)).put("0070,0100", "CS", "SCALE TO FIT");
        File pr = new DicomFixture().put("0008,0016", "UI", "1.2.840.10008.5.1.4.1.1.11.1").put("0008,0018", "UI", "1.2.3.4.77.2.1")
            .put("0008,0060", "CS", "PR").put("0020,000D", "UI", "1.2.3.4.77").put("0020,000E", "UI", "1.2.3.4.77.2")
            .putItems("0008,1115", new DicomFixture().put("0020,000E", "UI", "1.2.3.4.77.1").putItems("0008,1140", ref))
            .putItems("0070,005A", area).write(tmp.newFolder(), "1.2.840.10008.1.2.1");
        String home = System.getProperty("user.home");
        System.setProperty("user.home", tmp.getRoot().getPath());
        try {
            ImageViewer viewer = ProgramStart.start();

            DataSetList list = new DataSetList();
            list.add(new DataSet(pr.toURI().toURL().toString(), true));
            list.add(new DataSet(ct.toURI().toURL().toString(), true));
            viewer.getMainWindow().addDataSets(list);

            ImagePanel tile = null;
            // Stops once a tile exists and isFitToWindow is false, or after 300 tries of 100 ms.
            // The 500 ms sleep after the loop gives the viewer more time before the zoom and
            // rectangle are read.
            for (int i = 0; i < 300 && (tile == null || tile.isFitToWindow()); i++) {
                Thread.sleep(100);
                tile = viewer.getPrimaryViewer().getDisplayPanel().getSelectedPanel();
            }
            assertNotNull(tile);
            Thread.sleep(500);
            Rectangle shown = tile.getImageVisibleRect();
            // The zoom expected fits the 128-pixel area into the tile's shorter side, capped at
            // 10: a 512 x 400 view gives min(10, 400 / 128) = 3.125.
            assertEquals(Math.min(10f, (float) Math.min(tile.getViewWidth(), tile.getViewHeight()) / 128f), tile.getZoom(), 0.01f);
            assertEquals(64, shown.x, 1);
            assertEquals(64, shown.y, 1);
        } finally {
            System.setProperty("user.home", home);
        }
    }
}
