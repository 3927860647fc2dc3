/*
 * Loads 2 by 2 8-bit slices, projects them through ThickSlabImage and reads band 0 of the slab's
 * raster row by row. One test checks each mode against per-pixel values worked out by hand. The
 * other checks that a slab's pixels stay as they were after another slab is built from the same
 * sources.
 */
package elrono.image.parallel;

import static org.junit.Assert.assertArrayEquals;

import java.awt.image.Raster;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import elrono.image.DicomFixture;
import elrono.model.DicomImage;

/**
 * Maximum, minimum and average projection of three slices.
 */
public class ThickSlabImageTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static int[] project(int mode, DicomImage... slices) {
        // A fresh slab per call, so mode and sources never carry over between projections.
        ThickSlabImage slab = new ThickSlabImage();
        slab.setMode(mode);
        for (DicomImage s : slices)
            slab.addSource(s);
        Raster r = slab.getData();
        return r.getSamples(0, 0, r.getWidth(), r.getHeight(), 0, (int[]) null);
    }

    @Test
    public void projectsMaxMinAndAverage() throws Exception {
        DicomImage a = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 10, 100, (byte) 200, 30 }).load(tmp.getRoot());
        DicomImage b = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 40, 50, 60, 30 }).load(tmp.getRoot());
        DicomImage c = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 70, 0, (byte) 250, 33 }).load(tmp.getRoot());
        // Per pixel over a, b and c: max(10, 40, 70) = 70 and max(200, 60, 250) = 250; bytes above
        // 127 are read as unsigned values.
        assertArrayEquals(new int[] { 70, 100, 250, 33 }, project(ThickSlabImage.MODE_MAX, a, b, c));
        assertArrayEquals(new int[] { 10, 0, 60, 30 }, project(ThickSlabImage.MODE_MIN, a, b, c));
        // The averages are (10 + 40 + 70) / 3 = 40, (200 + 60 + 250) / 3 = 170 and (30 + 30 + 33)
        // / 3 = 31.
        assertArrayEquals(new int[] { 40, 50, 170, 31 }, project(ThickSlabImage.MODE_AVG, a, b, c));
    }

    @Test
    public void keepsItsPixelsWhenTheNextProjectionIsMade() throws Exception {
        DicomImage a = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 10, 100, (byte) 200, 30 }).load(tmp.getRoot());
        DicomImage b = DicomFixture.image("MONOCHROME2", 2, 2, 1, 8, false).putRaw("7FE0,0010", "OB", new byte[] { 40, 50, 60, 30 }).load(tmp.getRoot());
        // No mode is set here, and the expected values are the per-pixel maximum of a and b.
        ThickSlabImage max = new ThickSlabImage();
        max.addSource(a);
        max.addSource(b);
        max.getData();
        // The second projection uses the same sources; max's data is read again afterwards and
        // must still hold the maximum.
        project(ThickSlabImage.MODE_MIN, a, b);
        Raster r = max.getData();
        assertArrayEquals(new int[] { 40, 100, 200, 30 }, r.getSamples(0, 0, 2, 2, 0, (int[]) null));
    }
}
