package elrono.cadmarker;

import java.awt.Point;

import elrono.model.cadmarker.PointSource;

/**
 * Reports the origin of the view a point source is drawn in.
 */
public interface RepaintListener {

	public Point getOrigin( PointSource source );
}
