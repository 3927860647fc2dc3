/*
 * Holds 32-bit unsigned values in longs, so values of 2^31 and above stay positive, and writes
 * each as 4 little-endian bytes.
 */
package elrono.protocol.attribute;

/**
 * Command element with VR UL: 32-bit unsigned values, 4 bytes each.
 */
public class UnsignedLongAttribute extends DicomAttribute
{
    private long[] values = new long[0];

    public long[] getValues()
    {
        return values;
    }

    public void setValues(long[] values)
    {
        this.values = (values != null) ? values : new long[0];
    }

    protected byte[] getValueBytes()
    {
        byte[] bytes = new byte[values.length * 4];
        for (int i = 0; i < values.length; i++)
            for (int b = 0; b < 4; b++)
                bytes[4 * i + b] = (byte) (values[i] >> (8 * b));
        return bytes;
    }

    protected void parseValue(byte[] buf, int off, int len)
    {
        values = new long[len / 4];
        for (int i = 0; i < values.length; i++)
            for (int b = 0; b < 4; b++)
                values[i] |= ((long) (buf[off + 4 * i + b] & 0xFF)) << (8 * b);
    }
}
