/*
 * Exposes a drawing mode number; PolyAnnotation returns its kind here.
 */
package elrono.model.cadmarker;

/**
 * A shape whose measurement type tells how it is drawn; types 1 and 2 take a point per press and follow the mouse.
 */
public interface Measurement {

	public int getMeasurementType();
}
