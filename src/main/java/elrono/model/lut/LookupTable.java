/*
 * Maps raw stored pixel values through a precomputed table that holds (int)((v * slope +
 * intercept) * scale + offset + 0.5) for every possible input, so conversion costs one array read
 * per sample. Each instance is built by one of two factories: createByteLut fills a 256-entry byte
 * table and createShortLut a 65536-entry short table, after a mask step decides how the raw bits
 * are read as signed or unsigned values. The apply methods then rewrite an array in place, and the
 * one whose table was not built returns without changes. Results are narrowed to byte or short,
 * which keeps only their low bits.
 */
package elrono.model.lut;

import elrono.model.DicomImage;

/**
 * This is a compact Lookup table class. It applies slope and intercept
 * followed by scale and offset to pixel data through a table lookup.
 * This implementation supports 8 and 16 bit formatted data sources. It will
 * use the amount of bits stored and the signed property to calculate masks.
 * The byte array variant produces a loss in data precision; the short array
 * variant keeps 16 bits of precision.
 *
 */
public class LookupTable 
{
    /**
     * With these defaults, before narrowing, the transform leaves a value unchanged apart from
     * rounding.
     */
    protected double slope = 1.0;
    protected double intercept = 0.0;
    protected double offset = 0.0;
    protected double scale = 1.0;
    
    // mask, highBit and upperBits get derived from bitsStored and pixelRepresentation
    protected int pixelRepresentation = 0;
    protected int bitsStored = 8;        
    /**
     * mask selects the stored bits, highBit is the sign bit inside them, and upperBits are the
     * bits ORed in to sign-extend a negative value.
     */
    protected int mask = 0xFFFF;        
    protected int highBit = 0x80;        
    protected int upperBits = 0; 
    
    /**
     * Each instance fills only one of these tables, chosen by the factory that created it.
     */
    protected byte[] byteLut = null;
    protected short[] shortLut = null;
    protected int[] intLut = null;
    
    public static LookupTable createByteLut(int pixelRepresentation, int bitsStored,
            double slope, double intercept, double scale, double offset)
    {
        LookupTable rVal = new LookupTable();
        
        rVal.pixelRepresentation = pixelRepresentation;
        
        rVal.bitsStored = bitsStored;
        
        rVal.slope = slope;
        rVal.intercept = intercept;
        rVal.scale = scale;
        rVal.offset = offset;
        
        // For byte tables the mask depends only on pixelRepresentation; bitsStored is recorded and
        // compared by LutCache but does not change the table.
        rVal.setMaskFromSign();
        rVal.buildByteTable();
        
        return rVal;
    }
    
    public static LookupTable createShortLut(int pixelRepresentation, int bitsStored, 
            double slope, double intercept, double scale, double offset)
    {
        LookupTable rVal = new LookupTable();
        
        rVal.pixelRepresentation = pixelRepresentation;
        
        rVal.bitsStored = bitsStored;
        
        rVal.slope = slope;
        rVal.intercept = intercept;
        rVal.scale = scale;
        rVal.offset = offset;
        
        rVal.setMaskFromBitsStored();
        rVal.buildShortTable();
        
        return rVal;
    }
    
    public void apply(byte[] b, DicomImage dicomImage)
    {
        if (byteLut == null || b == null)
            return;
        
        int len = b.length;
        
        for (int i = 0;
             i < len;
             i++)
        {
            // The & 0xFF turns the signed Java byte into an index from 0 to 255, so a byte of -1
            // reads entry 255.
            b[i] = byteLut[(int)b[i] & 0xFF];

        }        
    }
    
    public void apply(short[] b, DicomImage dicomImage)
    {
        if (shortLut == null || b == null)
            return;
        
        int len = b.length;
        
        for (int i = 0;
             i < len;
             i++)
        {
            // The & 0xFFFF maps negative shorts to 32768..65535, which is the index each raw bit
            // pattern was built at.
            b[i] = shortLut[b[i] & 0xFFFF];
        }

        
    }
    
