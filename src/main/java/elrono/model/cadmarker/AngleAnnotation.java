/*
 * Exposes both angles as floats; AngleMeasure returns 0 until complete.
 */
package elrono.model.cadmarker;

/**
 * An angle measurement; the two angles add up to 180 degrees.
 */
public interface AngleAnnotation {

	public float getAngleA();

	public float getAngleB();
}
