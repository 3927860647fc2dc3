/*
 * Implemented by HvDistance, which re-snaps its end point when the distance type changes.
 */
package elrono.model.cadmarker;

/**
 * A distance shown as a pixel value and a real value, of distance type 0 (vertical) or 1 (horizontal).
 */
public interface MeasureAnnotation {

	public double getXValue();

	public double getYValue();

	public int getDistanceType();

	public void setDistanceType(int type);
}
