/*
 * Creates tiles for JAI and keeps the data buffers of tiles handed back to it, grouped by layout.
 * createTile builds a fresh buffer from the sample model to learn the layout, then takes a kept
 * buffer of that layout if one exists. recycleTile adds buffers up to the byte cap. The map and
 * the byte count change only under the object's lock.
 */
package elrono.tile;

import java.awt.Point;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.media.jai.TileFactory;
import javax.media.jai.TileRecycler;

/**
 * Tile factory and recycler in one: data buffers of recycled tiles are kept by type, bank count
 * and size, and the next tile that needs such a buffer gets one of them, cleared.
 */
public class RecyclingTileFactory implements TileFactory, TileRecycler
{
    /** Upper bound of the memory kept in recycled buffers. */
    private static final long MAX_KEPT_BYTES = 64L * 1024L * 1024L;

    /**
     * Keyed by keyOf; the last buffer added to a list is the first one reused.
     */
    private final Map<String, List<DataBuffer>> recycled = new HashMap<String, List<DataBuffer>>();
    private long memoryUsed = 0;

    public RecyclingTileFactory()
    {
    }

    private static String keyOf(int type, int banks, int size)
    {
        // Type code 1, one bank and 65536 elements give the key "1/1/65536".
        return type + "/" + banks + "/" + size;
    }

    private static long bytesOf(DataBuffer db)
    {
        // One bank of 65536 16-bit elements gives 65536 * 1 * 16 / 8 = 131072 bytes; the long cast
        // keeps the product out of int overflow.
        return (long) db.getSize() * db.getNumBanks() * DataBuffer.getDataTypeSize(db.getDataType()) / 8;
    }

    public boolean canReclaimMemory()
    {
        return true;
    }

    public boolean isMemoryCache()
    {
        return true;
    }

    public synchronized long getMemoryUsed()
    {
        return memoryUsed;
    }

    public synchronized void flush()
    {
        recycled.clear();
        memoryUsed = 0;
    }

    public WritableRaster createTile(SampleModel sampleModel, Point location)
    {
        if (location == null)
        {
            location = new Point(0, 0);
        }
        DataBuffer fresh = sampleModel.createDataBuffer();
        DataBuffer reused = null;
        synchronized (this)
        {
            List<DataBuffer> list = recycled.get(keyOf(fresh.getDataType(), fresh.getNumBanks(), fresh.getSize()));
            if (list != null && !list.isEmpty())
            {
                reused = list.remove(list.size() - 1);
                memoryUsed -= bytesOf(reused);
            }
        }
        if (reused == null)
        {
            return Raster.createWritableRaster(sampleModel, fresh, location);
        }
        // The buffer was removed from its list under the lock, so no other thread holds it and
        // clearing can run unlocked. Zeroing makes a reused tile start out like a freshly
        // allocated one.
        for (int b = 0; b < reused.getNumBanks(); b++)
        {
            for (int i = 0; i < reused.getSize(); i++)
            {
                reused.setElem(b, i, 0);
            }
        }
        return Raster.createWritableRaster(sampleModel, reused, location);
    }

    public synchronized void recycleTile(Raster tile)
    {
        DataBuffer db = tile.getDataBuffer();
        long bytes = bytesOf(db);
        // A buffer that would push the total past the cap is dropped, not kept.
        if (memoryUsed + bytes > MAX_KEPT_BYTES)
        {
            return;
        }
        String key = keyOf(db.getDataType(), db.getNumBanks(), db.getSize());
        List<DataBuffer> list = recycled.get(key);
        if (list == null)
        {
            list = new ArrayList<DataBuffer>();
            recycled.put(key, list);
        }
        // Buffers are compared by identity, so the same buffer handed back twice is kept once;
        // otherwise two later tiles could share one buffer.
        for (Iterator<DataBuffer> it = list.iterator(); it.hasNext();)
        {
            if (it.next() == db)
            {
                return;
            }
        }
        list.add(db);
        memoryUsed += bytes;
    }
}
