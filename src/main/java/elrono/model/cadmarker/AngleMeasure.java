/*
 * Computes an angle from the annotation's points. getAngleA picks two direction vectors by
 * angleIndex, scales them by the pixel spacing, and takes the arccos of their normalized dot
 * product; getAngleB and the label are derived from it. setAngleIndex also sets maxPoints, which
 * decides when the shape counts as complete.
 */
package elrono.model.cadmarker;

import java.awt.geom.Point2D;

import elrono.cadmarker.Annotation2;
import elrono.cadmarker.RenderSettings;
import elrono.model.DicomImage;
import elrono.util.NumberFormatter;

/**
 * The angle measurement. Angle index 0 takes three points, the vertex in the middle; index 1 takes
 * two lines of two points each (a Cobb angle). Angles are taken in mm, so a non square pixel
 * spacing gives the true angle.
 */
public class AngleMeasure extends Annotation2 implements AngleAnnotation
{
	protected int angleIndex = 0;

	public AngleMeasure( DicomImage image )
	{
		super( image );
		type = "MEAS_ANGLE";
		maxPoints = 3;
	}

	public void setAngleIndex( int index )
	{
		angleIndex = index;
		// A Cobb angle needs two lines of two points each; the vertex angle needs three points.
		maxPoints = index == 1 ? 4 : 3;
	}

	public int getAngleIndex()
	{
		return angleIndex;
	}

	/** Angle between the two legs in degrees, 0 to 180; 0 before the shape is complete. */
	public float getAngleA()
	{
		if( points.size() < maxPoints )
			return 0.0f;
		Point2D.Double a, b, c, d;
		if( angleIndex == 1 )
		{
			a = getPoint( 0 ); b = getPoint( 1 ); c = getPoint( 2 ); d = getPoint( 3 );
		}
		else
		{
			// Both legs leave the vertex
			a = getPoint( 1 ); b = getPoint( 0 ); c = getPoint( 1 ); d = getPoint( 2 );
		}
		// Spacing is sampled at the start of the first vector. A non-positive value falls back to
		// 1, so the angle is then computed in pixels.
		double sx = getSpacingX( (int) a.x, (int) a.y );
		double sy = getSpacingY( (int) a.x, (int) a.y );
		if( sx <= 0 || sy <= 0 )
		{
			sx = 1.0;
			sy = 1.0;
		}
		// Example: with spacing 0.5 in x and 1.0 in y, vertex (0,0) and legs to (10,0) and
		// (10,10), u=(5,0) and v=(5,10). That gives cos≈0.447 and 63.4 degrees, where the pixel
		// angle is 45.
		double ux = (b.x - a.x) * sx, uy = (b.y - a.y) * sy;
		double vx = (d.x - c.x) * sx, vy = (d.y - c.y) * sy;
		double lu = Math.sqrt( ux * ux + uy * uy ), lv = Math.sqrt( vx * vx + vy * vy );
		// A zero-length leg has no direction, so 0 is returned instead of dividing by zero.
		if( lu == 0 || lv == 0 )
			return 0.0f;
		// The quotient is clamped because rounding can push it just past ±1, where acos yields
		// NaN.
		double cos = Math.max( -1.0, Math.min( 1.0, (ux * vx + uy * vy) / (lu * lv) ) );
		return (float) Math.toDegrees( Math.acos( cos ) );
	}

	/** The supplementary angle. */
	public float getAngleB()
	{
		return points.size() < maxPoints ? 0.0f : 180.0f - getAngleA();
	}

	@Override
	public String getLabelText( RenderSettings rs )
	{
		if( points.size() < maxPoints )
			return "";
		return NumberFormatter.format( getAngleA(), 1 ) + "\u00B0 / " + NumberFormatter.format( getAngleB(), 1 ) + "\u00B0";
	}

	@Override
	public java.awt.Shape getShape()
	{
		// For a Cobb angle the two lines are separate segments; with three points only the first
		// line and the start of the second exist.
		if( angleIndex != 1 || points.size() < 3 )
			return super.getShape();
		java.awt.geom.GeneralPath path = new java.awt.geom.GeneralPath();
		path.moveTo( (float) getPoint( 0 ).x, (float) getPoint( 0 ).y );
		path.lineTo( (float) getPoint( 1 ).x, (float) getPoint( 1 ).y );
		path.moveTo( (float) getPoint( 2 ).x, (float) getPoint( 2 ).y );
		if( points.size() > 3 )
			path.lineTo( (float) getPoint( 3 ).x, (float) getPoint( 3 ).y );
		return path;
	}
}
