/*
 * Stand-in for JAI's javax.media.jai.JAI (JAI is not served): the default instance with its
 * tile cache, tile scheduler and rendering hints, and create(), which makes a RenderedOp node
 * rendered by javax.media.jai.Operations through Java2D and ImageIO.
 */
package javax.media.jai;

import java.awt.RenderingHints;
import java.awt.image.renderable.ParameterBlock;

import com.sun.media.jai.util.SunTileCache;

public final class JAI
{
    static final class HintKey extends RenderingHints.Key
    {
        private final Class<?> type;

        HintKey(int key, Class<?> type)
        {
            super(key);
            this.type = type;
        }

        public boolean isCompatibleValue(Object val)
        {
            return val == null || type.isInstance(val);
        }
    }

    public static final RenderingHints.Key KEY_IMAGE_LAYOUT = new HintKey(101, ImageLayout.class);
    public static final RenderingHints.Key KEY_TILE_CACHE = new HintKey(104, TileCache.class);
    public static final RenderingHints.Key KEY_TILE_FACTORY = new HintKey(108, TileFactory.class);
    public static final RenderingHints.Key KEY_TILE_RECYCLER = new HintKey(109, TileRecycler.class);
    public static final RenderingHints.Key KEY_CACHED_TILE_RECYCLING_ENABLED = new HintKey(110, Boolean.class);

    private static final JAI defaultInstance = new JAI();

    private TileCache tileCache = new SunTileCache();
    /**
     * This stub's scheduler only stores the parallelism values it is given, and nothing here reads
     * them; JAI's scheduler uses them as the number of threads that compute and prefetch tiles.
     */
    private final TileScheduler tileScheduler = new TileScheduler()
    {
        private int parallelism = 2;
        private int prefetchParallelism = 1;

        public void setParallelism(int p)
        {
            parallelism = p;
        }

        public int getParallelism()
        {
            return parallelism;
        }

        public void setPrefetchParallelism(int p)
        {
            prefetchParallelism = p;
        }

        public int getPrefetchParallelism()
        {
            return prefetchParallelism;
        }
    };
    private RenderingHints renderingHints = new RenderingHints(null);

    public JAI()
    {
    }

    public static JAI getDefaultInstance()
    {
        return defaultInstance;
    }

    public TileCache getTileCache()
    {
        return tileCache;
    }

    public void setTileCache(TileCache tileCache)
    {
        this.tileCache = tileCache;
    }

    public static TileCache createTileCache(long memoryCapacity)
    {
        return new SunTileCache(memoryCapacity);
    }

    public TileScheduler getTileScheduler()
    {
        return tileScheduler;
    }

    public synchronized RenderingHints getRenderingHints()
    {
        return (RenderingHints) renderingHints.clone();
    }

    public synchronized void setRenderingHints(RenderingHints hints)
    {
        renderingHints = hints == null ? new RenderingHints(null) : hints;
    }

    public synchronized Object getRenderingHint(RenderingHints.Key key)
    {
        return renderingHints.get(key);
    }

    public synchronized void setRenderingHint(RenderingHints.Key key, Object value)
    {
        renderingHints.put(key, value);
    }

    public synchronized void removeRenderingHint(RenderingHints.Key key)
    {
        renderingHints.remove(key);
    }

    public static RenderedOp create(String opName, ParameterBlock args)
    {
        return create(opName, args, null);
    }

    /**
     * Makes a node for the operation; the default instance's hints apply where the given ones
     * are silent. "ImageWrite" is carried out at once.
     */
    public static RenderedOp create(String opName, ParameterBlock args, RenderingHints hints)
    {
        RenderingHints merged = defaultInstance.getRenderingHints();
        if (hints != null)
            merged.putAll(hints);
        RenderedOp op = new RenderedOp(opName, args, merged);
        if (opName.equalsIgnoreCase("ImageWrite"))
            op.getRendering();
        return op;
    }
}
