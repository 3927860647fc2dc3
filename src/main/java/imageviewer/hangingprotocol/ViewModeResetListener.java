package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onResetLayout of the owning DisplaySettingsPanel.
 */
class ViewModeResetListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeResetListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeResetListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onResetLayout(evt);
	}//actionPerformed
	
}//ViewModeResetListener
