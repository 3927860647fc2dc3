/*
 * Measures the straight distance between two points and shows it as the label, in mm, cm or
 * inches. In calibrate mode, each finish passes the segment to the attached listener.
 */
package elrono.cadmarker;

import java.awt.geom.Point2D;

import elrono.model.DicomImage;
import elrono.model.cadmarker.ViewEventListener;
import elrono.util.NumberFormatter;

/**
 * The distance measurement: a segment of two points labelled with its length. With the calibrate
 * flag, the finished segment is handed to the panel's ViewEventListener, which asks for its real
 * length.
 */
public class ViewEvent extends Annotation2
{
	protected boolean calibrate = false;

	public ViewEvent( DicomImage image )
	{
		super( image );
		type = "MEAS_DISTANCE";
		maxPoints = 2;
	}

	public void setCalibrate( boolean calibrate )
	{
		this.calibrate = calibrate;
		if( calibrate )
			type = "CALIBRATE";
	}

	public boolean isCalibrate()
	{
		return calibrate;
	}

	/** Length in image pixels, 0 before both points are set. */
	public double getLengthInPixels()
	{
		// With fewer than two points, as while the first point is still being placed, the result
		// is 0.
		if( points.size() < 2 )
			return 0.0;
		return getPoint( 0 ).distance( getPoint( 1 ) );
	}

	/** Length in mm, -1 when the pixel spacing is unknown. */
	public double getLengthInMm()
	{
		// Before both points exist this gives 0, not the -1 used for unknown spacing; the label is
		// empty in that case anyway.
		if( points.size() < 2 )
			return 0.0;
		Point2D.Double p = getPoint( 0 ), q = getPoint( 1 );
		return getRealDistance( p.x, p.y, q.x, q.y );
	}

	@Override
	protected void finish()
	{
		super.finish();
		// Runs after the base finish, and sends nothing unless calibrating and the attached panel
		// implements ViewEventListener.
		if( calibrate && attached instanceof ViewEventListener )
			((ViewEventListener) attached).onViewEvent( this );
	}

	@Override
	public String getLabelText( RenderSettings rs )
	{
		if( points.size() < 2 )
			return "";
		// Without settings, the length is shown in mm.
		return formatLength( getLengthInMm(), rs == null ? "mm" : rs.getUnit() );
	}

	/** A length in mm shown in the unit (mm, cm or in); "? unit" when it is unknown. */
	public static String formatLength( double mm, String unit )
	{
		// Units are compared exactly, and anything other than cm and in is shown as mm. For 12.5
		// mm, cm gives 1.25 and in about 0.49, each with two decimals; mm keeps one decimal.
		if( mm < 0 )
			return "? " + unit;
		if( unit.equals( "cm" ) )
			return NumberFormatter.format( (float) mm / 10.0f, 2 ) + " cm";
		if( unit.equals( "in" ) )
			return NumberFormatter.format( (float) mm / 25.4f, 2 ) + " in";
		return NumberFormatter.format( (float) mm, 1 ) + " mm";
	}
}
