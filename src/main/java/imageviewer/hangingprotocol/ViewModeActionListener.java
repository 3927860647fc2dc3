package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenOne of the owning DisplaySettingsPanel.
 */
class ViewModeActionListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeActionListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenOne(evt);
	}//actionPerformed
	
}//ViewModeActionListener
