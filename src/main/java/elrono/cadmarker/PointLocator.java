/*
 * Declares one method mapping a CadMarker to a java.awt Point.
 */
package elrono.cadmarker;

import java.awt.Point;

public interface PointLocator {
	public Point locate(CadMarker marker);
}
