/*
 * Callback contract: whatever registers an implementation gets each such ViewEvent through
 * onViewEvent.
 */
package elrono.model.cadmarker;

import elrono.cadmarker.ViewEvent;

/**
 * Receives a finished distance measurement that asks for a follow-up, such as a calibration.
 */
public interface ViewEventListener {

	public void onViewEvent( ViewEvent event );
}
