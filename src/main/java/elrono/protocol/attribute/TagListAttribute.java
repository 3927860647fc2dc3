/*
 * Stores the listed tags as two parallel arrays, group numbers in tags and element numbers in
 * values. Each entry takes 4 bytes: the group, then the element, both little endian. The getters
 * return the arrays themselves, so a caller's changes alter what is written. There is no setter;
 * only parseValue fills the arrays.
 */
package elrono.protocol.attribute;

/**
 * Command element with VR AT: a list of tags, each a group and an element number.
 */
public class TagListAttribute extends DicomAttribute
{
    private int[] tags = new int[0];
    private int[] values = new int[0];

    public int getCount()
    {
        return tags.length;
    }

    /**
     * The group numbers of the listed tags.
     */
    public int[] getTags()
    {
        return tags;
    }

    /**
     * The element numbers of the listed tags.
     */
    public int[] getValues()
    {
        return values;
    }

    protected byte[] getValueBytes()
    {
        byte[] bytes = new byte[tags.length * 4];
        for (int i = 0; i < tags.length; i++)
        {
            bytes[4 * i] = (byte) tags[i];
            bytes[4 * i + 1] = (byte) (tags[i] >> 8);
            bytes[4 * i + 2] = (byte) values[i];
            bytes[4 * i + 3] = (byte) (values[i] >> 8);
        }
        return bytes;
    }

    protected void parseValue(byte[] buf, int off, int len)
    {
        // Trailing bytes short of a full 4-byte entry are ignored; example: len 10 gives 2
        // entries.
        tags = new int[len / 4];
        values = new int[len / 4];
        for (int i = 0; i < tags.length; i++)
        {
            tags[i] = (buf[off + 4 * i] & 0xFF) | ((buf[off + 4 * i + 1] & 0xFF) << 8);
            values[i] = (buf[off + 4 * i + 2] & 0xFF) | ((buf[off + 4 * i + 3] & 0xFF) << 8);
        }
    }
}
