/*
 * Opens the server burner dialog on the event thread, using the viewer, owner panel, burner list
 * and dialog flag gathered by a BurnerQuerier.
 */
package imageviewer.background2;

import imageviewer.export.ServerBurnerDialog;

class BurnerDialogShower implements Runnable {
	final BurnerQuerier querier;

	BurnerDialogShower(BurnerQuerier querier) {
		this.querier = querier;
	}

	@Override
	public void run() {
		(new ServerBurnerDialog(querier.imageViewer,
				querier.owner, querier.burners, querier.showDialog)).setVisible(true);
	}
}
