/*
 * Shows an error dialog, parented to the querier's owner panel, saying the server burner query
 * failed; BurnerQuerier runs it on the event thread through invokeAndWait.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class BurnerQueryErrorNotifier implements Runnable {
	final BurnerQuerier querier;

	BurnerQueryErrorNotifier(BurnerQuerier querier) {
		this.querier = querier;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(
				querier.owner,
				ServiceLocator.getResources().getString(
						"err.dlg.getServerBurnersFailed.msg"),
				ServiceLocator.getResources().getString(
						"err.dlg.generic.title"), JOptionPane.ERROR_MESSAGE);
	}
}
