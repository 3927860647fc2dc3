/*
 * Wraps a DicomImage that may be null and answers a measurement's questions about the displayed
 * image, the pixel spacing at a point and the transform ops. When there is no image, each getter
 * returns a neutral value instead: a null image, a spacing of 0 and an empty list of ops.
 */
package elrono.cadmarker;

import java.awt.image.RenderedImage;
import java.util.Vector;

import elrono.model.DicomImage;

/**
 * The image a ViewController measures on, as its measurement lines read it: the displayed image,
 * the pixel spacing at a point and the transform ops applied to the display.
 */
public class ImageHolder
{
	/**
	 * May be null; every getter checks it before use.
	 */
	protected final DicomImage image;

	public ImageHolder( DicomImage image )
	{
		this.image = image;
	}

	public RenderedImage getImage()
	{
		return image == null ? null : image.getDisplayImage();
	}

	/**
	 * Distance between rows in mm at (x, y), the first value of Pixel Spacing; MeasurementLine
	 * multiplies vertical pixel offsets by it. 0 when unknown.
	 */
	public double getSpacingX( int x, int y )
	{
		return image == null ? 0.0 : image.getProbeY( x, y );
	}

	/** Distance between columns in mm at (x, y), the second value of Pixel Spacing. */
	public double getSpacingY( int x, int y )
	{
		return image == null ? 0.0 : image.getProbeX( x, y );
	}

	/**
	 * Never returns null: an empty Vector is returned when there is no image or when the image has
	 * no transform ops.
	 */
	public Vector getRotations()
	{
		Vector ops = image == null ? null : image.getTransformOps();
		return ops == null ? new Vector() : ops;
	}
}
