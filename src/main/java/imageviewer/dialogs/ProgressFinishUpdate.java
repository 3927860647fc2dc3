/*
 * Runs when progress finishes: it shows the final time text, fills the bar to its maximum in
 * determinate mode and then disposes the dialog.
 */
package imageviewer.dialogs;

class ProgressFinishUpdate implements Runnable
{
	final ProgressDialog dialog;

	ProgressFinishUpdate(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void run()
	{
		dialog.timeValueLabel.setText(dialog.timeRemaining);
		//update the progress
		dialog.progressBar.setIndeterminate(false);
		dialog.progressBar.setValue(dialog.progressBar.getMaximum());
		dialog.dispose();
	}
}
