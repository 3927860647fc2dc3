package imageviewer.error;

import java.awt.Component;

import javax.swing.SwingUtilities;

import elrono.events.ErrorListener;
import elrono.events.ErrorEvent;

//
//	Error callback that shows messages in a dialog.  
//
public class ErrorDialogNotifier implements ErrorListener {

	/**
	 * Read by ErrorDialogRunnable when the dialog is shown, not when the error arrives.
	 */
	Component parent = null;
	
	public ErrorDialogNotifier(Component parent) {
		this.parent = parent;
	}
	
	//
	//	Event handler
	//
	@Override
	public void onError(ErrorEvent message) {
		// execute dialog in event dispatcher thread only so as to not freeze the caller
		SwingUtilities.invokeLater(new ErrorDialogRunnable(this, message));
	}
}
