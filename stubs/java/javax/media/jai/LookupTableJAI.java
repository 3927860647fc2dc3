/*
 * Stand-in for JAI's javax.media.jai.LookupTableJAI (JAI is not served): a table per band that
 * the "lookup" operation maps sample values through; entry i holds the output for input
 * value offset + i.
 */
package javax.media.jai;

import java.awt.image.DataBuffer;
import java.io.Serializable;

public class LookupTableJAI implements Serializable
{
    private final int dataType;
    private final Object[] bands; // byte[], short[] or int[] per band
    private final int[] offsets;

    public LookupTableJAI(byte[] data)
    {
        this(new byte[][] { data }, 0);
    }

    public LookupTableJAI(byte[] data, int offset)
    {
        this(new byte[][] { data }, offset);
    }

    public LookupTableJAI(byte[][] data)
    {
        this(data, 0);
    }

    public LookupTableJAI(byte[][] data, int offset)
    {
        this(DataBuffer.TYPE_BYTE, data, offset);
    }

    public LookupTableJAI(short[] data, boolean isUShort)
    {
        this(new short[][] { data }, 0, isUShort);
    }

    public LookupTableJAI(short[] data, int offset, boolean isUShort)
    {
        this(new short[][] { data }, offset, isUShort);
    }

    public LookupTableJAI(short[][] data, int offset, boolean isUShort)
    {
        this(isUShort ? DataBuffer.TYPE_USHORT : DataBuffer.TYPE_SHORT, data, offset);
    }

    public LookupTableJAI(int[] data)
    {
        this(new int[][] { data }, 0);
    }

    public LookupTableJAI(int[] data, int offset)
    {
        this(new int[][] { data }, offset);
    }

    public LookupTableJAI(int[][] data, int offset)
    {
        this(DataBuffer.TYPE_INT, data, offset);
    }

    private LookupTableJAI(int dataType, Object[] data, int offset)
    {
        if (data == null || data.length == 0)
            throw new IllegalArgumentException("Empty lookup table");
        this.dataType = dataType;
        this.bands = data.clone();
        this.offsets = new int[data.length];
        java.util.Arrays.fill(this.offsets, offset);
    }

    public int getDataType()
    {
        return dataType;
    }

    public int getNumBands()
    {
        return bands.length;
    }

    public int getNumEntries()
    {
        return java.lang.reflect.Array.getLength(bands[0]);
    }

    public int getOffset()
    {
        return offsets[0];
    }

    public int getOffset(int band)
    {
        return offsets[band];
    }

    public byte[][] getByteData()
    {
        return dataType == DataBuffer.TYPE_BYTE ? (byte[][]) copyOf(bands, byte[].class) : null;
    }

    public byte[] getByteData(int band)
    {
        return dataType == DataBuffer.TYPE_BYTE ? (byte[]) bands[band] : null;
    }

    public short[][] getShortData()
    {
        return (dataType == DataBuffer.TYPE_SHORT || dataType == DataBuffer.TYPE_USHORT) ? (short[][]) copyOf(bands, short[].class) : null;
    }

    public short[] getShortData(int band)
    {
        return (dataType == DataBuffer.TYPE_SHORT || dataType == DataBuffer.TYPE_USHORT) ? (short[]) bands[band] : null;
    }

    public int[][] getIntData()
    {
        return dataType == DataBuffer.TYPE_INT ? (int[][]) copyOf(bands, int[].class) : null;
    }

    public int[] getIntData(int band)
    {
        return dataType == DataBuffer.TYPE_INT ? (int[]) bands[band] : null;
    }

    private static Object[] copyOf(Object[] src, Class<?> componentType)
    {
        Object[] out = (Object[]) java.lang.reflect.Array.newInstance(componentType, src.length);
        System.arraycopy(src, 0, out, 0, src.length);
        return out;
    }

    /**
     * Maps one value of one band; values below or above the table take its first or last entry.
     */
    public int lookup(int band, int value)
    {
        // Band numbers past the table fall back to its last band, and values outside the table are
        // clamped to its end entries. JAI's LookupTableJAI reads the table at value minus offset
        // for the given band without clamping, so there an out-of-range band or value fails with
        // an array index error.
        Object table = bands[Math.min(band, bands.length - 1)];
        int i = value - offsets[Math.min(band, bands.length - 1)];
        int n = java.lang.reflect.Array.getLength(table);
        if (i < 0)
            i = 0;
        else if (i >= n)
            i = n - 1;
        switch (dataType)
        {
            case DataBuffer.TYPE_BYTE:
                return ((byte[]) table)[i] & 0xFF;
            case DataBuffer.TYPE_USHORT:
                return ((short[]) table)[i] & 0xFFFF;
            case DataBuffer.TYPE_SHORT:
                return ((short[]) table)[i];
            default:
                return ((int[]) table)[i];
        }
    }
}
