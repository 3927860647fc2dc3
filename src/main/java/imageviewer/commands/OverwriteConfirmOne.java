/*
 * Accepts an existing export file only after a yes/no prompt run on the event thread records an
 * answer equal to JOptionPane.YES_NO_OPTION in a one-slot array.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import java.awt.Window;
import java.io.File;

import javax.swing.JOptionPane;

import elrono.fileio.FileAcceptor;

class OverwriteConfirmOne implements FileAcceptor {

    final Window window;
    final ExportCommands owner;

	OverwriteConfirmOne(ExportCommands commands, Window w) {
        owner = commands;
        window = w;
	}

	@Override
	public boolean accept(Object sender, File pathname) {
		// filled in by the dialog on the event thread
		final int[] result = new int[1];
		GUIUtil.runOnEventThread(new OverwriteConfirmOneTask(this,
				result, pathname), true);
		return result[0] == JOptionPane.YES_NO_OPTION;
	}
}
