/*
 * On any action, moves focus to the given formatted field and selects all its text. It then
 * re-packs, revalidates and repaints the dialog and re-centres it on its viewer so the changed
 * layout fits.
 */
package imageviewer.dialogs;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFormattedTextField;

class FieldFocusListener implements ActionListener
{
	final JFormattedTextField		field;
	final NavigateFrameSelSeriesDialog	dialog;

	FieldFocusListener(NavigateFrameSelSeriesDialog dialog, JFormattedTextField field)
	{
		this.dialog   = dialog;
		this.field = field;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		field.requestFocus();
		field.selectAll();
		dialog.pack();
		dialog.revalidate();
		dialog.repaint();
		dialog.setLocationRelativeTo(dialog.viewer);
	}
}
