/*
 * Applies a chosen image filter to each source image by changing that image's existing operation
 * chain. Each public filter method first builds a kernel into the shared kernel field and then
 * applies it. For each DicomImage, the filter takes the window op, or the shift op if there is no
 * window op. It wraps that op's first source in a JAI "convolve" or "unsharpmask" op and sets the
 * result back as source 0, so windowing or shifting then reads filtered pixels. resetOperations
 * removes those filter ops again.
 */
package elrono.image.filter;

import java.awt.image.RenderedImage;
import java.awt.image.renderable.ParameterBlock;
import java.util.Vector;

import javax.media.jai.JAI;
import javax.media.jai.KernelJAI;
import javax.media.jai.RenderedOp;

import elrono.model.DicomImage;
import elrono.resources.ServiceLocator;

public class ConvolutionFilter extends ImageChain
{
    // members
	public static float amount = 1.0f; 
    /**
     * Kernel from the most recent filter method; applyKernel and unsharpMask read it, so each
     * filter method sets it before applying.
     */
    private KernelJAI kernel = null;
    /**
     * Elements are cast to DicomImage when used; null entries are skipped.
     */
    private Vector sources = new Vector();

    // functions
    public ConvolutionFilter(DicomImage source)
    {
        this.sources.addElement(source);
    }

    public ConvolutionFilter(Vector sources)
    {
        // The caller's Vector is kept as is, so later changes to it change which images are
        // filtered.
        this.sources = sources;
    }

