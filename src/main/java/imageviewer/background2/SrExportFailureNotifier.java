/*
 * Shows the save-to-server error dialog, parented to the exporter's owner panel, when the server
 * answers anything other than SUCCESS.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class SrExportFailureNotifier implements Runnable {
	final SrExporter exporter;

	SrExportFailureNotifier(SrExporter exporter) {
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
