/*
 * When the option pane's "value" property changes, stores the new value in slot 0 of the runner's
 * result array and disposes every dialog in the runner's openDialogs list.
 */
package imageviewer.utility;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;

class OptionPaneValueListener
	implements PropertyChangeListener
{
	final OptionDialogRunner owner;

	OptionPaneValueListener(OptionDialogRunner owner)
	{
		this.owner = owner;
	}

	public void propertyChange(PropertyChangeEvent event)
	{
		if(event.getPropertyName().equals("value"))
		{
			owner.result[0] = event.getNewValue();
			for(int i = 0; i < owner.openDialogs.size(); i++)
				((JDialog)owner.openDialogs.get(i)).dispose();
		}
	}
}
