package imageviewer.hangingprotocol;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to onNumWindowsChanged of the owning ViewModePanel.
 */
class ViewModeChangeListener implements ChangeListener
{
	final ViewModePanel owner;
	
	//methods
	
	ViewModeChangeListener(ViewModePanel owner)
	{
		this.owner=owner;
	}//ViewModeChangeListener
	
	@Override
	public void stateChanged(ChangeEvent evt)
	{
		this.owner.onNumWindowsChanged(evt);
	}//stateChanged
	
}//ViewModeChangeListener
