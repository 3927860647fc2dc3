/*
 * Checks that a 12-bit short lookup table ignores any bit above the stored ones.
 */
package elrono.model.lut;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class LookupTableTest {

    /** Signed 12-bit words keep only their stored bits; a bit above them (overlay data) is dropped. */
    @Test
    public void signedShortTableUsesOnlyTheStoredBits() {
        LookupTable lut = LookupTable.createShortLut(1, 12, 1.0, 0.0, 1.0, 0.0);
        // The two inputs differ only in bit 12 (0x1000), so both must map to 0x0123.
        short[] pixels = { 0x1123, 0x0123 };
        lut.apply(pixels, null);
        assertArrayEquals(new short[] { 0x0123, 0x0123 }, pixels);
    }
}
