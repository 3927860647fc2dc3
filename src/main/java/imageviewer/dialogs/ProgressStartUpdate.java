/*
 * Prepares a ProgressDialog for a new operation. It replaces the message only when the text is
 * non-null, configures the bar and time labels from progressMax and timeRemaining, centres the
 * dialog, and shows it only while the owner exists and is visible.
 */
package imageviewer.dialogs;

class ProgressStartUpdate implements Runnable
{
	final String        text;
	final ProgressDialog dialog;

	ProgressStartUpdate(ProgressDialog dialog, String text)
	{
		this.dialog = dialog;
		this.text   = text;
	}

	@Override
	public void run()
	{
		//new message to display?
		if (text != null)
			dialog.messageLabel.setText(text);

		// Any maximum other than exactly 999999999 gives a determinate bar from 0 to progressMax
		// with the time labels shown. That one value hides the time labels and makes the bar
		// indeterminate, so ProgressUpdate then skips value updates.
		if(dialog.progressMax != 999999999)
		{
			dialog.timeRemainingLabel.setVisible(true);
			dialog.timeValueLabel.setVisible(true);
			dialog.timeValueLabel.setText(dialog.timeRemaining);
			dialog.progressBar.setStringPainted(true);
			dialog.progressBar.setIndeterminate(false);
			dialog.progressBar.setMinimum(0);
			dialog.progressBar.setMaximum(dialog.progressMax);
			dialog.progressBar.setValue(0);
			dialog.validate();
		}
		else
		{
			dialog.timeRemainingLabel.setVisible(false);
			dialog.timeValueLabel.setVisible(false);
			dialog.progressBar.setStringPainted(false);
			dialog.progressBar.setIndeterminate(true);
			dialog.validate();
		}

		// The dialog is centred before it is made visible, so it appears in place.
		dialog.centerOnOwner();
		//show the alert window only if our parent is visible
		if(dialog.getOwner() != null && dialog.getOwner().isVisible())
			dialog.setVisible(true);
	}
}
