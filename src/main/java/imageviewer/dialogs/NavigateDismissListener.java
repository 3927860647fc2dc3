/*
 * Forwards each action event to onCancel of the NavigateFrameSelSeriesDialog passed in at
 * construction.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NavigateDismissListener implements ActionListener
{
	final NavigateFrameSelSeriesDialog dialog;

	NavigateDismissListener(NavigateFrameSelSeriesDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.onCancel(e);
	}
}
