/*
 * Holds 16-bit unsigned values in ints and writes each as 2 little-endian bytes, keeping only the
 * low 16 bits; parsing reads len/2 values and ignores an odd last byte.
 */
package elrono.protocol.attribute;

/**
 * Command element with VR US: 16-bit unsigned values, 2 bytes each.
 */
public class UnsignedShortAttribute extends DicomAttribute
{
    private int[] values = new int[0];

    public int[] getValues()
    {
        return values;
    }

    public void setValues(int[] values)
    {
        this.values = (values != null) ? values : new int[0];
    }

    protected byte[] getValueBytes()
    {
        byte[] bytes = new byte[values.length * 2];
        for (int i = 0; i < values.length; i++)
        {
            bytes[2 * i] = (byte) values[i];
            bytes[2 * i + 1] = (byte) (values[i] >> 8);
        }
        return bytes;
    }

    protected void parseValue(byte[] buf, int off, int len)
    {
        values = new int[len / 2];
        for (int i = 0; i < values.length; i++)
            values[i] = (buf[off + 2 * i] & 0xFF) | ((buf[off + 2 * i + 1] & 0xFF) << 8);
    }
}
