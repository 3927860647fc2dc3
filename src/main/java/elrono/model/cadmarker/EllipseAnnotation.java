/*
 * Draws an ellipse, circle or point from a two-point box and can read its geometry from a
 * presentation graphic object. setFromGraphic turns each graphic type into two box corners, and
 * getShape inscribes the ellipse in them, or draws a small dot for POINT. draw optionally fills
 * the shape before handing over to the inherited drawing.
 */
package elrono.model.cadmarker;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.CircleAnnotation;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.model2.GraphicObject;
import elrono.model2.PresentationState;

/**
 * An ellipse, circle or point, drawn from corner to corner of its bounding box.
 */
public class EllipseAnnotation extends Annotation2 implements CircleAnnotation
{
	protected String shape = "ELLIPSE";
	protected int fillMode = 0;
	protected boolean filled = false;

	public EllipseAnnotation( DicomImage image )
	{
		super( image );
		type = "ANNOT_ELLIPSE";
		maxPoints = 2;
	}

	public void setShape( String shape )
	{
		this.shape = shape;
	}

	public String getShapeName()
	{
		return shape;
	}

	public void setFillMode( int mode )
	{
		fillMode = mode;
		// Any non-zero fill mode turns filling on; the mode value itself is only stored.
		filled = mode != 0;
	}

	public boolean isFilled()
	{
		return filled;
	}

	public void setFilled( boolean filled )
	{
		this.filled = filled;
	}

	/**
	 * CIRCLE gives a centre and a point on the border, ELLIPSE the two ends of the major axis and
	 * then of the minor axis (an axis-aligned box is kept), POINT a single point.
	 */
	public void setFromGraphic( GraphicObject go, RenderedImage img, PresentationState disp )
	{
		reset();
		// The graphic's text names the shape, and upper-casing lets the comparisons below match
		// any case.
		shape = go.getText().toUpperCase();
		filled = go.isFilled();
		float[] c = go.getPoints();
		// With no full coordinate pair nothing is added and the annotation stays unfinished.
		if( c == null || c.length < 2 )
			return;
		if( shape.equals( "CIRCLE" ) && c.length >= 4 )
		{
			// Example: centre (50,40) and border point (53,44) give r = 5 and box corners (45,35)
			// and (55,45).
			double r = Point2D.distance( c[0], c[1], c[2], c[3] );
			addPoint( c[0] - r, c[1] - r );
			addPoint( c[0] + r, c[1] + r );
		}
		else if( shape.equals( "ELLIPSE" ) && c.length >= 8 )
		{
			// The box grows to hold every axis end, so a tilted ellipse is replaced by its
			// axis-aligned bounding box.
			Rectangle2D.Double box = new Rectangle2D.Double( c[0], c[1], 0, 0 );
			for( int i = 2; i + 1 < c.length; i += 2 )
				box.add( c[i], c[i + 1] );
			addPoint( box.x, box.y );
			addPoint( box.x + box.width, box.y + box.height );
		}
		else
		{
			// POINT, and any type with too few coordinates, becomes two equal points; getShape
			// then draws POINT as a dot 2 pixels wide.
			addPoint( c[0], c[1] );
			addPoint( c[0], c[1] );
		}
		finished = true;
	}

	@Override
	public Shape getShape()
	{
		if( points.isEmpty() )
			return new Rectangle2D.Double();
		Point2D.Double p = getPoint( 0 ), q = getPoint( points.size() - 1 );
		Rectangle2D.Double r = new Rectangle2D.Double( p.x, p.y, 0, 0 );
		r.add( q );
		if( shape.equals( "POINT" ) )
			return new Ellipse2D.Double( p.x - 1, p.y - 1, 2, 2 );
		return new Ellipse2D.Double( r.x, r.y, r.width, r.height );
	}

	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoom )
	{
		if( points.isEmpty() )
			return false;
		Shape s = toScreen( getShape(), clX, clY, zoom );
		// A HANDLE_SIZE square centred on the cursor that touches the shape counts as a hit.
		return s.intersects( x - HANDLE_SIZE / 2, y - HANDLE_SIZE / 2, HANDLE_SIZE, HANDLE_SIZE );
	}

	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( filled && visible && !points.isEmpty() )
		{
			java.awt.Color old = g2.getColor();
			g2.setColor( getColor() );
			// The fill uses the annotation colour at full opacity, unlike PolyAnnotation's
			// translucent fill.
			g2.fill( toScreen( getShape(), srcRect.x, srcRect.y, zoom ) );
			g2.setColor( old );
		}
		super.draw( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
	}
}
