/*
 * Base of the command elements: holds the tag as group and element numbers and writes the 8-byte
 * implicit VR header before the value bytes a subclass supplies. getValueBytes is called anew each
 * time a length or a write is needed, so getTotalLength and writeTo see the value as it is at that
 * moment. Subclasses turn their values into bytes through getValueBytes and back through
 * parseValue.
 */
package elrono.protocol.attribute;

import java.io.IOException;
import java.io.OutputStream;

/**
 * One element of a DIMSE command set. Command sets are always encoded in implicit VR little
 * endian, so an element on the wire is its tag, a 32-bit length and the value bytes.
 */
public abstract class DicomAttribute
{
    private int group = 0;
    private int element = 0;

    public String getTag()
    {
        return String.format("%04X,%04X", group, element);
    }

    /**
     * Tag in the "gggg,eeee" form, hexadecimal.
     */
    public void setTag(String tag)
    {
        // Expects the group at positions 0-3 and the element at 5-8; the separator character is
        // not checked. Example: "0000,0100" gives group 0 and element 256.
        group = Integer.parseInt(tag.substring(0, 4), 16);
        element = Integer.parseInt(tag.substring(5, 9), 16);
    }

    public int getGroup()
    {
        return group;
    }

    public int getElement()
    {
        return element;
    }

    /**
     * The value as it goes on the wire, padded to an even length.
     */
    protected abstract byte[] getValueBytes();

    /**
     * Takes the value from len bytes of buf at off.
     */
    protected abstract void parseValue(byte[] buf, int off, int len);

    /**
     * Bytes the element takes on the wire: 8 header bytes plus the value.
     */
    public int getTotalLength()
    {
        return 8 + getValueBytes().length;
    }

    public int writeTo(OutputStream out) throws IOException
    {
        byte[] value = getValueBytes();
        byte[] header = new byte[8];
        // Group, element and 32-bit length are written low byte first; each cast to byte keeps the
        // low 8 bits of the shifted value.
        header[0] = (byte) group;
        header[1] = (byte) (group >> 8);
        header[2] = (byte) element;
        header[3] = (byte) (element >> 8);
        header[4] = (byte) value.length;
        header[5] = (byte) (value.length >> 8);
        header[6] = (byte) (value.length >> 16);
        header[7] = (byte) (value.length >> 24);
        out.write(header);
        out.write(value);
        return 8 + value.length;
    }

    public String toString()
    {
        return getTag();
    }
}
