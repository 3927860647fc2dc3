/*
 * Shows a warning dialog over the given window saying that no export options were selected; the
 * message and the generic warning title are both looked up through the service locator's
 * resources.
 */
package imageviewer.commands;

import imageviewer.utility.GUIUtil;

import java.awt.Window;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class NoExportOptionsWarning implements Runnable {

    final Window window;
    final ExportCommands owner;

	NoExportOptionsWarning(ExportCommands commands, Window w) {
        owner = commands;
        window = w;
	}

	public void run() {
        GUIUtil.showMessageDialog(window,
                ServiceLocator.getResources().
                        getString("export.noOptionsSelectedWarning.msg"),
                ServiceLocator.getResources().getString("warn.dlg.generic.title"),
                JOptionPane.WARNING_MESSAGE);
	}
}
