/*
 * Waits for one image to finish loading by reacting only to the top-left overlay callback; every
 * other visitor callback is empty. When the image type has reached at least 1, the listener
 * detaches itself from the image and hands the image to the owner's prepareDicomImage, all under
 * the owner's dicom lock.
 */
package imageviewer.display;

import java.awt.image.RenderedImage;

import elrono.model.DicomImage;
import elrono.model.OverlayVisitor;

/**
 * A small OverlayVisitor class used to listen for a single completed image
 * load.
 */
public class ImageLoadListener implements OverlayVisitor
{
final ImagingGUIManager owner;

	public ImageLoadListener(ImagingGUIManager owner)
	{
		this.owner = owner;
	}

	@Override
	public void blendImages(RenderedImage undoImg, RenderedImage newImage)
	{
	}

	@Override
	public void drawAnnotations(DicomImage parentImage)
	{
	}

	@Override
	public void drawBottomLeft(DicomImage parentImage)
	{
	}

	@Override
	public void drawBottomRight(DicomImage parentImage)
	{
	}

	@Override
	public void drawCenter(DicomImage parentImage)
	{
	}

	@Override
	public void drawImageInfo(DicomImage parentImage)
	{
	}

	@Override
	public void drawPatientInfo(DicomImage parentImage)
	{
	}

	@Override
	public void drawScale(DicomImage parentImage)
	{
	}

	@Override
	public void drawSeriesInfo(DicomImage parentImage)
	{
	}

	@Override
	public void drawStudyInfo(DicomImage parentImage)
	{
	}

	@Override
	public void drawTopLeft(DicomImage parentImage)
	{
		// Holding the owner's lock across the type check, the detach and the hand-off serializes
		// this work with any other code that locks the same object.
		synchronized (owner.dicomLock)
		{
			if (parentImage.getImageType() >= 1)
			{
				// Remove the listener so that no further callbacks arrive.
				parentImage.removeListener(this);
				owner.prepareDicomImage(parentImage);
			}
		}
	}

	@Override
	public void drawTopRight(DicomImage parentImage)
	{
	}

	@Override
	public void drawWindowInfo(DicomImage parentImage)
	{
	}

	@Override
	public void drawZoomInfo(DicomImage parentImage)
	{
	}
}
