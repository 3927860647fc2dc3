/*
 * Runs on the event thread after a save: if the study status updater did not succeed it shows an
 * error message over the parent panel, and in both cases it then disposes the dialog, releasing
 * its holds and listeners.
 */
package imageviewer.dialogs;

import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class TranscribeFinishTask implements Runnable {
	final TranscribeDialog dialog;
	TranscribeFinishTask(TranscribeDialog dialog) {
		this.dialog = dialog;
	}
	@Override
	public void run() {
		if (!dialog.stSaver.isSucceeded()) {
		        GUIUtil.showMessageDialog(dialog.pnlParent, 
		                ServiceLocator.
		                getResources().getString("err.dlg.studyStatusTranscribedNotSet.msg"), 
		                ServiceLocator.
		                getResources().getString("err.dlg.generic.title"), 
		                JOptionPane.ERROR_MESSAGE);
			} 

		dialog.dispose();
	}
}
