package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenFive of the owning DisplaySettingsPanel.
 */
class ViewModeScreenListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeScreenListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeScreenListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenFive(evt);
	}//actionPerformed
	
}//ViewModeScreenListener
