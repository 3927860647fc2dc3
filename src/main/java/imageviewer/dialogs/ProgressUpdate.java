package imageviewer.dialogs;

/**
 * Posted for each progress report while the operation is active; an indeterminate bar keeps its
 * value and time unchanged.
 */
class ProgressUpdate implements Runnable
{
	final String        text;
	final ProgressDialog dialog;

	ProgressUpdate(ProgressDialog dialog, String text)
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
			
		//not indeterminate progress?
		if(!dialog.progressBar.isIndeterminate())
		{        	
			//updates the time remaining
			dialog.timeValueLabel.setText(dialog.timeRemaining);
			//update the progress
			dialog.progressBar.setValue(dialog.progressValue);
		}
	}
}
