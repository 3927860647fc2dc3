/*
 * Keeps up to ten LookupTable instances in one shared list, so an identical parameter set reuses a
 * table instead of rebuilding 256 or 65536 entries. A lookup scans the list in order and needs
 * exact equality on all six parameters plus the right table kind. On a miss it builds a table,
 * appends it and drops the oldest entries. Both methods are synchronized on the class.
 */
package elrono.model.lut;

import java.util.Vector;

public class LutCache
{
    /**
     * Byte and short tables share this list and its limit of ten; entries stay in insertion order,
     * and a hit does not move an entry.
     */
    private static Vector cache = new Vector();
    
    public static synchronized LookupTable getCachedByteLut(
        int repr, int bitStored, 
        double slope, double intercept,
        double scale, double offset)
    {
        int setSize = cache.size();
        LookupTable rVal = null;
        for (int i=0; i<setSize; i++)
        {
            LookupTable cand = (LookupTable)cache.elementAt(i);
            // Doubles are compared exactly, so values that differ only by rounding build a
            // separate table.
            if (cand.getSlope() == slope &&
                cand.getIntercept() == intercept &&
                cand.getScale() == scale &&
                cand.getOffset() == offset &&
                cand.getPixelRepresentation() == repr &&
                cand.getBitsStored() == bitStored &&
                cand.hasByteTable())
            {
                return cand;
            }
        }
        rVal = LookupTable.createByteLut(repr, bitStored, slope, intercept, scale, offset);
        // The new table is appended before trimming, so it survives and the entry at index 0, the
        // oldest insertion, is removed first.
        cache.addElement(rVal);
        
        // keep only the 10 most recently created tables
        while (cache.size() > 10)
            cache.removeElementAt(0);
        
        return rVal;        
    }

    public static synchronized LookupTable getCachedShortLut(
        int repr, int bitStored, 
        double slope, double intercept,
        double scale, double offset)
    {
        int setSize = cache.size();
        LookupTable rVal = null;
        for (int i=0; i<setSize; i++)
        {
            LookupTable cand = (LookupTable)cache.elementAt(i);
            if (cand.getSlope() == slope &&
                cand.getIntercept() == intercept &&
                cand.getScale() == scale &&
                cand.getOffset() == offset &&
                cand.getPixelRepresentation() == repr &&
                cand.getBitsStored() == bitStored &&
                cand.hasShortTable())
            {
                return cand;
            }
        }
        // A miss builds a 65536-entry table; it then goes through the same append and trim as the
        // byte path.
        rVal = LookupTable.createShortLut(repr, bitStored, slope, intercept, scale, offset);
        cache.addElement(rVal);
        
        while (cache.size() > 10)
            cache.removeElementAt(0);
        
        return rVal;        
    }

}
