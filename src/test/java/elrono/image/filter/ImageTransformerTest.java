/*
 * Loads a 3 by 2 image, applies rotations and flips through ImageTransformer, and reads the
 * display image back as its size followed by its samples row by row. The transformer records its
 * turns on the image, where successive ones merge into a single operation. removeTransposes, or
 * turns adding up to a full turn, restores the plain pixels.
 */
package elrono.image.filter;

import static org.junit.Assert.assertEquals;

import java.awt.image.Raster;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * Rotation and flips of the displayed image, their merging and their removal.
 */
public class ImageTransformerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The displayed pixels, row by row, with the size first. */
    private static String shown(DicomImage img) {
        Raster r = img.getDisplayImage().getData();
        int[] px = r.getSamples(r.getMinX(), r.getMinY(), r.getWidth(), r.getHeight(), 0, (int[]) null);
        return r.getWidth() + "x" + r.getHeight() + Arrays.toString(px);
    }

    @Test
    public void rotatesAndFlips() throws Exception {
        // 3 wide, 2 high: 10 20 30 / 40 50 60
        DicomImage img = DicomFixture.image("MONOCHROME2", 2, 3, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 10, 20, 30, 40, 50, 60 }).load(tmp.getRoot());
        String plain = shown(img);
        assertEquals("3x2[10, 20, 30, 40, 50, 60]", plain);

        ImageTransformer t = new ImageTransformer(img);
        t.rotate90();
        // A quarter turn clockwise: column 0 read upward, 40 then 10, becomes the first row.
        assertEquals("2x3[40, 10, 50, 20, 60, 30]", shown(img));
        t.rotate90();
        assertEquals("3x2[60, 50, 40, 30, 20, 10]", shown(img));
        // Two quarter turns are kept as one R_180 entry.
        assertEquals(Arrays.asList("R_180"), img.getTransformOps());
        t.rotate270();
        // 180 plus 540 degrees is a full turn.
        t.rotate270();
        assertEquals(plain, shown(img));

        t.flipHorizontal();
        assertEquals("3x2[30, 20, 10, 60, 50, 40]", shown(img));
        t.flipVertical();
        // A horizontal flip followed by a vertical flip equals the 180 degree turn.
        assertEquals("3x2[60, 50, 40, 30, 20, 10]", shown(img));
        t.removeTransposes();
        assertEquals(plain, shown(img));
    }

    @Test
    public void turnsTheGivenLabelToTheLeft() throws Exception {
        // patient orientation L\F: S on top, L right, I bottom, R left
        DicomImage img = DicomFixture.image("MONOCHROME2", 2, 3, 1, 8, false).put("0020,0020", "CS", "L\\F").putRaw("7FE0,0010", "OB", new byte[] { 10, 20, 30, 40, 50, 60 }).load(tmp.getRoot());
        ImageTransformer.resetOrientation(img, null, "S");
        // With S on top, bringing it to the left turns the image counterclockwise, so the right
        // column 30, 60 becomes the top row.
        assertEquals("2x3[30, 60, 20, 50, 10, 40]", shown(img));
    }
}
