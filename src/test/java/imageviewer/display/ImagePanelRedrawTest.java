/*
 * Builds a real ImageDisplayPanelStd on the Swing event thread around a small image made from a
 * fixture. Through that panel it checks three things: the rendered band count before and after a
 * pseudo colour table, the visible-area overlay text, and the zoom after two zoom steps and a
 * reset. Each check runs inside invokeAndWait, so it sees what the event work queued earlier has
 * left behind.
 */
package imageviewer.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import imageviewer.settings.UserSettings;

import java.util.List;
import java.util.Vector;

import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.cadmarker.TextLine;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Series;
import elrono.model.operations.ImageOperations;

/**
 * What the image panel shows after a pseudo colour table is put on the image, after an image
 * reset, and as its visible area in centimetres.
 */
public class ImagePanelRedrawTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A panel in a 200 x 200 view showing a 4 x 4 grey image, built on the event thread. */
    private ImageDisplayPanelStd showImage() throws Exception {
        // Eight bits, one sample, 4 x 4: the 16 zero bytes the other overload adds as pixel data
        // are exactly one byte per pixel.
        return showImage(DicomFixture.image("MONOCHROME2", 4, 4, 1, 8, false));
    }

    /**
     * The viewport is sized to 200 x 200 before setImageWithZoom, so the fit zoom is worked out
     * against that view. The empty invokeAndWait afterwards returns only once anything
     * setImageWithZoom queued on the event thread has run.
     */
    private ImageDisplayPanelStd showImage(DicomFixture fixture) throws Exception {
        new UserSettings(null);
        DicomImage img = fixture.putRaw("7FE0,0010", "OB", new byte[16]).load(tmp.getRoot());
        new Series(null, "").addImage(img, false);
        ImageDisplayPanelStd[] panel = new ImageDisplayPanelStd[1];
        SwingUtilities.invokeAndWait(() -> {
            panel[0] = new ImageDisplayPanelStd(null, null, 0);
            panel[0].scrollPane = new JScrollPane(panel[0]);
            panel[0].scrollPane.getViewport().setSize(200, 200);
            panel[0].setImageWithZoom(img, 1.0f, true, true);
        });
        SwingUtilities.invokeAndWait(() -> { });
        return panel[0];
    }

    @Test
    public void pseudoColourIsShown() throws Exception {
        ImageDisplayPanelStd panel = showImage();
        SwingUtilities.invokeAndWait(() -> {
            assertEquals(1, panel.getRenderedImage().getSampleModel().getNumBands());
            DicomImage img = panel.getImage();
            new ImageOperations(new Vector(List.of(img))).applyPseudoColor(ImageOperations.createLut("Rainbow", img), "Rainbow");
            assertEquals(3, panel.getRenderedImage().getSampleModel().getNumBands());
        });
    }

    @Test
    public void visibleAreaTakesEachAxisItsOwnSpacing() throws Exception {
        // rows 0.5 mm apart, columns 1 mm apart: the whole 4 x 4 image is 4 mm wide and 2 mm high
        ImageDisplayPanelStd panel = showImage(DicomFixture.image("MONOCHROME2", 4, 4, 1, 8, false).put("0028,0030", "DS", "0.5\\1"));
        // The expected text is those 4 mm and 2 mm in centimetres. One spacing used for both axes
        // would give two equal figures instead.
        SwingUtilities.invokeAndWait(() -> assertEquals("0.4 x 0.2 cm", panel.resolveText(new TextLine(2001, ""))));
    }

    @Test
    public void resetFitsTheImageAgain() throws Exception {
        ImageDisplayPanelStd panel = showImage();
        float[] fit = new float[1];
        // each step on the event thread, after what the one before left queued there
        SwingUtilities.invokeAndWait(() -> {
            fit[0] = panel.getZoom();
            // Fit zoom of a 4-pixel image in a 200-pixel view is 200 / 4 = 50, allowed to be off
            // by 1.
            assertEquals(50, fit[0], 1);
            panel.zoomStep(false);
            panel.zoomStep(false);
        });
        SwingUtilities.invokeAndWait(() -> {
            assertNotEquals(fit[0], panel.getZoom(), 0.01f);
            panel.resetDisplay();
        });
        SwingUtilities.invokeAndWait(() -> assertEquals(fit[0], panel.getZoom(), 0.01f));
    }
}
