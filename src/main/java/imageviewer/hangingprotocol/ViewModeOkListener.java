package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenTwo of the owning DisplaySettingsPanel.
 */
class ViewModeOkListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeOkListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeOkListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenTwo(evt);
	}//actionPerformed
	
}//ViewModeOkListener
