/*
 * Holds one region's pixel bounds, axis units and per-pixel sizes as plain mutable values, all
 * zero until a setter runs. Nothing here relates one field to another.
 */
package elrono.model;

/**
 * One ultrasound region of the Sequence of Ultrasound Regions (0018,6011): its bounds in pixels
 * (inclusive), the physical units of its axes (3 = cm) and the physical size of one pixel along
 * each axis.
 */
public class SpatialRegion {
	/**
	 * With inclusive bounds the width is regionMaxX - regionMinX + 1, so 10 to 109 is 100 pixels.
	 */
	private int regionMinX = 0;
	private int regionMinY = 0;
	private int regionMaxX = 0;
	private int regionMaxY = 0;
	/**
	 * A unit code per axis; 0 is the value before a setter runs.
	 */
	private int physicalUnitsX = 0;
	private int physicalUnitsY = 0;
	/**
	 * The size of one pixel in its axis's units, e.g. 0.01 with unit 3 is 0.01 cm, or 0.1 mm, per
	 * pixel.
	 */
	private double physicalDeltaX = 0.0;
	private double physicalDeltaY = 0.0;

	public int getRegionMinX() {
		return regionMinX;
	}

	public void setRegionMinX(int regionMinX) {
		this.regionMinX = regionMinX;
	}

	public int getRegionMinY() {
		return regionMinY;
	}

	public void setRegionMinY(int regionMinY) {
		this.regionMinY = regionMinY;
	}

	public int getRegionMaxX() {
		return regionMaxX;
	}

	public void setRegionMaxX(int regionMaxX) {
		this.regionMaxX = regionMaxX;
	}

	public int getRegionMaxY() {
		return regionMaxY;
	}

	public void setRegionMaxY(int regionMaxY) {
		this.regionMaxY = regionMaxY;
	}

	public int getPhysicalUnitsX() {
		return physicalUnitsX;
	}

	public void setPhysicalUnitsX(int physicalUnitsX) {
		this.physicalUnitsX = physicalUnitsX;
	}

	public int getPhysicalUnitsY() {
		return physicalUnitsY;
	}

	public void setPhysicalUnitsY(int physicalUnitsY) {
		this.physicalUnitsY = physicalUnitsY;
	}

	public double getPhysicalDeltaX() {
		return physicalDeltaX;
	}

	public void setPhysicalDeltaX(double physicalDeltaX) {
		this.physicalDeltaX = physicalDeltaX;
	}

	public double getPhysicalDeltaY() {
		return physicalDeltaY;
	}

	public void setPhysicalDeltaY(double physicalDeltaY) {
		this.physicalDeltaY = physicalDeltaY;
	}
}
