/*
 * Splits export progress events by message text. Events whose message is "Global" (any case) go to
 * the optional delegate; all others drive the progress dialog, always with a localized
 * per-instance label in place of the caller's text. progressChanged updates the dialog for every
 * event and also forwards Global ones. When the Global run finishes, a completion notice is queued
 * on the event thread before the delegate is told.
 */
package imageviewer.commands;

import imageviewer.dialogs.ProgressDialog;
import imageviewer.export.FileExporter;
import imageviewer.utility.GUIUtil;

import java.awt.Window;

import elrono.progress.ProgressListener;
import elrono.resources.ServiceLocator;

class ExportProgressListener implements ProgressListener {

    final ProgressListener delegate;
	final ProgressDialog dialog;
    final Window window;
    final ExportCommands owner;

    ExportProgressListener(ExportCommands commands, ProgressListener listener,
                           ProgressDialog progressDialog, Window w) {
        owner = commands;
        delegate = listener;
		dialog = progressDialog;
        window = w;
	}

	@Override
	public void progressStarted(Object sender, int value, String msg) {
		// msg must not be null, because equalsIgnoreCase is called on it, and the same holds in
		// the other two callbacks.
		if (msg.equalsIgnoreCase("Global")) {
			FileExporter report = (FileExporter) sender;
			if (delegate != null)
				delegate.progressStarted(sender, value, msg);
		} else {
			dialog.progressStarted(sender, value,
					ServiceLocator.getResources().
					getString("filesExportProgrFrame.instProgressLabel"));
		}
	}

	@Override
	public void progressChanged(Object sender, int value, String msg) {
		dialog.progressChanged(sender, value,
				ServiceLocator.getResources().
				getString("filesExportProgrFrame.instProgressLabel"));
		if (msg.equalsIgnoreCase("Global")) {
			FileExporter report = (FileExporter) sender;
			if (delegate != null)
				delegate.progressChanged(sender, value, msg);
		}
	}

	@Override
	public void progressFinished(Object sender, String msg) {
		if (msg.equalsIgnoreCase("Global")) {
			FileExporter report = (FileExporter) sender;
			// The notifier reads success, exported count and stage text from this exporter when it
			// runs on the event thread.
			GUIUtil.runOnEventThread(
					new ExportCompletionNotifier(this,
							report), false);
			if (delegate != null)
				delegate.progressFinished(sender, msg);
		} else {
			dialog.progressFinished(sender, ServiceLocator.getResources().
					getString("filesExportProgrFrame.instProgressLabel"));
		}
	}
}
