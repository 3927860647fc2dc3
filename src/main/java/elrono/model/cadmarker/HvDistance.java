/*
 * Keeps a two-point distance on one axis. movePoint snaps whichever point moved onto the other
 * point's row or column, and while the end point is still being placed it also chooses the axis.
 * Lengths are available in pixels and in real units, and the label shows the real one.
 */
package elrono.model.cadmarker;

import java.awt.geom.Point2D;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.RenderSettings;
import elrono.cadmarker.ViewEvent;
import elrono.model.DicomImage;

/**
 * A distance kept horizontal (orientation 1) or vertical (orientation 0): the end point follows
 * the mouse along the axis of its larger offset from the start.
 */
public class HvDistance extends Annotation2 implements DistanceAnnotation, MeasureAnnotation
{
	protected int orientation = 1;
	protected int style = 0;

	public HvDistance( DicomImage image )
	{
		super( image );
		type = "MEAS_HVDISTANCE";
		maxPoints = 2;
	}

	public void setStyle( int style )
	{
		this.style = style;
	}

	public int getOrientation()
	{
		return orientation;
	}

	@Override
	protected void movePoint( int index, double x, double y )
	{
		super.movePoint( index, x, y );
		if( points.size() < 2 )
			return;
		Point2D.Double p = getPoint( 0 ), q = getPoint( 1 );
		// Example: start (0,0) and mouse at (30,12) give |30| >= |12|, so orientation is 1 and the
		// end snaps to (30,0); ties go horizontal. Once finished, the axis stays fixed.
		if( index == 1 && !finished )
			orientation = Math.abs( q.x - p.x ) >= Math.abs( q.y - p.y ) ? 1 : 0;
		// The moved point keeps the axis of the other one
		Point2D.Double moved = index == 0 ? p : q, other = index == 0 ? q : p;
		if( orientation == 1 )
			moved.y = other.y;
		else
			moved.x = other.x;
	}

	@Override
	public boolean loadFromLayer( elrono.model2.GraphicLayer layer )
	{
		if( !super.loadFromLayer( layer ) )
			return false;
		// Points that share a y are horizontal; anything else is taken as vertical, without
		// snapping.
		orientation = getPoint( 0 ).y == getPoint( 1 ).y ? 1 : 0;
		return true;
	}

	/** Length in mm, or in pixels when the spacing is unknown. */
	public double getLength()
	{
		double mm = getYValue();
		// A negative real length means the spacing is unknown, so the pixel length is used
		// instead.
		return mm >= 0 ? mm : getXValue();
	}

	/** Length in pixels. */
	public double getXValue()
	{
		return points.size() < 2 ? 0.0 : getPoint( 0 ).distance( getPoint( 1 ) );
	}

	/** Length in mm, -1 when the spacing is unknown. */
	public double getYValue()
	{
		if( points.size() < 2 )
			return 0.0;
		Point2D.Double p = getPoint( 0 ), q = getPoint( 1 );
		return getRealDistance( p.x, p.y, q.x, q.y );
	}

	public int getDistanceType()
	{
		return orientation;
	}

	public void setDistanceType( int type )
	{
		orientation = type;
		// On a finished distance, moving the end point onto itself runs movePoint's snapping for
		// the new orientation.
		if( points.size() == 2 )
			movePoint( 1, getPoint( 1 ).x, getPoint( 1 ).y );
		recalculate();
	}

	@Override
	public String getLabelText( RenderSettings rs )
	{
		// Without render settings the length is formatted in mm.
		return points.size() < 2 ? "" : ViewEvent.formatLength( getYValue(), rs == null ? "mm" : rs.getUnit() );
	}
}
