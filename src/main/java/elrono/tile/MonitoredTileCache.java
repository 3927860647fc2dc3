/*
 * Extends the JAI tile cache with an optional TileRecycler that receives the tiles the cache drops
 * once their owner is done; with none set, tileRemoved passes nothing on.
 */
package elrono.tile;

import java.awt.image.Raster;

import javax.media.jai.TileRecycler;

import com.sun.media.jai.util.SunTileCache;

/**
 * The shared tile cache: a memory bounded cache that reports the memory it uses and hands the
 * tiles of disposed images to a recycler, so the tile factory can reuse their buffers.
 */
public class MonitoredTileCache extends SunTileCache
{
    /**
     * Null until setTileRecycler is called; it can be set or replaced at any time after
     * construction.
     */
    private TileRecycler tileRecycler = null;

    public MonitoredTileCache()
    {
        super();
    }

    /**
     * The capacity goes straight to the parent cache as its memory capacity.
     */
    public MonitoredTileCache(long memoryCapacity)
    {
        super(memoryCapacity);
    }

    public synchronized void setTileRecycler(TileRecycler tileRecycler)
    {
        this.tileRecycler = tileRecycler;
    }

    public synchronized TileRecycler getTileRecycler()
    {
        return tileRecycler;
    }

    /**
     * Tiles of a disposed owner go to the recycler. Tiles pushed out for memory do not, because
     * their owner may still hand them out.
     */
    @Override
    protected void tileRemoved(Raster tile, boolean ownerDone)
    {
        if (ownerDone && tileRecycler != null)
        {
            tileRecycler.recycleTile(tile);
        }
    }
}
