/*
 * Provides a RenderedImage whose pixels are computed on demand and in parallel from a list of
 * DicomImage sources. Every RenderedImage accessor first calls computeImage when no cached image
 * exists, then forwards to the cached image. computeImage runs beforeCompute, then cancels any
 * compute batches still listed, then submits one task per tile slot to the shared TileExecutor and
 * waits for them. It then runs afterCompute, which subclasses use to build the image field. Most
 * overlay callbacks clear the cache, so the next access recomputes.
 */
package elrono.image.parallel;

import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.ArrayList;
import java.util.Vector;

import elrono.util.NumberFormatter;
import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;

public abstract class ThreadedRenderedImage implements RenderedImage, OverlayVisitor 
{
	// members
	protected final ArrayList sources = new ArrayList();
	/**
	 * FutureGroups of computations still in progress; every access holds the list's lock because
	 * computeImage may run on several threads at once.
	 */
	protected final ArrayList tasks = new ArrayList();
    protected String name = "";
    protected long creationTime = 0;
	/**
	 * Cached result; null means it must be recomputed before any accessor can answer.
	 */
	protected BufferedImage image;

	// functions
    public ThreadedRenderedImage(String name) 
    {
        creationTime = NumberFormatter.currentTime();
        this.name = name;
    }
    
    public void invalidate()
    {
    	image = null;
    }

    public void beforeCompute()
    {
    	// override me 
    }
    
    /**
     * Called from pool threads with index 0..count-1 of the same count; each call must write only
     * its own part of the output, since the calls run at the same time.
     */
    public abstract void computeTile(int index, int count);
    
    public void afterCompute()
    {
    	// override me 
    }
    
    public void addSource(DicomImage source)
    {
    	sources.add(source);
    }
    
    public BufferedImage getImage()
    {
    	return image;
    }
    
    /**
     * Order matters: sources must be prepared before tiles run, and afterCompute may only run
     * after every tile has finished, because it reads the finished output.
     */
    private void computeImage()
    {
    	beforeCompute();
    	
    	// cancel remaining tasks from previous compute loops
    	synchronized (tasks)
    	{
	    	// Cancels batches started by other, earlier calls that have not finished yet, so a
	    	// stale result does not keep the pool busy.
	    	for (int i=0; i<tasks.size(); i++)
	    	{
	    		FutureGroup g = (FutureGroup) tasks.get(i);
	    		g.cancelAll();
	    	}
    	}

    	// distribute work
    	FutureGroup g = TileExecutor.getInstance().submitTiles(this);
    	synchronized (tasks)
    	{
    		tasks.add(g);
    	}
    	
    	// wait for computation to finish
    	g.awaitAll();
    	
    	// remove from list of compute tasks
    	synchronized (tasks)
    	{
    		tasks.remove(g);
    	}
    	
    	// Expected to assign image; the accessors dereference it right after computeImage returns.
    	afterCompute();
    }
    
    // override
    public Vector getSources()
    {
    	// Returns a new Vector holding each source's display image, in the order the sources were
    	// added.
    	Vector v = new Vector();
    	for (int i=0; i<sources.size(); i++)
    	{
    		DicomImage source = (DicomImage) sources.get(i);
    		v.add(source.getDisplayImage());
    	}
    	return v;
    }
    
    // override
    public Object getProperty(String name)
    {
    	if (image == null) computeImage();
    	return image.getProperty(name);
    }
   
	// override
    public String[] getPropertyNames()
    {
    	if (image == null) computeImage();
    	return image.getPropertyNames();
    }
    
    // override
    public ColorModel getColorModel()
    {
    	if (image == null) computeImage();
    	return image.getColorModel();
    }
   
	// override
    public SampleModel getSampleModel()
    {
    	if (image == null) computeImage();
    	return image.getSampleModel();
    }
    
    // override
    public int getWidth()
    {
    	if (image == null) computeImage();
    	return image.getWidth();
    }
    
    // override
    public int getHeight()
    {
    	if (image == null) computeImage();
    	return image.getHeight();
    }
    
    // override
    public int getMinX()
    {
    	if (image == null) computeImage();
    	return image.getMinX();
    }
   
    // override
    public int getMinY()
    {
    	if (image == null) computeImage();
    	return image.getMinY();
    }
   
    // override
    public int getNumXTiles()
    {
    	if (image == null) computeImage();
    	return image.getNumXTiles();
    }
   
    // override
    public int getNumYTiles()
    {
    	if (image == null) computeImage();
    	return image.getNumYTiles();
    }
 
    // override
    public int getMinTileX()
    {
    	if (image == null) computeImage();
    	return image.getMinTileX();
    }
 
    // override
    public int getMinTileY()
    {
    	if (image == null) computeImage();
    	return image.getMinTileY();
    }
  
    // override
    public int getTileWidth()
    {
    	if (image == null) computeImage();
    	return image.getTileWidth();
    }
  
    // override
    public int getTileHeight()
    {
    	if (image == null) computeImage();
    	return image.getTileHeight();
    }
  
    // override
    public int getTileGridXOffset()
    {
    	if (image == null) computeImage();
    	return image.getTileGridXOffset();
    }
  
    // override
    public int getTileGridYOffset()
    {
    	if (image == null) computeImage();
    	return image.getTileGridYOffset();
    }

    // override
    public Raster getTile(int tileX, int tileY)
    {
    	if (image == null) computeImage();
    	return image.getTile(tileX, tileY);
    }

    // override
    public Raster getData()
    {
    	if (image == null) computeImage();
    	return image.getData();
    }
   
    // override
    public Raster getData(Rectangle rect)
    {
    	if (image == null) computeImage();
    	return image.getData(rect);
    }
    
    // override
    public WritableRaster copyData(WritableRaster raster)
    {
    	if (image == null) computeImage();
    	return image.copyData(raster);
    }

    // override
	public void drawTopLeft(DicomImage image)
	{
		// These overlay callbacks only clear the cache; drawBottomLeft, drawZoomInfo,
		// drawAnnotations and drawScale do nothing and keep it.
		invalidate();
	}

    // override
	public void drawTopRight(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawBottomLeft(DicomImage image)
	{

	}

    // override
	public void drawBottomRight(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawCenter(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawPatientInfo(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawStudyInfo(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawSeriesInfo(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawImageInfo(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawWindowInfo(DicomImage image)
	{
		invalidate();
	}

    // override
	public void drawZoomInfo(DicomImage image)
	{
	}

    // override
	public void drawAnnotations(DicomImage image)
	{
	}

    // override
	public void drawScale(DicomImage image)
	{
	}

    // override
	public void blendImages(RenderedImage originalImage, RenderedImage transformedImage)
	{
		invalidate();
	}

}
