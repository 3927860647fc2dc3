package elrono.model;

import java.awt.RenderingHints;

import javax.media.jai.ImageLayout;
import javax.media.jai.JAI;
import javax.media.jai.TileCache;
import javax.media.jai.TileFactory;
import javax.media.jai.TileRecycler;
import javax.media.jai.TileScheduler;

import elrono.tile.MonitoredTileCache;
import elrono.tile.RecyclingTileFactory;

/**
 * Configures the shared JAI default instance with one monitored tile cache and one recycling tile
 * factory. initialize must run before setCacheSizeMb or createRenderingHints, because both use
 * fields set there.
 */
public class TileCacheConfig
{
    private boolean initialized = false;
    private TileRecycler tileRecycler;
    private TileFactory tileFactory;
    private TileScheduler tileScheduler;
    private TileCache tileCache;

    public TileCacheConfig()
    {
    }

    public void setCacheSizeMb(int sizeMb)
    {
        // The long multipliers keep large sizes from overflowing int. For example, 4096 MB becomes
        // 4,294,967,296 bytes.
        this.tileCache.setMemoryCapacity(sizeMb * 1024L * 1024L);
        this.tileCache.setMemoryThreshold(0.7f);
        this.tileCache.flush();

        System.out.println("JAI tile cache size: " + this.tileCache.getMemoryCapacity());
        // This cast holds only because initialize installs a MonitoredTileCache.
        System.out.println("JAI tile cache memory used: " + ((MonitoredTileCache)this.tileCache).getCacheMemoryUsed());

    }

    /**
     * Runs once; later calls return without doing anything. The mediaLib property is set before
     * any JAI call in this method.
     */
    public void initialize()
    {
        if (!initialized)
        {
            System.setProperty("com.sun.media.jai.disableMediaLib", "true");

            // Create the MonitoredTileCache
            this.tileCache = new MonitoredTileCache();

            // Set the JAI tile cache to the monitored cache.
            JAI.getDefaultInstance().setTileCache(this.tileCache);

            // Default capacity of 64 MB
            this.tileCache.setMemoryCapacity(64 * 1024 * 1024);
            // 64 * 1024 * 1024 = 67,108,864 bytes, which fits in int arithmetic.
            this.tileCache.setMemoryThreshold(1.0f);   // Sets the threshold to max


            // Create a tile recycler
            RecyclingTileFactory recyclingTileFactory = new RecyclingTileFactory();
            // One object acts as both recycler and factory, so tiles the cache recycles become
            // available to the factory for reuse.
            this.tileRecycler = recyclingTileFactory;

            // The same object serves as the tileFactory,
            // so the tileFactory can reuse any tiles.
            this.tileFactory = recyclingTileFactory;

            // Assign the tileRecycler to the tileCache,
            // so the tileCache can recycle any tiles.
            ((MonitoredTileCache)this.tileCache).setTileRecycler(this.tileRecycler);

            // Enable global tile recycling
            JAI.getDefaultInstance().setRenderingHint(JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);

            // Setting the rendering hint 'KEY_TILE_FACTORY' enables per-request tile recycling
            JAI.getDefaultInstance().setRenderingHint(JAI.KEY_TILE_FACTORY, this.tileFactory);

            // Setting the rendering hint 'KEY_TILE_RECYCLER' sets the recycler for derived operations
            JAI.getDefaultInstance().setRenderingHint(JAI.KEY_TILE_RECYCLER, this.tileRecycler);

            this.tileScheduler = JAI.getDefaultInstance().getTileScheduler();
            // The scheduler is the one from the default instance, so these settings affect every
            // JAI operation in the process.
            this.tileScheduler.setParallelism(8);
            this.tileScheduler.setPrefetchParallelism(8);
            System.out.println("TileScheduler parallelism: " + this.tileScheduler.getParallelism());
            System.out.println("TileScheduler prefetch parallelism: " + this.tileScheduler.getPrefetchParallelism());
            this.initialized = true;
        }
    }

    /**
     * The tile layout is added only when both sizes are positive; otherwise JAI chooses the tile
     * size. The factory and recycler put here are the ones set by initialize.
     */
    public RenderingHints createRenderingHints(int tileWidth, int tileHeight)
    {
        RenderingHints mainRenderingHints = new RenderingHints(JAI.KEY_TILE_CACHE, JAI.getDefaultInstance().getTileCache());
        if (tileWidth > 0 && tileHeight > 0)
        {
            // Create a new image layout.
            ImageLayout newImageLayout = new ImageLayout();

            // Set the tileSize.
            newImageLayout.setTileWidth(tileWidth);
            newImageLayout.setTileHeight(tileHeight);

            // Add the new layout to renderingHints.
            mainRenderingHints.put(JAI.KEY_IMAGE_LAYOUT, newImageLayout);
        }

        // Enable global tile recycling
        mainRenderingHints.put(JAI.KEY_CACHED_TILE_RECYCLING_ENABLED, Boolean.TRUE);

        // Setting the rendering hint 'KEY_TILE_FACTORY' enables per-request tile recycling
        mainRenderingHints.put(JAI.KEY_TILE_FACTORY, this.tileFactory);

        // Setting the rendering hint 'KEY_TILE_RECYCLER' sets the recycler for derived operations
        mainRenderingHints.put(JAI.KEY_TILE_RECYCLER, this.tileRecycler);

        return mainRenderingHints;
    }

    /**
     * The name the image transforms use for createRenderingHints.
     */
    public RenderingHints getRenderingHints(int tileWidth, int tileHeight)
    {
        return createRenderingHints(tileWidth, tileHeight);
    }


}
