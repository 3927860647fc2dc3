/*
 * Drives the spine label tool with mouse presses on a display panel that holds an 8x8 fixture
 * image. In the first test the image has position, orientation and spacing, and each click after
 * the first adds a lead. The label set then builds one annotation per lead, as the paint path
 * does. In the second test the image has no orientation, so no label set is created. Both tests
 * raise the licence flag mask for the tool and put it back in a finally block.
 */
package imageviewer.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import imageviewer.DemoLicense;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.render.StreamFileLoader;
import imageviewer.settings.UserSettings;

import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

/**
 * Past its licence flag, the spine label tool puts a lead on each click, and the paint path finds
 * a label for each lead on the image.
 */
public class SpineLabelToolTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void threeClicksGiveThreeLabels() throws Exception {
        // Image position, orientation, pixel spacing and a frame of reference UID are set, so
        // clicks in pixels can be placed in patient space.
        DicomImage img = DicomFixture.image("MONOCHROME2", 8, 8, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[64])
                .put("0020,0032", "DS", "0\\0\\5").put("0020,0037", "DS", "1\\0\\0\\0\\1\\0").put("0028,0030", "DS", "0.5\\0.5")
                .put("0020,0052", "UI", "1.2.3.9.77").load(tmp.getRoot());
        ImageDisplayPanelStd panel = new ImageDisplayPanelStd(null, null, 0);
        // The image is placed straight into the panel's field, with no viewer around it.
        panel.image = img;

        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        // The tool manager below builds its tool list from the settings, so settings are created
        // first.
        new UserSettings(null);
        // The extra bit makes the tool available; the mask is global, so the finally block puts it
        // back for the tests that follow.
        DemoLicense.setFlagMask(6066 | 65536);
        try {
            SpineLabelTool tool = (SpineLabelTool) new ToolManager(null).findTool("SpineLabel");
            // the first press only targets the panel
            tool.mousePressed(panel, 1, 1, 0);
            // Three presses after the targeting press give three leads; the press at 1,1 is
            // repeated on purpose, since the first one does not count.
            tool.mousePressed(panel, 1, 1, 0);
            tool.mousePressed(panel, 3, 4, 0);
            tool.mousePressed(panel, 6, 7, 0);
            assertEquals(3, tool.labelSet.getLeadCount());
            // as ImagePanel paints the selected label sets
            assertEquals(3, tool.labelSet.buildGroups(img, 1.0).getAnnotations().size());
        } finally {
            DemoLicense.setFlagMask(6066);
        }
    }

    @Test
    public void imageWithoutOrientationGetsNoLead() throws Exception {
        // Same image as above but without the orientation tag.
        DicomImage img = DicomFixture.image("MONOCHROME2", 8, 8, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[64])
                .put("0020,0032", "DS", "0\\0\\5").put("0028,0030", "DS", "0.5\\0.5")
                .put("0020,0052", "UI", "1.2.3.9.78").load(tmp.getRoot());

        ServiceLocator.setResources(new StreamFileLoader("src/main/resources/StringTable.properties"));
        new UserSettings(null);
        DemoLicense.setFlagMask(6066 | 65536);
        try {
            SpineLabelTool tool = (SpineLabelTool) new ToolManager(null).findTool("SpineLabel");
            // The panel is built and clicked on the event thread, and invokeAndWait ensures both
            // presses have run before the check.
            SwingUtilities.invokeAndWait(() -> {
                ImageDisplayPanelStd panel = new ImageDisplayPanelStd(null, null, 0);
                panel.image = img;
                tool.mousePressed(panel, 1, 1, 0);
                tool.mousePressed(panel, 3, 4, 0);
            });
            // With no orientation no label set is ever created, so the field stays null instead of
            // holding an empty set.
            assertNull(tool.labelSet);
        } finally {
            DemoLicense.setFlagMask(6066);
        }
    }
}
