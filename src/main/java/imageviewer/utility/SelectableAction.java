package imageviewer.utility;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

// Action for toggle components (such as check boxes) that tracks the selected state
// through the SELECTED_KEY property.
public class SelectableAction
	extends AbstractAction
{
	private boolean selected = false;

	private String name = "";

	public SelectableAction(String name)
	{
		this.name = name;
		// Starts unselected, so a bound check box starts unchecked.
		putValue(SELECTED_KEY, selected);
		putValue(NAME, this.name);
	}

	public boolean getSelected()
	{
		return selected;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
		// A bound toggle button updates SELECTED_KEY before firing, so this mirrors the
		// component's state into selected. A missing value keeps the last state.
		Boolean value = (Boolean)getValue(SELECTED_KEY);
		if(value != null)
			selected = value.booleanValue();
	}
}
