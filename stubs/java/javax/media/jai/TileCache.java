/*
 * Stand-in for JAI's javax.media.jai.TileCache (JAI is not served): holds computed tiles keyed
 * by their owner image and tile indices.
 */
package javax.media.jai;

import java.awt.image.Raster;
import java.awt.image.RenderedImage;

/**
 * Lacks JAI's addTiles, getTiles by tile indices, and the tile capacity and comparator methods.
 */
public interface TileCache
{
    void add(RenderedImage owner, int tileX, int tileY, Raster data);

    void add(RenderedImage owner, int tileX, int tileY, Raster data, Object tileCacheMetric);

    void remove(RenderedImage owner, int tileX, int tileY);

    Raster getTile(RenderedImage owner, int tileX, int tileY);

    Raster[] getTiles(RenderedImage owner);

    void removeTiles(RenderedImage owner);

    void flush();

    void memoryControl();

    void setMemoryCapacity(long memoryCapacity);

    long getMemoryCapacity();

    void setMemoryThreshold(float memoryThreshold);

    float getMemoryThreshold();
}
