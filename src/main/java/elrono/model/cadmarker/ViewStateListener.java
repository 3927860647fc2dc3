/*
 * Callback contract: implementations get the ViewState together with the selected Rectangle
 * through one method, onViewStateChanged.
 */
package elrono.model.cadmarker;

import java.awt.Rectangle;

import elrono.cadmarker.ViewState;

/**
 * Receives a finished area selection with its rectangle in image pixels.
 */
public interface ViewStateListener {

	public void onViewStateChanged( ViewState state, Rectangle rect );
}
