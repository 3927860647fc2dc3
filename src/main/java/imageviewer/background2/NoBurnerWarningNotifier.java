/*
 * Shows a warning dialog, parented to the querier's owner panel, saying the server listed no
 * burners; BurnerQuerier runs it on the event thread through invokeAndWait.
 */
package imageviewer.background2;

import imageviewer.utility.GUIUtil;
import elrono.resources.ServiceLocator;

import javax.swing.JOptionPane;

class NoBurnerWarningNotifier implements Runnable {
	final BurnerQuerier querier;

	NoBurnerWarningNotifier(BurnerQuerier querier) {
		this.querier = querier;
	}

	@Override
	public void run() {
		GUIUtil.showMessageDialog(
				querier.owner,
				ServiceLocator.getResources().getString(
						"warn.dlg.noServerBurnersWarn.msg"),
				ServiceLocator.getResources().getString(
						"warn.dlg.generic.title"),
				JOptionPane.WARNING_MESSAGE);
	}
}
