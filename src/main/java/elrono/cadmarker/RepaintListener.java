package elrono.cadmarker;

import java.awt.Rectangle;

/**
 * Receives the view state with the clip rectangle to repaint.
 */
public interface RepaintListener {

	public void onRepaint( ViewState state, Rectangle clip );
}
