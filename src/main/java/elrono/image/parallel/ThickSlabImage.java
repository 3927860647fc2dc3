/*
 * Merges a stack of byte slices into one image by taking, for each pixel position, the maximum,
 * average or minimum value across all slices. beforeCompute gathers each slice's pixel bytes and
 * borrows an output buffer of the first slice's length. Then computeTile runs on several threads,
 * and each thread fills its own contiguous range of that buffer. afterCompute wraps a copy of the
 * output with the first slice's sample and color models and returns the buffer to the pool. Slices
 * are read only when the first one holds byte data.
 */
package elrono.image.parallel;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class ThickSlabImage extends ThreadedRenderedImage
{
	public static final int MODE_MAX = 0;
	public static final int MODE_AVG = 1;
	public static final int MODE_MIN = 2;
	
	private int mode = MODE_MAX;

	private byte[][] sourceBands = null;
	private byte[] output = null;

    public ThickSlabImage() 
    {
    	super("ThickSlab");
    }
    
    public void setMode(int mode)
    {
    	if (this.mode != mode)
    	{	
    		this.mode = mode;
    		// Clears the cached image so the next accessor recomputes with the new mode; setting
    		// the same mode keeps the cache.
    		invalidate();
    	}
    }

    // override
    public void beforeCompute() 
    {
    	if (sources == null || sources.isEmpty()) return;

    	// check requirements 
    	int bands = ((DicomImage)sources.get(0)).getDisplayImage().getSampleModel().getNumBands();
    	if (bands != 1)
    	{
    		// multi-band images are not treated specially
    	}
    	int slices = sources.size();
		DataBuffer buffer;
		
		// get the source pixels
		if (((DicomImage)sources.get(0)).getDisplayImage().getSampleModel().getDataType() == DataBuffer.TYPE_BYTE)
		{
	    	sourceBands = new byte[slices][];
			for (int i=0; i<slices; i++)
			{
				buffer = ((DicomImage)sources.get(i)).getDisplayImage().getData().getDataBuffer();
				sourceBands[i] = ((DataBufferByte)buffer).getData();
			}
	    	
	    	// create output buffer
	    	int outputCount = sourceBands[0].length;
	    	output = ServiceLocator.getPixelOps().obtainBytes(outputCount);
		}
    }
    
    // override
    public void computeTile(int index, int count) 
    {
    	// compute indices
    	int slices = sources.size();
    	
    	// Splits the buffer into equal ranges and gives the remainder to the last range: 1003
    	// bytes over 8 tiles gives 125 each, and tile 7 covers 875 to 1003.
    	int tileLength = (int) (output.length / count);
    	int sourceStart = (int) (index * tileLength);
    	int sourceEnd = (int) ((index+1) * tileLength);
    	if (index == (count-1)) sourceEnd = output.length;

    	// compute pixels
        if (mode == MODE_AVG)
        {
        	int value = 0;
            for (int j=sourceStart; j<sourceEnd; j++)
            {
            	value = 0;
            	for (int k=0; k<slices; k++)
            	{
            		// Masking with 0xFF reads the byte as 0..255 rather than as a signed value, so
            		// bright pixels are not summed as negative numbers.
            		value += sourceBands[k][j] & 0xFF;
            	}
            	// Integer division truncates: slice values 10 and 11 average to 21 / 2 = 10.
            	output[j] = (byte) (value / slices);
            }
        }
        else if (mode == MODE_MAX)
        {
        	int value = 0;
            for (int j=sourceStart; j<sourceEnd; j++)
            {
            	value = 0;
            	for (int k=0; k<slices; k++)
            	{
            		value = Math.max(value, sourceBands[k][j] & 0xFF);
            	}
            	output[j] = (byte) value;
            }
        }
        else if (mode == MODE_MIN)
        {
        	// Starts at the highest byte value so that the first slice always becomes the running
        	// minimum.
        	int value = 255;
            for (int j=sourceStart; j<sourceEnd; j++)
            {
            	value = 255;
            	for (int k=0; k<slices; k++)
            	{
            		value = Math.min(value, sourceBands[k][j] & 0xFF);
            	}
            	output[j] = (byte) value;
            }
        }
    }
    
    // override
    public void afterCompute() 
    {
    	// release data
    	sourceBands = null;
    	
    	// create image
		DataBufferByte db = new DataBufferByte(output.clone(), output.length);
		// The output buffer is copied because it is handed back to the pool below, where it may be
		// reused while the image still points at its data.
		SampleModel sm = ((DicomImage)sources.get(0)).getDisplayImage().getData().getSampleModel();
		WritableRaster raster = Raster.createWritableRaster(sm, db, new Point(0,0));
		ColorModel cm = ((DicomImage)sources.get(0)).getDisplayImage().getColorModel();
		image = new BufferedImage(cm, raster, false, null);
		
		// release pixels
		ServiceLocator.getPixelOps().recycleBytes(output);
		output = null;
    }

}
