/*
 * Tells the user how a finished export went, from a Runnable the progress listener queues on the
 * event thread. On success it shows an information message, or a warning when zero files were
 * exported. On failure it first shows the exporter's current stage text, if any stage was
 * recorded, and then always a generic export error. Every dialog is parented to the listener's
 * window.
 */
package imageviewer.commands;

import imageviewer.export.FileExporter;
import imageviewer.utility.GUIUtil;

import javax.swing.JOptionPane;

import elrono.resources.ServiceLocator;

class ExportCompletionNotifier implements Runnable {

	final FileExporter report;
    final ExportProgressListener owner;

	ExportCompletionNotifier(ExportProgressListener listener, FileExporter exporter) {
        owner = listener;
		report = exporter;
	}

	public void run() {
		if (report.isSucceeded()) {
			// A successful run that exported nothing (count 0) is reported as a warning, not as an
			// error.
			if (report.getExportedCount() > 0) {
                GUIUtil.showMessageDialog(owner.window,
						ServiceLocator.getResources().
								getString("export.exportCompletedOK.msg"),
						ServiceLocator.getResources().
								getString("msg.dlg.generic.title"),
                        JOptionPane.INFORMATION_MESSAGE);
			} else {
                GUIUtil.showMessageDialog(owner.window,
						ServiceLocator.getResources().
								getString("warn.nothingToExport.msg"),
						ServiceLocator.getResources().
								getString("warn.dlg.generic.title"),
                        JOptionPane.WARNING_MESSAGE);
			}
		} else {
			if (report.getStageCount() > 0) {
                GUIUtil.showMessageDialog(owner.window,
						report.getCurrentStage(),
						ServiceLocator.getResources().
								getString("err.dlg.generic.title"),
                        JOptionPane.ERROR_MESSAGE);
			}
            GUIUtil.showMessageDialog(owner.window,
					ServiceLocator.getResources().
							getString("export.exportError.msg"),
					ServiceLocator.getResources().
							getString("err.dlg.generic.title"),
                    JOptionPane.ERROR_MESSAGE);
		}
	}

}
