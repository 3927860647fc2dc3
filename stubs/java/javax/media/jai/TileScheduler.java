/*
 * Stand-in for JAI's javax.media.jai.TileScheduler (JAI is not served): the thread counts for
 * computing tiles. Operations here compute on the calling thread; the counts are kept.
 */
package javax.media.jai;

/**
 * Lacks JAI's scheduleTile, scheduleTiles, cancelTiles and prefetchTiles.
 */
public interface TileScheduler
{
    void setParallelism(int parallelism);

    int getParallelism();

    void setPrefetchParallelism(int parallelism);

    int getPrefetchParallelism();
}
