/*
 * Encodes single DICOM data elements to bytes in a given transfer syntax mode and compares
 * headers, lengths, padding and byte order with expected arrays. It also reads an unknown-VR
 * element of undefined length from raw explicit-VR bytes and checks the size it writes, and it
 * checks the date and time display formatters.
 */
package elrono.dicom;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;

import org.junit.Test;

import elrono.fileio.RecordingInputStream;

public class DataElementTest {
    /**
     * Besides returning the bytes, this asserts that getSize predicted exactly the count write
     * reports, so every case also tests size prediction.
     */
    static byte[] bytes(DataElement el, int mode) throws Exception {
        el.setTransferSyntaxMode(mode);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(el.getSize(), el.write(out));
        return out.toByteArray();
    }

    /** Values are padded to even length (UI with NUL, text with space); lengths are checked. */
    @Test
    public void encodesHeadersPaddingAndLimits() throws Exception {
        UidValue uid = new UidValue();
        uid.setTag("0008,0018");
        assertTrue(uid.isValid("1.2.3"));
        // In mode 1 the group 0008 and element 0018 are little-endian words, followed by the VR
        // letters and a 2-byte length of 6. The five characters are then padded with one NUL to an
        // even six.
        assertArrayEquals(new byte[] {8, 0, 0x18, 0, 'U', 'I', 6, 0, '1', '.', '2', '.', '3', 0},
            bytes(uid, 1));
        assertEquals("1.2.3", uid.getValue());

        UnsignedShortElement us = new UnsignedShortElement();
        us.setTag("0028,0010");
        us.setValues(new int[] {0x1234});
        // Mode 2 writes the same fields big endian, with the value 0x1234 high byte first. Mode 0
        // has no VR and a 4-byte length, all little endian.
        assertArrayEquals(new byte[] {0, 0x28, 0, 0x10, 'U', 'S', 0, 2, 0x12, 0x34}, bytes(us, 2));
        assertArrayEquals(new byte[] {0x28, 0, 0x10, 0, 2, 0, 0, 0, 0x34, 0x12}, bytes(us, 0));

        SequenceElement sq = new SequenceElement();
        sq.setTag("0040,A730");
        // undefined length with a sequence delimiter: header 12 + delimiter 8
        assertEquals(20, bytes(sq, 1).length);

        CodeStringElement cs = new CodeStringElement();
        assertTrue(cs.setText("ABC"));
        // "ABC" is padded with one space to length 4, and getText returns it without the pad.
        assertEquals(4, cs.getLength());
        assertEquals("ABC", cs.getText());
        // Seventeen characters exceed the CS limit of 16, so setText refuses the value and returns
        // false.
        assertFalse(cs.setText("SEVENTEEN_LETTERS"));
    }

    /**
     * A UN element of undefined length read in explicit VR (two items, each an OB of 2 bytes) is
     * written with implicit VR items and one delimiter; its size says as much. A cleared UN counts
     * its zero bytes.
     */
    @Test
    public void sizesUnknownElementsAsWritten() throws Exception {
        // One item is the item tag FFFE,E000 with length 14, followed by an explicit-VR OB element
        // (0009,1011) with reserved bytes, a 4-byte length of 2 and two data bytes: 8 + 12 + 2 =
        // 22 bytes.
        byte[] item = {(byte) 0xFE, (byte) 0xFF, 0, (byte) 0xE0, 14, 0, 0, 0,
            9, 0, 0x11, 0x10, 'O', 'B', 0, 0, 2, 0, 0, 0, 1, 2};
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        in.write(item);
        in.write(item);
        // This sequence delimitation item with zero length ends the undefined-length value.
        in.write(new byte[] {(byte) 0xFE, (byte) 0xFF, (byte) 0xDD, (byte) 0xE0, 0, 0, 0, 0});
        UNDataElement un = new UNDataElement();
        un.setTag("0009,1010");
        un.setTransferSyntax(1);
        un.setLength(0xFFFFFFFFL);
        // The stream holds 2 x 22 + 8 = 52 bytes. Written back with implicit-VR items, each item
        // loses its VR and reserved bytes and shrinks from 22 to 18.
        un.read(new RecordingInputStream(new ByteArrayInputStream(in.toByteArray())));
        // header 12, two items of 8 + 10 bytes, delimiter 8
        assertEquals(56, bytes(un, 1).length);

        UNDataElement cleared = new UNDataElement();
        cleared.setTag("0009,1012");
        cleared.setLength(4);
        cleared.clear();
        // The declared length 4 is kept and written as zero bytes, so 12 header bytes plus 4 make
        // 16.
        assertEquals(16, bytes(cleared, 1).length);
    }

    /** The display forms sort like the values and parse as DicomImage reads them. */
    @Test
    public void formatsDatesAndTimes() throws Exception {
        assertEquals("2024.01.31", DateFormatter.format("20240131"));
        // A time given without seconds is shown with ":00" added.
        assertEquals("10:15:00", TimeFormatter.format("1015"));
        // A value that is not a compact date is trimmed and returned as it is.
        assertEquals("bad", DateFormatter.format(" bad "));
        // The fractional seconds and the zone offset are dropped from the display form.
        String dt = DicomDates.formatDateTime("20240131101530.5+0100");
        assertEquals("2024.01.31, 10:15:30", dt);
        // parse throws if the display form does not match the pattern, which fails the test.
        new SimpleDateFormat("yyyy.MM.dd, HH:mm:ss").parse(dt);
    }
}
