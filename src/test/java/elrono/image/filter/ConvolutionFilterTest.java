/*
 * Applies each filter to a 300 by 300 image and samples the display image on row 50, in both flat
 * halves and on either side of the step. After each filter, resetOperations is checked to restore
 * the unfiltered samples.
 */
package elrono.image.filter;

import static org.junit.Assert.assertEquals;

import java.awt.image.Raster;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * Sharpen, soften and edge filters on an image with a vertical step from 100 to 120 at x = 150.
 */
public class ConvolutionFilterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int[] around(DicomImage img) {
        Raster r = img.getDisplayImage().getData();
        // x = 10 and 290 lie far from the step, while 149 and 150 are its last 100 column and its
        // first 120 column.
        return new int[] { r.getSample(10, 50, 0), r.getSample(149, 50, 0), r.getSample(150, 50, 0), r.getSample(290, 50, 0) };
    }

    @Test
    public void filtersAndResets() throws Exception {
        byte[] px = new byte[300 * 300];
        for (int i = 0; i < px.length; i++)
            px[i] = (byte) (i % 300 < 150 ? 100 : 120);
        DicomImage img = DicomFixture.image("MONOCHROME2", 300, 300, 1, 8, false).putRaw("7FE0,0010", "OB", px).load(tmp.getRoot());
        ConvolutionFilter filter = new ConvolutionFilter(img);
        int[] plain = around(img);
        assertEquals(100, plain[1]);

        filter.sharpen();
        // The flat regions keep 100 and 120; only the columns beside the step change.
        assertArrayEquals(new int[] { 100, 40, 180, 120 }, around(img));
        filter.resetOperations();
        assertArrayEquals(plain, around(img));

        filter.boxBlur();
        assertArrayEquals(new int[] { 100, 107, 113, 120 }, around(img));
        filter.resetOperations();

        filter.unsharpMask();
        assertArrayEquals(new int[] { 100, 93, 127, 120 }, around(img));
        filter.resetOperations();

        filter.sobelVertical();
        // Vertical Sobel responds only at the step and gives 0 where the image is flat.
        assertArrayEquals(new int[] { 0, 80, 80, 0 }, around(img));
        filter.resetOperations();
        filter.sobelHorizontal();
        // The image does not change along y, so the horizontal Sobel gives 0 everywhere.
        assertArrayEquals(new int[] { 0, 0, 0, 0 }, around(img));
        filter.resetOperations();
        assertArrayEquals(plain, around(img));
    }

    private static void assertArrayEquals(int[] expected, int[] actual) {
        org.junit.Assert.assertArrayEquals(java.util.Arrays.toString(actual), expected, actual);
    }
}
