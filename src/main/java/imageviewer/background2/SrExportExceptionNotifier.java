/*
 * Shows the save-to-server error dialog, parented to the exporter's owner panel, when SrExporter's
 * export throws; it uses the same message key as SrExportFailureNotifier.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class SrExportExceptionNotifier implements Runnable {
	final SrExporter exporter;

	SrExportExceptionNotifier(SrExporter exporter) {
		this.exporter = exporter;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(
				exporter.owner,
				ServiceLocator.getResources().getString(
						"err.dlg.saveDcmFileToServerErr.msg"),
				ServiceLocator.getResources().getString(
						"err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
	}
}
