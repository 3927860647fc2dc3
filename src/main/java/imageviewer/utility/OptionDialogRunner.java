/*
 * Builds and shows a document-modal option dialog and reports the chosen value through the shared
 * result array. With no components, the pane uses the plain message and option types. Otherwise
 * each SelectableAction becomes a check box bound to that action, the array becomes the pane's
 * options and optionType is ignored. The dialog joins the shared openDialogs list before it is
 * shown, so OptionPaneValueListener can dispose it, along with every other listed dialog, once a
 * value is chosen.
 */
package imageviewer.utility;

import java.awt.Component;
import java.awt.Dialog;
import java.util.ArrayList;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

final class OptionDialogRunner
	implements Runnable
{
	final Object[] components;

	final String message;

	final int messageType;

	final int optionType;

	final Object initialValue;

	final Component parentComponent;

	final String dialogTitle;

	final Object[] result;

	final ArrayList openDialogs;

	OptionDialogRunner(Object[] components, String message, int messageType, int optionType,
		Object initialValue, Component parentComponent, String dialogTitle, Object[] result,
		ArrayList openDialogs)
	{
		this.components = components;
		this.message = message;
		this.messageType = messageType;
		this.optionType = optionType;
		this.initialValue = initialValue;
		this.parentComponent = parentComponent;
		this.dialogTitle = dialogTitle;
		this.result = result;
		this.openDialogs = openDialogs;
	}

	public void run()
	{
		JOptionPane pane;
		Object selection = null;
		if(components == null)
			pane = new JOptionPane(message, messageType, optionType);
		else
		{
			Object[] os = new Object[components.length];
			for(int index = 0; index < os.length; index++)
				if(components[index] instanceof SelectableAction)
				{
					SelectableAction selectable = (SelectableAction)components[index];
					os[index] = new JCheckBox(selectable);
				}
				else
					os[index] = components[index];
			if(initialValue != null)
				pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null,
					os, initialValue);
			else
				pane = new JOptionPane(message, messageType, JOptionPane.DEFAULT_OPTION, null,
					os);
		}
		JDialog dialog = pane.createDialog(parentComponent, dialogTitle);
		dialog.setLocationRelativeTo(parentComponent);
		// Document-modal blocks input only to windows of the same top-level document, not the
		// whole application.
		dialog.setModalityType(Dialog.ModalityType.DOCUMENT_MODAL);
		pane.addPropertyChangeListener(new OptionPaneValueListener(this));
		openDialogs.add(dialog);
		dialog.setVisible(true);
	}
}
