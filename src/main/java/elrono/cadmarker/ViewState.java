/*
 * Keeps a rectangle spanned by the first and last point and reports its area in pixels or in
 * square mm. In zoom mode it works as a tool rather than a measurement: it has no label, it is
 * marked discarded on finish, and its integer bounds go to the attached listener.
 */
package elrono.cadmarker;

import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import elrono.model.DicomImage;
import elrono.model.cadmarker.ViewStateListener;
import elrono.util.NumberFormatter;

/**
 * The rectangle area measurement, drawn from corner to corner. With the zoom flag the finished
 * rectangle is handed to the panel's ViewStateListener, which zooms to it.
 */
public class ViewState extends Annotation2
{
	protected boolean zoom = false;

	public ViewState( DicomImage image )
	{
		super( image );
		type = "MEAS_RAREA";
		maxPoints = 2;
	}

	public void setZoom( boolean zoom )
	{
		this.zoom = zoom;
		if( zoom )
			type = "ZOOM";
	}

	public boolean isZoom()
	{
		return zoom;
	}

	/** The rectangle in image pixels. */
	public Rectangle2D getRect()
	{
		if( points.isEmpty() )
			return new Rectangle2D.Double();
		// The first and last points span the rectangle, so it is valid with a single point (zero
		// size) and while the second corner is being dragged. With (30, 40) and (10, 50), it
		// starts at x 10, y 40 and is 20 wide and 10 high.
		Point2D.Double p = getPoint( 0 ), q = getPoint( points.size() - 1 );
		Rectangle2D.Double r = new Rectangle2D.Double( p.x, p.y, 0, 0 );
		r.add( q );
		return r;
	}

	@Override
	public Shape getShape()
	{
		return getRect();
	}

	@Override
	public boolean hits( int x, int y, int clX, int clY, double zoomFactor )
	{
		// The whole area counts as a hit, not just the border; the test is done in screen
		// coordinates.
		return !points.isEmpty() && toScreen( getShape(), clX, clY, zoomFactor ).contains( x, y );
	}

	public double getAreaInPixels()
	{
		Rectangle2D r = getRect();
		return r.getWidth() * r.getHeight();
	}

	/** Area in square mm, -1 when the spacing is unknown. */
	public double getAreaInMm()
	{
		Rectangle2D r = getRect();
		// Spacing is read at the center only. For a 20 x 10 rectangle with 0.5 mm both ways, the
		// area is 200 x 0.25 = 50 mm².
		double sx = getSpacingX( (int) r.getCenterX(), (int) r.getCenterY() );
		double sy = getSpacingY( (int) r.getCenterX(), (int) r.getCenterY() );
		// Zero or negative spacing in either direction means the spacing is unknown.
		if( sx <= 0 || sy <= 0 )
			return -1;
		return getAreaInPixels() * sx * sy;
	}

	@Override
	protected void finish()
	{
		super.finish();
		// a zoom rectangle has done its work once the panel zoomed to it, and is not kept
		discarded = zoom;
		// The bounds passed on are integer bounds, grown outward so they cover the whole
		// rectangle.
		if( zoom && attached instanceof ViewStateListener )
			((ViewStateListener) attached).onViewStateChanged( this, getRect().getBounds() );
	}

	@Override
	public String getLabelText( RenderSettings rs )
	{
		if( zoom || points.size() < 2 )
			return "";
		double mm = getAreaInMm();
		// When the spacing is unknown, the pixel area is shown instead, with no decimals.
		if( mm < 0 )
			return NumberFormatter.format( getAreaInPixels(), 0 ) + " px\u00B2";
		return NumberFormatter.format( mm, 1 ) + " mm\u00B2";
	}
}
