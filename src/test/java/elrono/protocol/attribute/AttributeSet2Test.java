/*
 * Builds a command set of two elements, lets it add its group length, writes it, and reads the
 * bytes back split over two buffers that are fed in turn.
 */
package elrono.protocol.attribute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayOutputStream;

import org.junit.Test;

public class AttributeSet2Test {

    /**
     * A command set gets its group length, is written in implicit VR little endian and read back
     * from two fragments with each element's type and value.
     */
    @Test
    public void commandSetRoundTrip() {
        StringAttribute sop = new StringAttribute();
        sop.setValue("1.2.840.10008.1.1");
        sop.setTag("0000,0002");
        UnsignedShortAttribute field = new UnsignedShortAttribute();
        field.setValues(new int[] {0x0030});
        field.setTag("0000,0100");
        AttributeSet2 set = new AttributeSet2();
        set.addAttribute(field);
        set.addAttribute(sop);
        set.updateGroupLengths();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // 12 bytes for the group length element (8-byte header, 4-byte value), 26 for the UID (8 +
        // 18) and 10 for the ushort (8 + 2); 0000,0002 is written before 0000,0100 although it was
        // added after it.
        assertEquals(12 + 26 + 10, set.writeTo(out));
        byte[] bytes = out.toByteArray();
        // group length first, then 0000,0002 with its UID padded to 18 bytes
        assertEquals(36, ((UnsignedLongAttribute) set.getAttribute("0000,0000")).getValues()[0]);
        // The second element starts at byte 12, so byte 14 is the low byte of its element number
        // and byte 16 is the low byte of its length.
        assertEquals(0x02, bytes[14]);
        assertEquals(18, bytes[16]);

        byte[] head = new byte[21];
        byte[] tail = new byte[bytes.length - 19];
        System.arraycopy(bytes, 0, head, 1, 20);
        // Both buffers start at offset 1; the split at byte 20 falls where the UID value begins,
        // so the reader has to resume in the middle of an element.
        System.arraycopy(bytes, 20, tail, 1, bytes.length - 20);
        AttributeSet2 read = new AttributeSet2();
        read.feedBytes(head, 1);
        // feedAndLoad returns the number of bytes taken from the second buffer, here 28.
        assertEquals(bytes.length - 20, read.feedAndLoad(tail, 1));
        assertEquals("1.2.840.10008.1.1", ((StringAttribute) read.getAttribute("0000,0002")).getValue());
        assertEquals(0x0030, ((UnsignedShortAttribute) read.getAttribute("0000,0100")).getValues()[0]);
        assertEquals(36, ((UnsignedLongAttribute) read.getAttribute("0000,0000")).getValues()[0]);
        assertNull(read.getAttribute("0000,0800"));
        assertEquals(-1, new AttributeSet2().feedAndLoad(new byte[] {0, 0, 0, 0}, 0));
    }
}
