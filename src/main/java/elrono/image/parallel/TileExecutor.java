/*
 * Lazily creates one shared TileExecutor with a fixed pool of threadCount threads. submitTiles
 * splits one image computation into threadCount tasks, each told its index and the total count,
 * and returns their futures as one group.
 */
package elrono.image.parallel;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TileExecutor 
{
	// members
	private static int threadCount = 8;
	private static TileExecutor instance = null;
	private ExecutorService pool = null;
	
	// functions
	public static synchronized TileExecutor getInstance()
	{
		if (instance == null)
		{
			instance = new TileExecutor();
			// The pool is created once with the first instance, so changing threadCount later
			// would change the split count but not the pool size.
			instance.pool = Executors.newFixedThreadPool(threadCount);
		}
		return instance;
	}
	
	public FutureGroup submitTiles(ThreadedRenderedImage parent)
	{
		FutureGroup g = new FutureGroup();
		for (int i=0; i<threadCount; i++)
		{
	        g.addFuture(pool.submit(new TileRenderTask(parent, i, threadCount)));
		}
		return g;
	}
}
