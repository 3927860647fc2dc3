/*
 * Draws lines, polylines, curves, rectangles and free-hand outlines from a point list whose
 * meaning depends on kind. setType fixes how many points complete the shape, and getShape builds
 * the geometry for each kind. The drag and release handlers collect free-hand points, and draw
 * adds a translucent fill under the inherited outline. setFromGraphic rebuilds the shape from a
 * presentation graphic object.
 */
package elrono.model.cadmarker;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.RenderedImage;

import javax.swing.JPanel;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.ContourAnnotation;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.model2.GraphicObject;
import elrono.model2.PresentationState;

/**
 * A drawn shape: type 0 line, 1 polyline, 2 interpolated (a smooth curve through the points), 3
 * rectangle and 4 free hand (points follow the drag).
 */
public class PolyAnnotation extends Annotation2 implements ShapeAnnotation, ContourAnnotation, Measurement
{
	protected int kind = 0;
	protected int lineStyle = 0;
	protected int fillStyle = 0;
	protected boolean filled = false;

	public PolyAnnotation( DicomImage image )
	{
		super( image );
		type = "ANNOT_POLY";
		setType( 0 );
	}

	public void setType( int kind )
	{
		this.kind = kind;
		// Line and rectangle finish at two points. The other kinds get 0, the value
		// PresentationOverlay uses to take all of a layer's points.
		maxPoints = (kind == 0 || kind == 3) ? 2 : 0;
		// Kind 3 always closes the shape; other kinds leave closed as it was.
		if( kind == 3 )
			closed = true;
	}

	public int getKind()
	{
		return kind;
	}

	public int getContourType()
	{
		return kind;
	}

	public int getMeasurementType()
	{
		return kind;
	}

	public void setLineStyle( int style )
	{
		lineStyle = style;
	}

	public void setFillStyle( int style )
	{
		fillStyle = style;
	}

	public boolean isFilled()
	{
		return filled;
	}

	public void setFilled( boolean filled )
	{
		this.filled = filled;
	}

	public boolean isClosed()
	{
		return closed;
	}

	public void setClosed( boolean closed )
	{
		this.closed = closed;
	}

	/** Takes the points of a POLYLINE or INTERPOLATED graphic object, given in image pixels. */
	public void setFromGraphic( GraphicObject go, RenderedImage img, PresentationState disp )
	{
		reset();
		float[] c = go.getPoints();
		// Coordinates are read as x,y pairs, and a trailing odd value is ignored.
		for( int i = 0; c != null && i + 1 < c.length; i += 2 )
			addPoint( c[i], c[i + 1] );
		// Any text other than INTERPOLATED, in any case, gives a plain polyline.
		setType( go.getText().equalsIgnoreCase( "INTERPOLATED" ) ? 2 : 1 );
		filled = go.isFilled();
		// A polyline whose last point repeats the first is closed
		if( points.size() > 2 && getPoint( 0 ).equals( getPoint( points.size() - 1 ) ) )
		{
			// The repeated point is dropped and closed is set instead. For example, five points
			// whose fifth equals the first become four points and a closed shape.
			points.removeElementAt( points.size() - 1 );
			closed = true;
		}
		finished = true;
	}

	@Override
	public Shape getShape()
	{
		// A rectangle spans its two corners whatever order they were placed in.
		if( kind == 3 && points.size() == 2 )
		{
			Point2D.Double p = getPoint( 0 ), q = getPoint( 1 );
			Rectangle2D.Double r = new Rectangle2D.Double( p.x, p.y, 0, 0 );
			r.add( q );
			return r;
		}
		if( kind == 2 && points.size() > 2 )
		{
			// Quadratic segments through the midpoints of the polyline
			GeneralPath path = new GeneralPath();
			Point2D.Double p0 = getPoint( 0 );
			path.moveTo( (float) p0.x, (float) p0.y );
			// Example with P0 to P3: move to P0, curve via P1 to mid(P1,P2), curve via P2 to
			// mid(P2,P3), then draw a line to P3. Inner points act as control points the curve
			// bends toward but does not pass through.
			for( int i = 1; i < points.size() - 1; i++ )
			{
				Point2D.Double p = getPoint( i ), n = getPoint( i + 1 );
				path.quadTo( (float) p.x, (float) p.y, (float) ((p.x + n.x) / 2), (float) ((p.y + n.y) / 2) );
			}
			Point2D.Double last = getPoint( points.size() - 1 );
			path.lineTo( (float) last.x, (float) last.y );
			if( closed )
				path.closePath();
			return path;
		}
		// Kind 2 with two or fewer points, and every other kind, uses the inherited shape.
		return super.getShape();
	}

	/** Free hand adds a point for every drag while drawing. */
	@Override
	public boolean handleDrag( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		// The first free-hand point must already exist from the inherited press handling; after
		// that each drag event adds one point.
		if( kind == 4 && !finished && !points.isEmpty() )
		{
			addPoint( (x - clX) / zoom, (y - clY) / zoom );
			return false;
		}
		return super.handleDrag( x, y, clX, clY, modifiers, zoom, cmp );
	}

	@Override
	public boolean handleRelease( int x, int y, int clX, int clY, int modifiers, double zoom, JPanel cmp )
	{
		// Releasing finishes a free-hand stroke only once it has more than two points; shorter
		// strokes go to the inherited release handling.
		if( kind == 4 && !finished && points.size() > 2 )
		{
			finish();
			return true;
		}
		return super.handleRelease( x, y, clX, clY, modifiers, zoom, cmp );
	}

	@Override
	public void draw( Graphics2D g2, Rectangle2D.Double srcRect, Rectangle2D.Double drawRect,
			Rectangle2D.Double unzRect, double zoom, boolean thumb, RenderSettings rs )
	{
		if( filled && (closed || kind == 3) && visible && !points.isEmpty() )
		{
			java.awt.Color old = g2.getColor();
			// Alpha 96 of 255 makes the fill about 38 percent opaque, so the image shows through.
			g2.setColor( new java.awt.Color( getColor().getRed(), getColor().getGreen(), getColor().getBlue(), 96 ) );
			g2.fill( toScreen( getShape(), srcRect.x, srcRect.y, zoom ) );
			g2.setColor( old );
		}
		super.draw( g2, srcRect, drawRect, unzRect, zoom, thumb, rs );
	}
}
