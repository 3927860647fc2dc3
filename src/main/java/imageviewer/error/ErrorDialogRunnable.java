/*
 * Shows one error event in a message dialog on the Swing event thread, where ErrorDialogNotifier
 * schedules it. The event's severity chooses the dialog icon, and the title always comes from the
 * shared resource string for a generic error.
 */
package imageviewer.error;

import imageviewer.utility.GUIUtil;
import elrono.events.ErrorEvent;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

//
//	Runnable that does the nitty gritty of dialog management
//
class ErrorDialogRunnable implements Runnable {
	final ErrorEvent message;
	final ErrorDialogNotifier owner;
	
	/**
	 * Keeps the notifier so that run can use its parent component as the dialog's parent.
	 */
	ErrorDialogRunnable(ErrorDialogNotifier owner, ErrorEvent message) {
		this.owner = owner;
		this.message = message;
	}
	
	/**
	 * A severity other than 0, 1 or 2 matches no branch, so no dialog is shown.
	 */
	@Override
	public void run() {
		// severity 2: error, 1: warning, 0: information
		if (message.getSeverity() == 2) {
			GUIUtil.showMessageDialog(owner.parent, message.getMessage(), ServiceLocator.getInstance().getString("err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
		}
		else if (message.getSeverity() == 1) {
			GUIUtil.showMessageDialog(owner.parent, message.getMessage(), ServiceLocator.getInstance().getString("err.dlg.generic.title"), JOptionPane.WARNING_MESSAGE);
		}
		else if (message.getSeverity() == 0) {
			GUIUtil.showMessageDialog(owner.parent, message.getMessage(), ServiceLocator.getInstance().getString("err.dlg.generic.title"), JOptionPane.INFORMATION_MESSAGE);
		}
	}
}
