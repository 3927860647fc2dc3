/*
 * Stand-in for JAI's javax.media.jai.OpImage (JAI is not served): the rendering of one
 * operation, computed as a single tile that is kept in a TileCache (or held here when the
 * cache is set to null) and computed again when the cache has dropped it.
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.function.Supplier;

public class OpImage extends PlanarImage
{
    private final Supplier<RenderedImage> computer;
    private final ColorModel colorModel;
    private TileCache cache;
    private Raster held = null;

    OpImage(RenderedImage first, Supplier<RenderedImage> computer, TileCache cache)
    {
        this.computer = computer;
        this.colorModel = first.getColorModel();
        this.cache = cache;
        store(tileOf(first));
    }

    private static Raster tileOf(RenderedImage img)
    {
        return (img instanceof RasterImage) ? ((RasterImage) img).raster : img.getData();
    }

    private void store(Raster r)
    {
        if (cache != null)
            cache.add(this, 0, 0, r);
        else
            held = r;
    }

    private synchronized Raster raster()
    {
        Raster r = held;
        if (r == null && cache != null)
            r = cache.getTile(this, 0, 0);
        if (r == null)
        {
            r = tileOf(computer.get());
            store(r);
        }
        return r;
    }

    protected RenderedImage getTarget()
    {
        return new RasterImage(raster(), colorModel);
    }

    public TileCache getTileCache()
    {
        return cache;
    }

    /** Moves the tile to another cache; null keeps it in this image. */
    public synchronized void setTileCache(TileCache tileCache)
    {
        Raster r = raster();
        if (cache != null)
            cache.removeTiles(this);
        held = null;
        cache = tileCache;
        store(r);
    }

    public synchronized void dispose()
    {
        if (cache != null)
            cache.removeTiles(this);
        held = null;
    }
}
