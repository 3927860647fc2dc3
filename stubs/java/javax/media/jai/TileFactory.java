/*
 * Stand-in for JAI's javax.media.jai.TileFactory (JAI is not served): makes the rasters that
 * operations write into.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public interface TileFactory
{
    boolean canReclaimMemory();

    boolean isMemoryCache();

    long getMemoryUsed();

    void flush();

    WritableRaster createTile(SampleModel sampleModel, Point location);
}
