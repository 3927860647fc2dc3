/*
 * Builds a one-row, two-column study panel out of panels from allocate, with their lists, lock,
 * layout and parent fields filled in through set. Each column holds a three-image series shown in
 * a single tile. Two next-frame steps from the first series and one previous step from the second
 * must move both tiles together. Every field the navigation reads on these panels has to be set
 * here, since nothing else fills them.
 */
package imageviewer.commands;

import static imageviewer.display.BarePanels.allocate;
import static imageviewer.display.BarePanels.set;
import static org.junit.Assert.assertEquals;

import imageviewer.display.AbstractDisplayPanel;
import imageviewer.display.ImageDisplayPanelStd;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.display.SeriesDisplayPanel;
import imageviewer.display.StudyDisplayPanel;
import imageviewer.settings.UserSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Series;

/**
 * Next and previous frame with two series shown side by side step both series by one image.
 */
public class ImageNavigatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // a stray warning dialog would block the test thread
    @Test(timeout = 30000)
    public void nextAndPreviousStepEveryShownSeries() throws Exception {
        new UserSettings(null);
        StudyDisplayPanel study = allocate(StudyDisplayPanel.class);
        ScreenDisplayPanel screen = allocate(ScreenDisplayPanel.class);
        set(ScreenDisplayPanel.class, screen, "listeners", new ArrayList());
        set(AbstractDisplayPanel.class, study, "parentPanel", screen);
        set(StudyDisplayPanel.class, study, "lock", new Object());
        set(StudyDisplayPanel.class, study, "listeners", new ArrayList());
        set(StudyDisplayPanel.class, study, "rows", 1);
        set(StudyDisplayPanel.class, study, "columns", 2);
        List<ImageDisplayPanelStd> shown = new ArrayList<>();
        ArrayList panels = new ArrayList();
        for (int s = 0; s < 2; s++) {
            Series series = new Series(null, "");
            for (int i = 0; i < 3; i++) {
                // Instance numbers i + 1 give the three images the values 1, 2 and 3, so each has
                // its own place in the series.
                series.addImage(DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).put("0020,0013", "IS", "" + (i + 1))
                        .putRaw("7FE0,0010", "OB", new byte[4]).load(tmp.getRoot()), false);
            }
            // a series panel of one tile
            SeriesDisplayPanel panel = allocate(SeriesDisplayPanel.class);
            ImageDisplayPanelStd tile = new ImageDisplayPanelStd(null, panel, 0);
            // Both tiles start on the first image of their series.
            tile.image = series.getImage(0);
            set(SeriesDisplayPanel.class, panel, "studyPanel", study);
            set(SeriesDisplayPanel.class, panel, "imagePanels", new Vector(List.of(tile)));
            set(SeriesDisplayPanel.class, panel, "tileColumns", 1);
            set(SeriesDisplayPanel.class, panel, "tileRows", 1);
            set(SeriesDisplayPanel.class, panel, "listeners", new ArrayList());
            panels.add(panel);
            shown.add(tile);
        }
        set(StudyDisplayPanel.class, study, "panels", panels);

        ImageNavigator navigator = new ImageNavigator(null);
        navigator.nextFrame((SeriesDisplayPanel) panels.get(0));
        navigator.nextFrame((SeriesDisplayPanel) panels.get(0));
        // From the first image, two nextFrame calls on the first panel leave both tiles at
        // position 2, not only the first.
        assertEquals(2, shown.get(0).getImage().getPositionInSeries());
        assertEquals(2, shown.get(1).getImage().getPositionInSeries());
        // Stepping back from the second panel moves both tiles to position 1, so either panel
        // drives the pair.
        navigator.previousFrame((SeriesDisplayPanel) panels.get(1));
        assertEquals(1, shown.get(0).getImage().getPositionInSeries());
        assertEquals(1, shown.get(1).getImage().getPositionInSeries());
    }
}