    private void buildByteTable()
    {
        byteLut = new byte[256];
        int maxVal = 0;
        int normal = 0;
        
        for (int i = 0;
             i < 256;
             i++)
        {
            // Casting i to byte before masking means the unsigned mask 0xFF gives 0..255, while
            // the all-ones signed mask keeps the sign extension, so entry 200 stands for -56.
            // Adding 0.5 and truncating rounds positive results to the nearest integer.
            int val = (int)((((byte)i & mask) * slope + intercept) * scale + offset + 0.5);
            byteLut[i] = (byte)val;
        }
        
    }
    
    private void buildShortTable()
    {
        shortLut = new short[65536];

        int maxVal = 0;
        int normal = 0;


        
        if (pixelRepresentation == 1)
        {
            for (int i = 0;
            i < 65536;
            i++)
            {
                short origVal = (short)i;
                // Example with 12 bits stored: i = 0x0800 masks to 2048, highBit 0x0800 is set,
                // and the OR with 0xFFFFF000 gives -2048. For widths where upperBits stays 0, the
                // short's own 16-bit sign extension is used unchanged.
                int shiftVal = (upperBits != 0) ? (origVal & mask) : (int)origVal;
                // sign-extend values whose high stored bit is set
                if ((origVal & highBit) != 0)
                {
                    shiftVal = shiftVal | upperBits;
                }
                int val = (int)((shiftVal * slope + intercept) * scale + offset + 0.5);
                shortLut[i] = (short)val;
            }     
           
        }
        else
        {
            for (int i = 0; i < 65536; i++)
            {
                // Unsigned values keep only the stored bits, so with 12 bits 0xF123 becomes 0x123
                // = 291.
                int val = (int)((((short)i & mask) * slope + intercept) * scale + offset + 0.5);
                shortLut[i] = (short)val;
            }
            
        }
    
    }

    /**
     * Used only for byte tables, and it leaves highBit and upperBits at their defaults.
     */
    private void setMaskFromSign()
    {
        // determine mask
        if (pixelRepresentation == 1)
        {
            // values are signed
            mask = 0xFFFFFFFF;
        }
        else
        {
            // values are unsigned
            mask = 0xFF;
        }        
    }
    
    /**
     * Widths other than 8, 10 and 12 through 16, such as 9 or 11, keep the 16-bit mask with
     * upperBits 0, so no sign extension is ORed in.
     */
    private void setMaskFromBitsStored()
    {

        // default is 16 bits unsigned
        mask = 0xFFFF;
        highBit = 0x0080;
        upperBits = 0x0000;
        
        if (bitsStored == 8) 
        {
            mask = 0x00FF;
            upperBits = 0xFFFFFF00;
            highBit = 0x0080;
        }
        else if (bitsStored == 10) 
        {
            mask = 0x03FF;
            upperBits = 0xFFFFFC00;
            highBit = 0x0200;
        }
        else if (bitsStored == 12) 
        {
            mask = 0x0FFF;
            upperBits = 0xFFFFF000;
            highBit = 0x0800;
        }
        else if (bitsStored == 13) 
        {
            mask = 0x1FFF;
            upperBits = 0xFFFFE000;
            highBit = 0x1000;
        }
        else if (bitsStored == 14) 
        {
            mask = 0x3FFF;
            upperBits = 0xFFFFC000;
            highBit = 0x2000;
        }
        else if (bitsStored == 15) 
        {
            mask = 0x7FFF;
            upperBits = 0xFFFF8000;
            highBit = 0x4000;
        }
        else if (bitsStored == 16) 
        {
            mask = 0xFFFF;
            upperBits = 0xFFFF0000;
            highBit = 0x8000;
        }            
    }
    
    public boolean hasByteTable()
    {      
        return byteLut != null;
    }

    public boolean hasShortTable()
    {      
        return shortLut != null;
    }

    public double getSlope()
    {
        return slope;
    }

    public double getIntercept()
    {
        return intercept;
    }

    public int getPixelRepresentation()
    {
        return pixelRepresentation;
    }

    public int getBitsStored()
    {
        return bitsStored;
    }

    public double getOffset()
    {
        return offset;
    }

    public double getScale()
    {
        return scale;
    }

}
