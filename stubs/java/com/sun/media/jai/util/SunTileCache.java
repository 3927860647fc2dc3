/*
 * Stand-in for JAI's default tile cache (JAI is not served): a least-recently-used cache of
 * tiles bounded by memory. When the memory in use passes the capacity, the oldest tiles are
 * dropped until it is at or below capacity * threshold.
 */
package com.sun.media.jai.util;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.media.jai.TileCache;

public class SunTileCache implements TileCache
{
    /** Identifies a tile by the identity of its owner and its indices. */
    protected static final class TileKey
    {
        final RenderedImage owner;
        final int tileX;
        final int tileY;

        TileKey(RenderedImage owner, int tileX, int tileY)
        {
            this.owner = owner;
            this.tileX = tileX;
            this.tileY = tileY;
        }

        public boolean equals(Object o)
        {
            if (!(o instanceof TileKey))
                return false;
            TileKey k = (TileKey) o;
            return k.owner == owner && k.tileX == tileX && k.tileY == tileY;
        }

        public int hashCode()
        {
            return System.identityHashCode(owner) * 31 * 31 + tileX * 31 + tileY;
        }
    }

    private final LinkedHashMap<TileKey, Raster> tiles = new LinkedHashMap<TileKey, Raster>(64, 0.75f, true);
    private long memoryCapacity;
    private float memoryThreshold = 0.75f;
    private long memoryUsed = 0;

    public SunTileCache()
    {
        this(64L * 1024L * 1024L);
    }

    public SunTileCache(long memoryCapacity)
    {
        this.memoryCapacity = memoryCapacity;
    }

    /** The bytes held by a tile's data buffer. */
    public static long sizeOf(Raster tile)
    {
        DataBuffer db = tile.getDataBuffer();
        return (long) db.getSize() * db.getNumBanks() * DataBuffer.getDataTypeSize(db.getDataType()) / 8;
    }

    public void add(RenderedImage owner, int tileX, int tileY, Raster data)
    {
        add(owner, tileX, tileY, data, null);
    }

    /**
     * The metric is ignored in this stub, unlike JAI's tile cache, which can use it to order the
     * tiles it discards when memory is short; here only how recently a tile was used decides.
     */
    public synchronized void add(RenderedImage owner, int tileX, int tileY, Raster data, Object tileCacheMetric)
    {
        if (owner == null || data == null || memoryCapacity <= 0)
            return;
        Raster old = tiles.put(new TileKey(owner, tileX, tileY), data);
        if (old != null)
            memoryUsed -= sizeOf(old);
        memoryUsed += sizeOf(data);
        if (memoryUsed > memoryCapacity)
            memoryControl();
    }

    public synchronized void remove(RenderedImage owner, int tileX, int tileY)
    {
        Raster old = tiles.remove(new TileKey(owner, tileX, tileY));
        if (old != null)
        {
            memoryUsed -= sizeOf(old);
            tileRemoved(old, true);
        }
    }

    public synchronized Raster getTile(RenderedImage owner, int tileX, int tileY)
    {
        return tiles.get(new TileKey(owner, tileX, tileY));
    }

    public synchronized Raster[] getTiles(RenderedImage owner)
    {
        List<Raster> out = new ArrayList<Raster>();
        for (Map.Entry<TileKey, Raster> e : tiles.entrySet())
            if (e.getKey().owner == owner)
                out.add(e.getValue());
        return out.isEmpty() ? null : out.toArray(new Raster[0]);
    }

    public synchronized void removeTiles(RenderedImage owner)
    {
        for (Iterator<Map.Entry<TileKey, Raster>> it = tiles.entrySet().iterator(); it.hasNext();)
        {
            Map.Entry<TileKey, Raster> e = it.next();
            if (e.getKey().owner == owner)
            {
                it.remove();
                memoryUsed -= sizeOf(e.getValue());
                tileRemoved(e.getValue(), true);
            }
        }
    }

    public synchronized void flush()
    {
        tiles.clear();
        memoryUsed = 0;
    }

    /** Drops the least recently used tiles until the memory in use is at or below the threshold. */
    public synchronized void memoryControl()
    {
        long target = (long) (memoryCapacity * (double) memoryThreshold);
        for (Iterator<Raster> it = tiles.values().iterator(); it.hasNext() && memoryUsed > target;)
        {
            Raster r = it.next();
            it.remove();
            memoryUsed -= sizeOf(r);
            tileRemoved(r, false);
        }
    }

    /**
     * Called for each tile that leaves the cache; ownerDone tells that its owner was disposed
     * rather than the tile being pushed out for memory.
     */
    protected void tileRemoved(Raster tile, boolean ownerDone)
    {
    }

    public synchronized void setMemoryCapacity(long memoryCapacity)
    {
        if (memoryCapacity < 0)
            throw new IllegalArgumentException("negative capacity");
        this.memoryCapacity = memoryCapacity;
        if (memoryUsed > memoryCapacity)
            memoryControl();
    }

    public long getMemoryCapacity()
    {
        return memoryCapacity;
    }

    public void setMemoryThreshold(float memoryThreshold)
    {
        if (memoryThreshold < 0.0f || memoryThreshold > 1.0f)
            throw new IllegalArgumentException("threshold not in 0..1");
        this.memoryThreshold = memoryThreshold;
    }

    public float getMemoryThreshold()
    {
        return memoryThreshold;
    }

    /** The bytes held by the cached tiles. */
    public synchronized long getCacheMemoryUsed()
    {
        return memoryUsed;
    }

    public synchronized int getCacheTileCount()
    {
        return tiles.size();
    }
}
