/*
 * An action handed to a dockable frame that does nothing when performed and always reports itself
 * disabled.
 */
package imageviewer.display;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class DockingActionHandler extends AbstractAction
{
	final MprFrame frame;

	DockingActionHandler(MprFrame frame)
	{
		this.frame = frame;
	}

	@Override
	public void actionPerformed(ActionEvent event)
	{
	}

	@Override
	public boolean isEnabled()
	{
		return false;
	}
}
