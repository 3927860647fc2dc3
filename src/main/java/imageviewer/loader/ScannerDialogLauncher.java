/*
 * Shows a FindStudiesDialog for a finished scan; LoadFileSetScanner.run queues it on the event
 * thread when several series are found.
 */
package imageviewer.loader;

import imageviewer.dialogs.FindStudiesDialog;

class ScannerDialogLauncher implements Runnable
{
	final LoadOptions op;
	final LoadFileSetScanner lfss;

	ScannerDialogLauncher(LoadFileSetScanner lfss, LoadOptions op)
	{
		this.lfss = lfss;
		this.op = op;
	}

	@Override
	public void run()
	{
		// Reads the scanner's seriesCollection, so it must run after scanFileSets has filled it.
		FindStudiesDialog dialog = new FindStudiesDialog(lfss.viewer, op.getScreen(), lfss.seriesCollection, op);
		dialog.setVisible(true);
	}
}