    public void sharpen()
    {
        // setup kernel
        int kernelSize = 3;
        // The weights sum to 1 (9 - 8), so a flat area keeps its value (9*100 - 8*100 = 100) while
        // differences from neighbours are amplified.
        float[] data = new float[kernelSize * kernelSize];
        
    	data[0] = -1.0f;
        data[1] = -1.0f;
        data[2] = -1.0f;
        data[3] = -1.0f;
        data[4] = 9.0f;
        data[5] = -1.0f;
        data[6] = -1.0f;
        data[7] = -1.0f;
        data[8] = -1.0f;

        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    
    public void boxBlur()
    {
        // compute kernel size
    	int kernelSize = 5;
        // The kernel grows with the first image's size so the blur looks similar at any
        // resolution; with no usable source it stays 5x5.
        if (sources.size() > 0)
        {
            DicomImage source = (DicomImage)sources.elementAt(0);
            if (source != null)
            {
                double rasterWidth = source.getDisplayImage().getWidth();
                double rasterHeight = source.getDisplayImage().getHeight();
                double averageSize = (rasterWidth + rasterHeight)/2;
                // Average side divided by 100, forced odd so the kernel has a centre: 512x512
                // gives 5, 1024x768 gives 896/100 = 8 and then 9, and anything under 100 gives 0
                // and then 1, a kernel that leaves pixels unchanged.
                kernelSize = (int)(averageSize/100);
                if ((kernelSize%2)==0)
                {
                    kernelSize++;
                }
            }
        }

        // setup kernel
        float[] data = new float[kernelSize * kernelSize];
        for (int i=0; i< data.length; i++)
        {
            // Each weight is 1/(n*n), so the weights sum to 1 and mean brightness is kept; the
            // cast to float avoids integer division, which would make every weight 0.
            data[i] = (float)1/(kernelSize*kernelSize);
        }
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    /**
     * Builds the same odd, size-scaled box kernel as boxBlur, but passes it to JAI "unsharpmask".
     * That op sharpens by adding back the difference between the image and its blurred version.
     */
    public void unsharpMask()
    {
    	int rasterWidth = 0;
        int rasterHeight = 0;

    	// compute kernel size
    	int kernelSize = 5;
        if (sources.size() > 0)
        {
            DicomImage source = (DicomImage)sources.elementAt(0);
            if (source != null)
            {
                double width = source.getDisplayImage().getWidth();
                double height = source.getDisplayImage().getHeight();
                double averageSize = (width + height)/2;
                kernelSize = (int)(averageSize/100);
                if ((kernelSize%2)==0)
                {
                    kernelSize++;
                }
            }
        }

        // setup kernel
        float[] data = new float[kernelSize * kernelSize];
        for (int i=0; i< data.length; i++)
        {
            data[i] = (float)1/(kernelSize*kernelSize);
        }
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected image(s)
        for (int i=0; i<sources.size(); i++)
        {
        	RenderedImage image;
        	RenderedOp op;
        	Object sourceImage;
        	
            DicomImage source = (DicomImage)sources.elementAt(i);
            if (source != null)
            {
                image = source.getDisplayImage();
                sourceImage = null;
                
                op = source.getWindowOp();
                if (op == null)
                {
                    op = source.getShiftOp();
                    // A source with neither a window nor a shift op ends the whole method, so
                    // images after it in the vector are left untouched.
                    if (op == null) return;
                }
                
                // Whatever currently feeds the op is wrapped, including a filter added by an
                // earlier call, so repeated calls nest filters rather than replace them.
                sourceImage = op.getSourceObject(0);
                if (sourceImage == null) return;

                ParameterBlock pb = new ParameterBlock();
                pb.addSource(sourceImage);
                pb.add(this.kernel);
                // Gain for the unsharp mask; 1.0 adds the full detail difference once.
                pb.add(new Float(1.0f));
                // Rendering hints are sized from the wrapped source's width and height; setSource
                // on index 0 makes the window or shift op read the filtered result.
                op.setSource(JAI.create("unsharpmask", pb, ServiceLocator.getTagDictionary().createRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(), ((RenderedImage)pb.getSource(0)).getHeight())), 0);
         
                source.fireSelectionChanged();
            }
        }
    }

    public void sobelHorizontal()
    {
        // setup kernel
        int kernelSize = 3;
        // Top row negative and bottom row positive with zero sum, so a flat region gives 0 and a
        // change from top to bottom gives a strong response; the middle column is weighted 2.
        float[] data = new float[kernelSize * kernelSize];
        data[0] = -1.0f;
        data[1] = -2.0f;
        data[2] = -1.0f;
        data[3] = 0.0f;
        data[4] = 0.0f;
        data[5] = 0.0f;
        data[6] = 1.0f;
        data[7] = 2.0f;
        data[8] = 1.0f;
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    public void sobelVertical()
    {
        // setup kernel
        int kernelSize = 3;
        // Same weights as sobelHorizontal turned a quarter turn, so it responds to change from
        // left to right.
        float[] data = new float[kernelSize * kernelSize];
        data[0] = -1.0f;
        data[1] = 0.0f;
        data[2] = 1.0f;
        data[3] = -2.0f;
        data[4] = 0.0f;
        data[5] = 2.0f;
        data[6] = -1.0f;
        data[7] = 0.0f;
        data[8] = 1.0f;
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    public void prewittHorizontal()
    {
        // setup kernel
        int kernelSize = 3;
        // Like sobelHorizontal but with equal weights of 1 across each row, with no extra weight
        // on the middle column.
        float[] data = new float[kernelSize * kernelSize];
        data[0] = -1.0f;
        data[1] = -1.0f;
        data[2] = -1.0f;
        data[3] = 0.0f;
        data[4] = 0.0f;
        data[5] = 0.0f;
        data[6] = 1.0f;
        data[7] = 1.0f;
        data[8] = 1.0f;
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    public void prewittVertical()
    {
        // setup kernel
        int kernelSize = 3;
        // Column form of prewittHorizontal: it responds to change from left to right, and a flat
        // region still sums to 0.
        float[] data = new float[kernelSize * kernelSize];
        data[0] = -1.0f;
        data[1] = 0.0f;
        data[2] = 1.0f;
        data[3] = -1.0f;
        data[4] = 0.0f;
        data[5] = 1.0f;
        data[6] = -1.0f;
        data[7] = 0.0f;
        data[8] = 1.0f;
        this.kernel = new KernelJAI(kernelSize, kernelSize, data);

        // apply to selected images
        applyKernel();
    }

    // removes all convolve and unsharpmask operations from the images
    public void resetOperations()
    {
        for (int i=0; i<sources.size(); i++)
        {
            DicomImage source = (DicomImage)sources.elementAt(i);
            if (source != null)
            {
                RenderedImage image = source.getDisplayImage();
                // Each removeOperation call takes out one match, so looping until none is found
                // also clears filters nested by repeated calls.
                while (findOperation(image, "convolve", null) != null)
                {
                    removeOperation(image, "convolve", null);
                }
                
                while (findOperation(image, "unsharpmask", null) != null)
                {
                	removeOperation(image, "unsharpmask", null);
                }
                source.fireSelectionChanged();
            }
        }
    }

    // convolves the source of each image's window (or shift) operation with the kernel
    private void applyKernel()
    {
        for (int i=0; i<sources.size(); i++)
        {
        	RenderedImage image;
        	RenderedOp op;
        	Object sourceImage;
        	
            DicomImage source = (DicomImage)sources.elementAt(i);
            if (source != null)
            {
                image = source.getDisplayImage();
                sourceImage = null;
                
                op = source.getWindowOp();
                if (op == null)
                {
                    op = source.getShiftOp();
                    if (op == null) return;
                }
                
                // The op's current input is wrapped, so the convolution sits between the original
                // pixels and the window or shift step.
                sourceImage = op.getSourceObject(0);
                if (sourceImage == null) return;

                ParameterBlock pb = new ParameterBlock();
                pb.addSource(sourceImage);
                pb.add(this.kernel);
                op.setSource(JAI.create("convolve", pb, ServiceLocator.getTagDictionary().createRenderingHints(((RenderedImage)pb.getSource(0)).getWidth(), ((RenderedImage)pb.getSource(0)).getHeight())), 0);
                source.fireSelectionChanged();
            }
        }
    }
}
