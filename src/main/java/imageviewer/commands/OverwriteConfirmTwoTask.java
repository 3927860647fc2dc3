/*
 * Displays the yes/no overwrite warning for one file over the acceptor's window and puts the
 * user's choice into slot 0 of the shared array. The text is the pre-warning message, the file's
 * absolute path and the post-warning message, joined with single spaces.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import java.io.File;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class OverwriteConfirmTwoTask implements Runnable {
	
	final int[] result;
	final File file;
	final OverwriteConfirmTwo owner;
	
	OverwriteConfirmTwoTask(OverwriteConfirmTwo acceptor, int[] answer, File f) {
		owner = acceptor;
		result = answer;
		file = f;
	}

	public void run() {
        result[0] =  GUIUtil.
        showWarningDialog(owner.window,
                ServiceLocator.getResources().
                getString("export.fileExistsPreWarning.msg")+
                " " + file.getAbsolutePath() + " " +
                ServiceLocator.getResources().
                getString("export.fileExistsPostWarning.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.YES_NO_OPTION);
	}
}
