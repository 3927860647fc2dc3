/*
 * Passes each action event to onOk of the held NavigateFrameSelSeriesDialog, the same handler the
 * primary listener calls.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NavigateSecondaryActionListener implements ActionListener
{
	final NavigateFrameSelSeriesDialog dialog;

	NavigateSecondaryActionListener(NavigateFrameSelSeriesDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.onOk(e);
	}
}
