/*
 * Forwards every action event, unchanged, to the onAction method of the ImageInfoDialog given at
 * construction.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DelegatingActionListener implements ActionListener
{
	final ImageInfoDialog dialog;

	DelegatingActionListener(ImageInfoDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		dialog.onAction(e);
	}
}
