/*
 * Shows the raw pixel value under the mouse while the button is held. A press resets the previous
 * panel's overlay and then runs the drag logic. A drag maps the mouse to image pixels, finds the
 * unfiltered source behind any convolve or unsharpmask filter or behind the window or shift
 * operation, and passes band 0's sample with the mouse position to setSliceIndices. A release
 * sends -1 for all three values. Each handler stores its canvas in the inherited display field
 * through bindCanvas before using it.
 */
package imageviewer.tool;

import imageviewer.ImageViewer;
import imageviewer.display.ImagePanel;

import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;

import javax.media.jai.RenderedOp;

import elrono.model.DicomImage;
import elrono.image.filter.ImageTransformer;

public class MeasDensityTool extends Tool
{
    public MeasDensityTool(ImageViewer viewer)
    {
        super(viewer, "MeasDensity");
    }

	@Override
	public void mousePressed(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
	{
		// This resets the panel bound by the previous event, because mouseDragged rebinds display
		// only afterwards.
		if (display != null)
		{
			((ImagePanel) display).resetOverlay();
		}

		// call refactored part of this method
		mouseDragged(canvas, leftOffset, topOffset, modifiers);
	}

    @Override
    public void mouseDragged(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
    {
		// bind canvas to model
		bindCanvas(canvas);

		float displayZoom = ((ImagePanel) display).getZoom();

		// calculate intersection point
		int offsetX = ((ImagePanel) display).getOffsetX();
		int offsetY = ((ImagePanel) display).getOffsetY();
		// To map screen to image pixels, subtract the panel offset and divide by zoom. For
		// example, leftOffset 250, offsetX 50 and zoom 2.0 give x = 100. The int cast truncates
		// toward zero, so -0.5 becomes 0.
		int x = (int)(((double)leftOffset - (double)offsetX) / (double)displayZoom);
		int y = (int)(((double)topOffset - (double)offsetY) / (double)displayZoom);

		DicomImage dicomImage = ((ImagePanel) display).getImage();
		if (dicomImage != null)
		{
			RenderedImage ri = null;

			// create image operator
			new ImageTransformer(dicomImage);

			// check for convolution filter
			Object check = ImageTransformer.findOperation(dicomImage.getDisplayImage(), "convolve", null);
			if (check == null)
			{
				check = ImageTransformer.findOperation(dicomImage.getDisplayImage(), "unsharpmask", null);
			}

			// check for convolution filter
			if (check != null)
			{
				// get rendered image
				ri = (RenderedImage) check;

				// check for convolution filter
				check = ImageTransformer.findOperation(ri, "convolve", null);
				// ri is replaced by each filter found in turn until a search returns null or
				// something other than a RenderedOp.
				if (check == null)
				{
					check = ImageTransformer.findOperation(ri, "unsharpmask", null);
				}

				// try to get inner image
				while (check != null && check instanceof RenderedOp)
				{
					// check for convolution filter
					check = ImageTransformer.findOperation(ri, "convolve", null);
					if (check == null)
					{
						check = ImageTransformer.findOperation(ri, "unsharpmask", null);
					}

					// get rendered image
					if (check != null)
					{
						ri = (RenderedImage) check;
					}
				}
			}

			// otherwise use the source of the window or shift operation
			if (ri == null)
			{
				// With no filter found, the value is read from the first source of the window
				// operation, or of the shift operation when there is no window operation.
				if (dicomImage.getWindowOp() != null)
				{
					ri = (RenderedImage) dicomImage.getWindowOp().getSourceObject(0);
				}
				else
				{
					ri = (RenderedImage) dicomImage.getShiftOp().getSourceObject(0);
				}
			}

			int pixel = 0;
			// getData returns the whole image as one Raster on every drag event.
			Raster tile = ri.getData();
			// If reading the sample throws ArrayIndexOutOfBoundsException, the catch reports
			// pixel, which is still 0 at that point.
			try
			{
				// decide on pixel value type
				boolean isInteger = false;
				// Coordinates outside the raster skip the read, which leaves isInteger false so
				// that -1 is reported.
				if (x >= 0 && y >= 0 &&
					x < tile.getWidth() && y < tile.getHeight())
				{
					pixel = tile.getSample(x, y, 0);

			    	// get sample model
			    	SampleModel sm = ri.getSampleModel();
			    	int sampleModelDataType = sm.getDataType();
			    	int numBands = sm.getNumBands();

					// Only single-band byte or unsigned-short data report the sample; other types
					// or band counts report -1.
					isInteger =
						((sampleModelDataType == DataBuffer.TYPE_BYTE) &&
						 numBands == 1) || ((sampleModelDataType == DataBuffer.TYPE_USHORT) &&
				 		 numBands == 1);
				}

				// setSliceIndices receives the screen offsets, not the image coordinates x and y.
				if (isInteger)
				{
					((ImagePanel) display).setSliceIndices(pixel, leftOffset, topOffset);
				}
				else
				{
					((ImagePanel) display).setSliceIndices(-1, leftOffset, topOffset);
				}

			}
			catch (java.lang.ArrayIndexOutOfBoundsException exception)
			{
				((ImagePanel) display).setSliceIndices(pixel, leftOffset, topOffset);
			}
		}
    }

	@Override
	public void mouseReleased(ImagePanel canvas, int leftOffset, int topOffset, int modifiers)
	{
		// bind canvas to model
		bindCanvas(canvas);

		((ImagePanel) display).setSliceIndices(-1, -1, -1);
	}

    /**
     * Binds the tool to a canvas.
     */
    private void bindCanvas(ImagePanel canvas)
    {
    	this.display = canvas;
    }
}
