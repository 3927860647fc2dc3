/*
 * Runs one slice of a ThreadedRenderedImage computation on a pool thread by calling computeTile
 * with a fixed index and count.
 */
package elrono.image.parallel;

public 	class TileRenderTask implements Runnable {
	private int tileIndex = -1;
	private int tileCount = -1;
	private ThreadedRenderedImage parent = null;
	
	public TileRenderTask(ThreadedRenderedImage parent, int tileIndex, int tileCount)
	{
		this.parent = parent;
		this.tileIndex = tileIndex;
		this.tileCount = tileCount;
	}

	public void run() 
	{
		parent.computeTile(tileIndex, tileCount);
	}
}
