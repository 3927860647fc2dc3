/*
 * A one-point mark: the first press while unfinished places the point and finishes the annotation
 * at once. Every other event goes to the inherited handling.
 */
package elrono.model.cadmarker;

import elrono.cadmarker.Annotation2;
import elrono.model.DicomImage;

/**
 * A presentation state mark placed at a single point of the image.
 */
public class PointAnnotation extends Annotation2 implements PointSource
{
	public PointAnnotation( DicomImage image )
	{
		super( image );
		type = "POINT";
		maxPoints = 1;
	}

	public int getPointCount()
	{
		return points.size();
	}

	@Override
	public boolean handleMouse( int x, int y, int clX, int clY, int modifiers, int kind, double zoom, javax.swing.JPanel cmp )
	{
		if( finished || kind != 1 )
			return super.handleMouse( x, y, clX, clY, modifiers, kind, zoom, cmp );
		// Converts screen to image pixels: a click at x 250 with clX 50 and zoom 2 gives 100.
		addPoint( (x - clX) / zoom, (y - clY) / zoom );
		finish();
		return true;
	}
}
