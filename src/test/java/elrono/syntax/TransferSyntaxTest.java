/*
 * Tests the static TransferSyntax mapping between DICOM transfer syntax UIDs and integer modes,
 * and the per-mode properties, most of which accept either a UID or a mode.
 */
package elrono.syntax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class TransferSyntaxTest {

    /** UID and mode map both ways; padding is ignored and unknown UIDs give 65535. */
    @Test
    public void uidAndModeMapBothWays() {
        // The list covers implicit and explicit VR little endian, explicit big endian, deflated,
        // RLE and several compressed syntaxes; each must survive toMode followed by toUid
        // unchanged.
        String[] uids = { "1.2.840.10008.1.2", "1.2.840.10008.1.2.1", "1.2.840.10008.1.2.2",
            "1.2.840.10008.1.2.1.99", "1.2.840.10008.1.2.5", "1.2.840.10008.1.2.4.50",
            "1.2.840.10008.1.2.4.70", "1.2.840.10008.1.2.4.90", "1.2.840.10008.1.2.4.100" };
        for (String uid : uids)
            assertEquals(uid, TransferSyntax.toUid(TransferSyntax.toMode(uid)));
        assertEquals(0, TransferSyntax.toMode("1.2.840.10008.1.2"));
        // A trailing NUL, as in padded DICOM values, and surrounding spaces are both stripped
        // before the lookup.
        assertEquals(1, TransferSyntax.toMode("1.2.840.10008.1.2.1\0"));
        assertEquals(2, TransferSyntax.toMode(" 1.2.840.10008.1.2.2 "));
        // Both an unknown UID and null give 65535, and toUid maps 65535 back to null rather than
        // throwing.
        assertEquals(65535, TransferSyntax.toMode("1.2.3"));
        assertEquals(65535, TransferSyntax.toMode(null));
        assertNull(TransferSyntax.toUid(65535));
    }

    /** Byte order, VR encoding and compression follow the syntax. */
    @Test
    public void propertiesOfModes() {
        // Mode 2, the explicit VR big endian UID mapped above, is the big endian case; mode 0,
        // implicit VR, is not explicit VR.
        assertFalse(TransferSyntax.isLittleEndian(2));
        assertTrue(TransferSyntax.isLittleEndian(0));
        assertFalse(TransferSyntax.isExplicitVr(0));
        assertTrue(TransferSyntax.isExplicitVr("1.2.840.10008.1.2.2"));
        // The deflated syntax reports compression type 0; a UID outside the round-trip list
        // (ending .4.102) still gets a type.
        assertEquals(0, TransferSyntax.getCompressionType("1.2.840.10008.1.2.1.99"));
        assertEquals(2, TransferSyntax.getCompressionType("1.2.840.10008.1.2.5"));
        assertEquals(3, TransferSyntax.getCompressionType("1.2.840.10008.1.2.4.102"));
        assertTrue(TransferSyntax.isJpegBaseline("1.2.840.10008.1.2.4.50"));
        assertTrue(TransferSyntax.isJpegLossless(70));
        assertFalse(TransferSyntax.isLossy(70));
        assertTrue(TransferSyntax.isLossy(91));
        assertTrue(TransferSyntax.isEncapsulated(80));
        assertFalse(TransferSyntax.isEncapsulated(1));
        // The unknown mode 65535 counts as having an undefined layout.
        assertTrue(TransferSyntax.hasUndefinedLayout(65535));
    }
}
