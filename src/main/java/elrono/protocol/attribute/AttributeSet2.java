/*
 * Keeps the elements sorted by tag text and replaces duplicates, so writeTo emits them in tag
 * order. Sending is addAttribute for each element, then updateGroupLengths, then writeTo; the
 * group length must be refreshed after the last change, since it is computed from the current
 * value bytes. Receiving is any number of feedBytes calls followed by one feedAndLoad. feedAndLoad
 * joins the buffered bytes, clears the buffer and parses tag, 32-bit length and value in a loop,
 * picking each element's class from its tag. Parsed elements merge into the existing set rather
 * than an empty one.
 */
package elrono.protocol.attribute;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.util.Vector;

/**
 * The command set of a DIMSE message: its elements in tag order, written and read in implicit VR
 * little endian. Received fragments are collected with feedBytes; feedAndLoad adds the last one
 * and decodes the whole set.
 */
public class AttributeSet2
{
    /**
     * Raw Vector of DicomAttribute, sorted ascending by the "gggg,eeee" tag string.
     */
    private Vector attributes = new Vector();
    /**
     * Bytes fed since the last feedAndLoad; null while nothing is pending.
     */
    private ByteArrayOutputStream received = null;

    /**
     * Inserts the element in tag order; an element with the same tag is replaced.
     */
    public void addAttribute(DicomAttribute attr)
    {
        String tag = attr.getTag();
        for (int i = 0; i < attributes.size(); i++)
        {
            // Tags from getTag are always four uppercase hex digits, a comma and four more, so
            // string order equals numeric tag order.
            int cmp = tag.compareTo(((DicomAttribute) attributes.elementAt(i)).getTag());
            if (cmp == 0)
            {
                attributes.setElementAt(attr, i);
                return;
            }
            if (cmp < 0)
            {
                attributes.insertElementAt(attr, i);
                return;
            }
        }
        attributes.addElement(attr);
    }

    /**
     * Returns null when no element has the tag ("gggg,eeee").
     */
    public DicomAttribute getAttribute(String tag)
    {
        for (int i = 0; i < attributes.size(); i++)
        {
            DicomAttribute attr = (DicomAttribute) attributes.elementAt(i);
            // Case is ignored, so a lowercase hex tag finds the element stored in uppercase.
            if (attr.getTag().equalsIgnoreCase(tag))
                return attr;
        }
        return null;
    }

    /**
     * Sets the command group length (0000,0000) to the bytes of the other group 0000 elements,
     * adding the element when it is missing.
     */
    public void updateGroupLengths()
    {
        long total = 0;
        for (int i = 0; i < attributes.size(); i++)
        {
            DicomAttribute attr = (DicomAttribute) attributes.elementAt(i);
            // Counts only the other group-0 elements, each with its 8-byte header; an existing
            // (0000,0000) is skipped and then replaced. Example: elements of 8+18 and 8+2 bytes
            // give a group length of 36.
            if ((attr.getGroup() == 0) && (attr.getElement() != 0))
                total += attr.getTotalLength();
        }
        UnsignedLongAttribute length = new UnsignedLongAttribute();
        length.setTag("0000,0000");
        length.setValues(new long[] { total });
        addAttribute(length);
    }

    /**
     * Returns the bytes written, or -1 on failure.
     */
    public int writeTo(OutputStream out)
    {
        int written = 0;
        try
        {
            for (int i = 0; i < attributes.size(); i++)
                written += ((DicomAttribute) attributes.elementAt(i)).writeTo(out);
        }
        catch (Exception e)
        {
            // Bytes written before the failure stay in the stream, and the -1 does not say how
            // many there were.
            return -1;
        }
        return written;
    }

    /**
     * Appends the bytes of buffer from offset on; returns their count, or -1 for no buffer.
     */
    public int feedBytes(byte[] buffer, int offset)
    {
        if (buffer == null)
            return -1;
        if (received == null)
            received = new ByteArrayOutputStream();
        // The whole rest of the array is taken, since there is no length parameter, so buffer must
        // end exactly where the bytes to add end.
        received.write(buffer, offset, buffer.length - offset);
        return buffer.length - offset;
    }

    /**
     * Appends the last bytes and decodes the collected command set. Returns the bytes fed, or -1
     * when the bytes do not make whole elements.
     */
    public int feedAndLoad(byte[] buffer, int offset)
    {
        int fed = feedBytes(buffer, offset);
        if (fed == -1)
            return -1;
        byte[] bytes = received.toByteArray();
        // The buffer is cleared before parsing, so a failed parse drops the collected bytes and
        // the next feed starts fresh.
        received = null;
        int pos = 0;
        while (pos < bytes.length)
        {
            // Fewer than 8 bytes cannot hold a header; elements parsed before this point have
            // already been added to the set.
            if (bytes.length - pos < 8)
                return -1;
            // Little endian: header bytes 00 00 00 01 give group 0x0000 and element 0x0100.
            int group = (bytes[pos] & 0xFF) | ((bytes[pos + 1] & 0xFF) << 8);
            int element = (bytes[pos + 2] & 0xFF) | ((bytes[pos + 3] & 0xFF) << 8);
            long len = (bytes[pos + 4] & 0xFFL) | ((bytes[pos + 5] & 0xFFL) << 8)
                    | ((bytes[pos + 6] & 0xFFL) << 16) | ((bytes[pos + 7] & 0xFFL) << 24);
            pos += 8;
            // A length that runs past the end of the bytes means truncated input.
            if (len > bytes.length - pos)
                return -1;
            DicomAttribute attr = createAttribute(group, element);
            // The tag is set from the parsed numbers before adding, so the element sorts into its
            // place.
            attr.setTag(String.format("%04X,%04X", group, element));
            attr.parseValue(bytes, pos, (int) len);
            addAttribute(attr);
            pos += (int) len;
        }
        return fed;
    }

    /**
     * The command elements' value representations (implicit VR).
     */
    private static DicomAttribute createAttribute(int group, int element)
    {
        // Elements outside group 0 are read as text. In group 0, the element number picks unsigned
        // long, unsigned short, tag list or AE title, and text for all others.
        if (group != 0)
            return new StringAttribute();
        switch (element)
        {
            case 0x0000:
                return new UnsignedLongAttribute();
            case 0x0100: case 0x0110: case 0x0120: case 0x0700: case 0x0800:
            case 0x0900: case 0x0903: case 0x1002: case 0x1008:
            case 0x1020: case 0x1021: case 0x1022: case 0x1023: case 0x1031:
                return new UnsignedShortAttribute();
            case 0x0901: case 0x1005:
                return new TagListAttribute();
            case 0x0600: case 0x1030:
                return new AeTitleAttribute();
            default:
                return new StringAttribute();
        }
    }
}
