/*
 * Drives a calibration measurement through AnnotationFactory on an anonymous ImagePanel and
 * answers the BurnOptions dialog from a second thread. It then checks the new spacing through
 * DistanceSpacingTest.length. The user thread starts before the mouse events, so it is already
 * watching when the release opens the dialog, and join makes the assertions wait for it.
 */
package imageviewer;

import static imageviewer.tool.DistanceSpacingTest.length;
import static org.junit.Assert.assertEquals;

import java.awt.GraphicsEnvironment;
import java.awt.Window;

import org.junit.Assume;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.cadmarker.Annotation2;
import elrono.image.DicomFixture;
import elrono.model.DicomImage;
import elrono.model.Study;
import imageviewer.display.ImagePanel;
import imageviewer.display.ScreenDisplayPanel;
import imageviewer.graphics.AnnotationFactory;

/**
 * A "MeasCalibrate" line finished on an image panel opens the calibration dialog; the real length
 * entered there sets the pixel spacing that later distances on the image are measured with.
 */
public class BurnOptionsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void calibrationLineSetsTheSpacingOfLaterDistances() throws Exception {
        // The dialog needs a real display, so the test is skipped rather than failed when
        // headless.
        Assume.assumeFalse(GraphicsEnvironment.isHeadless());
        // rows 0.5 mm and columns 0.25 mm apart
        DicomImage image = DicomFixture.image("MONOCHROME2", 100, 100, 1, 8, false).put("0028,0030", "DS", "0.5\\0.25")
                .putRaw("7FE0,0010", "OB", new byte[100 * 100]).load(tmp.getRoot());
        // getStudyPanel and getSeries are overridden so the annotation can be attached without a
        // study; getSeries returns null.
        ImagePanel panel = new ImagePanel(null, 0) {
            final ScreenDisplayPanel screen = new ScreenDisplayPanel(null, null);

            public ScreenDisplayPanel getStudyPanel() {
                return screen;
            }

            public Study getSeries() {
                return null;
            }
        };
        Thread user = new Thread(new Runnable() {
            public void run() {
                // the user enters 10 mm in the calibration dialog and confirms it
                ShownWindows.actWhenShown(BurnOptions.class, Window::isShowing, dialog -> {
                    // The field is set and OK clicked on the event thread, through the invokeLater
                    // in actWhenShown.
                    dialog.lengthField.setText("10");
                    dialog.okButton.doClick();
                });
            }
        });
        user.start();
        // a vertical line of 40 px, drawn by press, drag and release as ShapeTool hands them on
        Annotation2 line = AnnotationFactory.create(null, image, "MeasCalibrate");
        line.attachTo(panel);
        // Press at (10,10), then drag and release at (10,50): a span of 40 px down the rows.
        line.handleMouse(10, 10, 0, 0, 0, 1, 1.0, panel);
        line.handleDrag(10, 50, 0, 0, 0, 1.0, panel);
        line.handleRelease(10, 50, 0, 0, 0, 1.0, panel);
        user.join();

        // With the file's spacings of 0.5 and 0.25 mm, a 40 px span would measure 20 mm one way
        // and 10 mm the other; equal 10 mm results show both spacings were replaced by 10 mm per
        // 40 px.
        assertEquals(10.0, length(image, 0, 40), 1e-9);
        assertEquals(10.0, length(image, 40, 0), 1e-9);
    }
}
