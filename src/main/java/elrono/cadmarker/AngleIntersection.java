package elrono.cadmarker;

/**
 * Class that holds info about angle to ONE line.
 */
public class AngleIntersection {
	// Holds angle value to the the line

	protected float			angle1;
	// Invereted, holds angle value to the the line but to the other side of
	// this line, i.e. everything is reverted. E.g if line has 45° angle, then
	// here angle2 will hold a 135.
	protected float			angle2;
	/**
	 * The other line, not the one holding this entry.
	 */
	protected MeasurementLine	line;  // line to which this angles "points"
	final ViewController		controller;

	/**
	 * Angles are in degrees. computeMetrics sets them to sum to 180 and also sets the line.
	 */
	public AngleIntersection( ViewController controller ) {
		this.controller = controller;
		angle1 = 0.0f;
		angle2 = 0.0f;
	}

	// Getters
	public float getAngle1() {
		return angle1;
	}

	public float getAngle2() {
		return angle2;
	}

	public MeasurementLine getLine() {
		return line;
	}

	// Setters
	public void setAngle1( float angle1 ) {
		this.angle1 = angle1;
	}

	public void setAngle2( float angle2 ) {
		this.angle2 = angle2;
	}

	public void setLine( MeasurementLine ls ) {
		this.line = ls;
	}
}
