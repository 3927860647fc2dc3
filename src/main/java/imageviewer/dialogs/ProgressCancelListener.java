/*
 * Hands each action event to the ProgressDialog's onCancel, which marks it cancelled and notifies
 * its listener if one is set.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ProgressCancelListener implements ActionListener
{
	final ProgressDialog dialog;

	ProgressCancelListener(ProgressDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.onCancel(e);
	}
}
