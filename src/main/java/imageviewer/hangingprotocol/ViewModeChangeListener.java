package imageviewer.hangingprotocol;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Forwards every change event to onThumbSizeChanged of the owning DisplaySettingsPanel.
 */
class ViewModeChangeListener implements ChangeListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeChangeListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeChangeListener
	
	@Override
	public void stateChanged(ChangeEvent evt)
	{
		this.owner.onThumbSizeChanged(evt);
	}//stateChanged
	
}//ViewModeChangeListener
