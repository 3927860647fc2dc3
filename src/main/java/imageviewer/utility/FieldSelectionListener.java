/*
 * On an action, focuses the text field and selects either all its text or nothing, leaving the
 * caret at the end; selectAll decides which.
 */
package imageviewer.utility;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTextField;

final class FieldSelectionListener
	implements ActionListener
{
	final JTextField field;

	final boolean selectAll;

	FieldSelectionListener(JTextField field, boolean selectAll)
	{
		this.field = field;
		this.selectAll = selectAll;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		field.requestFocus();
		if(selectAll)
			field.setSelectionStart(0);
		else
			field.setSelectionStart(field.getText().length());
		field.setSelectionEnd(field.getText().length());
	}
}
