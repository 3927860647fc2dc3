/*
 * Shows an error dialog, parented to the given screen panel, saying the export path name is
 * invalid; the message and the generic error title come from the localized resources.
 */
package imageviewer.commands;

import imageviewer.jobs.ScreenPanel;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class InvalidExportPathError implements Runnable {

    final ScreenPanel study;
    final ExportCommands owner;

	InvalidExportPathError(ExportCommands commands, ScreenPanel panel) {
        owner = commands;
        study = panel;
	}

	public void run() {
        GUIUtil.showMessageDialog(study,
                ServiceLocator.getResources().
                        getString("export.invalidExpPathnameError.msg"),
                ServiceLocator.getResources().getString("err.dlg.generic.title"),
                JOptionPane.ERROR_MESSAGE);
	}
}
