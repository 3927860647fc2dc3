/*
 * Models a display shutter that is read from and written back to a presentation state and masks
 * the image when drawn. The shape string decides the point count (two corners, or unlimited for a
 * polygon) and how points map to the state's 1-based edges, circle and vertices. For rectangles
 * and polygons, setFromPresentation and exportTo undo each other's shifts. draw paints the mask,
 * and shows the inherited outline only while the shutter is selected or unfinished.
 */
package elrono.model.cadmarker;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.model2.PresentationState2;

/**
 * A display shutter: everything outside a RECTANGULAR, CIRCULAR or POLYGONAL opening is painted
 * black. Rectangle and circle are drawn corner to corner; a polygon takes a point per press.
 */
public class ShutterAnnotation extends Annotation2 implements DrawingShape
{
	protected String shape = "RECTANGULAR";

	public ShutterAnnotation( DicomImage image )
	{
		super( image );
		type = "SHUTTER";
		setShape( "RECTANGULAR" );
	}

	public void setShape( String shape )
	{
		// Null falls back to RECTANGULAR, and upper-casing lets the later equals checks ignore
		// case.
		this.shape = shape == null ? "RECTANGULAR" : shape.toUpperCase();
		// A polygon takes any number of points and is closed; rectangle and circle take two
		// corners.
		maxPoints = this.shape.equals( "POLYGONAL" ) ? 0 : 2;
		closed = this.shape.equals( "POLYGONAL" );
	}

	public String getShapeType()
	{
		return shape;
	}

	/**
	 * Takes the first shutter of the presentation state. Edges and vertices are 1-based column and
	 * row numbers.
	 */
	public void setFromPresentation( PresentationState2 ps, RenderedImage img )
	{
		reset();
		String first = ps.getShutterShape().toUpperCase();
		// Only the first value of a multi-valued shape is used, so RECTANGULAR\CIRCULAR gives
		// RECTANGULAR.
		int cut = first.indexOf( '\\' );
		setShape( cut >= 0 ? first.substring( 0, cut ) : first );
		if( shape.equals( "RECTANGULAR" ) )
		{
			// Left edge 10 and right edge 20 become x 9 and 20, a box 11 pixels wide covering
			// columns 10 to 20. exportTo adds the 1 back to the minimum.
			addPoint( ps.getShutterLeftEdge() - 1, ps.getShutterTopEdge() - 1 );
			addPoint( ps.getShutterRightEdge(), ps.getShutterBottomEdge() );
		}
		else if( shape.equals( "CIRCULAR" ) )
		{
			// Center is given as row, column
			float r = ps.getCircularRadius();
			float cx = ps.getCircularCenterY() - 1, cy = ps.getCircularCenterX() - 1;
			// The circle is stored as its bounding box: radius 5 around (30,20) gives corners
			// (25,15) and (35,25).
			addPoint( cx - r, cy - r );
			addPoint( cx + r, cy + r );
		}
		else
		{
			float[] v = ps.getPolygonalVertices();
			// Vertices are given as row, column pairs
			for( int i = 0; v != null && i + 1 < v.length; i += 2 )
				addPoint( v[i + 1] - 1, v[i] - 1 );
		}
		// A shape read from the state counts as already drawn.
		finished = true;
	}

	/** Writes the opening as the shutter of the presentation state, 1-based as it is read. */
	@Override
	public void exportTo( PresentationState2 pStore )
	{
		// Only a finished opening with points is written; otherwise the state is left untouched.
		if( pStore == null || !finished || points.isEmpty() )
			return;
		pStore.setShutterShape( shape );
		// Rectangle and circle are written from the bounds of the built shape, so corner order
		// does not matter.
		Rectangle2D b = getShape().getBounds2D();
		if( shape.equals( "RECTANGULAR" ) )
		{
			pStore.setShutterLeftTop( (float) b.getMinX() + 1, (float) b.getMinY() + 1 );
			pStore.setShutterRightBottom( (float) b.getMaxX(), (float) b.getMaxY() );
		}
		else if( shape.equals( "CIRCULAR" ) )
		{
			// The state keeps the row in its X field, as it reads it
			pStore.setCircularCenter( (float) b.getCenterX() + 1, (float) b.getCenterY() + 1 );
			// The box width is the diameter, so half of it is the radius.
			pStore.setCircularRadius( (float) b.getWidth() / 2 );
		}
		else
		{
			float[] v = new float[points.size() * 2];
			for( int i = 0; i < points.size(); i++ )
			{
				// Each vertex is written row first, then column, the order setFromPresentation
				// reads it back.
				v[2 * i] = (float) getPoint( i ).y + 1;
				v[2 * i + 1] = (float) getPoint( i ).x + 1;
			}
			pStore.setPolygonalVertices( v );
		}
	}

	@Override
	public Shape getShape()
	{
		// Polygons use the inherited shape, and an empty shutter has nothing to build.
		if( shape.equals( "POLYGONAL" ) || points.isEmpty() )
			return super.getShape();
		Point2D.Double p = getPoint( 0 ), q = getPoint( points.size() - 1 );
		Rectangle2D.Double r = new Rectangle2D.Double( p.x, p.y, 0, 0 );
		r.add( q );
		if( shape.equals( "CIRCULAR" ) )
			return new Ellipse2D.Double( r.x, r.y, r.width, r.height );
		return r;
	}

	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( !visible || points.isEmpty() )
			return;
		if( finished && drawRect != null )
		{
			// Black outside the opening, over the drawn image area
			Area outside = new Area( drawRect );
			// Subtracting the opening in screen coordinates leaves the surround to paint. The mask
			// appears only once the shape is finished, so an opening still being drawn does not
			// black out the image.
			outside.subtract( new Area( toScreen( getShape(), srcRect.x, srcRect.y, zoom ) ) );
			Color old = g2.getColor();
			g2.setColor( Color.BLACK );
			g2.fill( outside );
			g2.setColor( old );
		}
		// A finished, unselected shutter shows only the mask, without the inherited drawing.
		if( selected || !finished )
			super.draw( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
	}
}
