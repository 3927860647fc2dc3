/*
 * Stand-in for JAI's javax.media.jai.TileRecycler (JAI is not served).
 */
package javax.media.jai;

import java.awt.image.Raster;

public interface TileRecycler
{
    /** Hands a tile that is no longer used back for reuse. */
    void recycleTile(Raster tile);
}
