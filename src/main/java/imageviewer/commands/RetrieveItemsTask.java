/*
 * Queries the server for each selected item, hands the results to the exporter and then starts the
 * export. Each item gets its own cache-backed query helper, which is registered with the viewer's
 * controller and run recursively with series included. The progress dialog is started before the
 * loop and finished after it, so the export begins only once every query has returned.
 */
package imageviewer.commands;

import imageviewer.background.QueryServerHelper;
import imageviewer.dialogs.ProgressDialog;
import imageviewer.export.FileExporter;
import imageviewer.settings.ViewerSession;

import java.util.ArrayList;

import elrono.dicom2.Record;
import elrono.dicom2.Series;
import elrono.resources.ServiceLocator;

class RetrieveItemsTask implements Runnable {

	final ProgressDialog dialog;
	final ArrayList items;
	final FileExporter report;
    final ExportCommands owner;

    RetrieveItemsTask(ExportCommands commands, ProgressDialog progressDialog,
                      ArrayList list, FileExporter exporter) {
        owner = commands;
		dialog = progressDialog;
		items = list;
		report = exporter;
	}

	public void run() {
		dialog.progressStarted(this, 999999999,
				ServiceLocator.getResources().
				getString("queryServerProgrFrame.instProgressLabel"));
		for (int i = 0; i < items.size(); i++) {
			QueryServerHelper helper =
					new QueryServerHelper(
					ViewerSession.getInstance().getCache());
            owner.viewer.getController().register(helper);
			// Each item must be both a Record and a Series, since it is cast to each; an empty
			// list starts an export with no data sets added.
			helper.applyCriteria((Record) items.get(i));
            helper.setRecursive(true);
            helper.setSkipSeries(false);
			// query synchronously on this thread
			helper.run();
			// The item's data sets are handed on only after its query has returned.
			report.addDataSets(((Series) items.get(i)).toDataSet());
		}
		dialog.progressFinished(this,
				ServiceLocator.getResources().
				getString("queryServerProgrFrame.instProgressLabel"));
		report.startExport();
	}
}
