/*
 * Passes every action event to onOk of the NavigateFrameSelSeriesDialog it holds, the same handler
 * the secondary listener calls.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class NavigatePrimaryActionListener implements ActionListener
{
	final NavigateFrameSelSeriesDialog dialog;

	NavigatePrimaryActionListener(NavigateFrameSelSeriesDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.onOk(e);
	}
}
