/*
 * Measures an ellipse area from two points. getBox spans the first and last point, getShape
 * inscribes an ellipse in that box, and the area methods scale the box's half-axes by the spacing
 * taken at the box centre. The label falls back to pixel units when getAreaInMm reports -1.
 */
package elrono.model.cadmarker;

import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.util.NumberFormatter;

/**
 * The ellipse area measurement, drawn from corner to corner of its bounding box. The area is
 * PI * a * b in square mm, or in square pixels when the spacing is unknown.
 */
public class AreaEllipse extends Annotation2 implements AreaAnnotation
{
	public AreaEllipse( DicomImage image )
	{
		super( image );
		type = "MEAS_EAREA";
		maxPoints = 2;
	}

	protected Rectangle2D getBox()
	{
		// Using the last point lets the box follow the second corner while drawing; with a single
		// point the box is empty.
		Point2D.Double p = getPoint( 0 ), q = getPoint( points.size() - 1 );
		Rectangle2D.Double r = new Rectangle2D.Double( p.x, p.y, 0, 0 );
		r.add( q );
		return r;
	}

	@Override
	public Shape getShape()
	{
		if( points.isEmpty() )
			return new Rectangle2D.Double();
		return new Ellipse2D.Double( getBox().getX(), getBox().getY(), getBox().getWidth(), getBox().getHeight() );
	}

	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		// Only the ellipse interior counts as a hit, not a band around its outline.
		return !points.isEmpty() && toScreen( getShape(), clX, clY, zoom ).contains( x, y );
	}

	/** Area in square pixels. */
	public double getAreaInPixels()
	{
		if( points.size() < 2 )
			return 0.0;
		Rectangle2D b = getBox();
		// Example: a 20 by 10 box gives PI*10*5, about 157.1 square pixels. With 0.5 mm spacing on
		// both axes that becomes about 39.3 square mm.
		return Math.PI * b.getWidth() / 2 * b.getHeight() / 2;
	}

	/** Area in square mm, -1 when the spacing is unknown. */
	public double getAreaInMm()
	{
		if( points.size() < 2 )
			return 0.0;
		Rectangle2D b = getBox();
		double sx = getSpacingX( (int) b.getCenterX(), (int) b.getCenterY() );
		double sy = getSpacingY( (int) b.getCenterX(), (int) b.getCenterY() );
		if( sx <= 0 || sy <= 0 )
			return -1;
		return getAreaInPixels() * sx * sy;
	}

	@Override
	public String getLabelText( RenderSettings rs )
	{
		if( points.size() < 2 )
			return "";
		double mm = getAreaInMm();
		if( mm < 0 )
			return NumberFormatter.format( getAreaInPixels(), 0 ) + " px\u00B2";
		return NumberFormatter.format( mm, 1 ) + " mm\u00B2";
	}
}
