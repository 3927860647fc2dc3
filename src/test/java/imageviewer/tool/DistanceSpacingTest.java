/*
 * Measures a MeasDistance line on a 2x2 CT image. A subclass of the image fixes the image type and
 * the list of transform operations it reports. For 100 shown pixels along one axis, the length
 * should follow the pixel spacing of the image axis that is shown there. That axis changes after a
 * quarter turn and goes back after a full turn.
 */
package imageviewer.tool;

import static org.junit.Assert.assertEquals;

import imageviewer.graphics.AnnotationFactory;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

import elrono.cadmarker.ViewEvent;
import elrono.dataset.DataSet;
import elrono.model.DicomImage;

/**
 * The MeasDistance line on an image whose rows are 0.5 mm and whose columns are 0.25 mm apart
 * (Pixel Spacing 0.5\0.25) measures with the spacing of the axes as shown, also after the image
 * was turned by a quarter.
 */
public class DistanceSpacingTest {

    static DicomImage image(final String... ops) throws Exception {
        // Reads the test file from disk and closes the input once the data set is read.
        DataSet ds = new DataSet("src/test/resources/elrono/report/ct-2x2.dcm", false);
        ds.openStream();
        ds.readFile(true, 3);
        ds.closeInput();
        // stands for the loaded image as shown, after ImageTransformer turned it
        return new DicomImage(ds) {
            // Type 1 and the given transform operations are the only values overridden; everything
            // else comes from the file's data set.
            public int getImageType() { return 1; }
            public Vector getTransformOps() { return new Vector(Arrays.asList(ops)); }
        };
    }

    public static double length(DicomImage image, int x, int y) {
        // The annotation runs from the origin to (x, y) in shown pixels, and getLengthInMm turns
        // that into millimetres with the spacing.
        ViewEvent line = (ViewEvent) AnnotationFactory.create(null, image, "MeasDistance");
        line.addPoint(0, 0);
        line.addPoint(x, y);
        return line.getLengthInMm();
    }

    @Test
    public void lengthFollowsTheSpacingOfTheShownAxes() throws Exception {
        // With columns 0.25 mm apart, 100 pixels across gives 25 mm; 100 pixels down, with rows
        // 0.5 mm apart, gives 50 mm.
        assertEquals(25.0, length(image(), 100, 0), 1e-9);
        assertEquals(50.0, length(image(), 0, 100), 1e-9);
        // turned by 90 degrees the shown rows are the image's columns
        assertEquals(50.0, length(image("R_90"), 100, 0), 1e-9);
        assertEquals(25.0, length(image("R_90"), 0, 100), 1e-9);
        // A quarter turn followed by a three-quarter turn is a full turn, so the axes are back as
        // stored and 100 pixels across is again 25 mm.
        assertEquals(25.0, length(image("R_90", "R_270"), 100, 0), 1e-9);
    }
}
