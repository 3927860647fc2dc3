/*
 * Builds a one-image series with pixel bytes 0, 50, 100 and 200 and shows it in the selected panel
 * of a screen put together with allocate and set. It then toggles the key flag through
 * ImageCommands. Marking must set the display mode and get the image collected as flagged without
 * touching the pixels. Inverting afterwards may change only the shown sample, and a second toggle
 * must clear the mode while keeping the inverted pixels.
 */
package imageviewer.commands;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.jobs.ScreenPanel;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.operations.ImageOperations;

/**
 * "Mark key image" sets the key flag (display mode 113000, "Of Interest") that the key icon, "view
 * key images" and the key object export read; invert changes only the pixels.
 */
public class KeyImageToggleTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void markingSetsTheKeyFlagAndInvertOnlyThePixels() throws Exception {
        DicomImage img = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false)
                .putRaw("7FE0,0010", "OB", new byte[] { 0, 50, 100, (byte) 200 }).load(tmp.getRoot());
        Series series = new Series(null, "");
        series.addImage(img, false);
        // The shown sample before any change is the baseline for every pixel check below.
        int shown = shown(img);

        // the selected panel of the screen shows the image
        ImageDisplayPanelStd panel = new ImageDisplayPanelStd(null, null, 0);
        panel.image = img;
        ScreenDisplayPanel display = allocate(ScreenDisplayPanel.class);
        set(ScreenDisplayPanel.class, display, "selectedPanel", panel);
        ScreenPanel screen = allocate(ScreenPanel.class);
        set(ScreenPanel.class, screen, "displayPanel", display);

        ImageCommands commands = new ImageCommands(null);
        commands.toggleCurrentFlag(screen);
        assertEquals(113000, img.getDisplayMode());
        // Marking must not switch the image to an enhanced state.
        assertFalse(img.isEnhanced());
        assertEquals(shown, shown(img));
        List flagged = new ArrayList();
        series.collectFlagged(flagged);
        // collectFlagged must return the marked image, since other features build their lists from
        // it.
        assertEquals(List.of(img), flagged);

        // invert, as the invert button applies it
        new ImageOperations(new Vector(List.of(img))).applyInvertedLut();
        // Inversion maps a sample v to 255 - v; for example a shown 200 becomes 55, while the key
        // mode stays set.
        assertEquals(255 - shown, shown(img));
        assertEquals(113000, img.getDisplayMode());

        // A second toggle clears the mode but must not undo the inversion.
        commands.toggleCurrentFlag(screen);
        assertFalse(img.hasDisplayMode());
        assertEquals(255 - shown, shown(img));
    }

    /**
     * Reads band 0 at x = 1, y = 1 of the display image, so the check sees what is rendered, not
     * the raw pixel bytes.
     */
    private static int shown(DicomImage img) {
        return img.getDisplayImage().getData().getSample(1, 1, 0);
    }
}
