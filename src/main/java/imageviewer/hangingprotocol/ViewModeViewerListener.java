package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenFour of the owning DisplaySettingsPanel.
 */
class ViewModeViewerListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeViewerListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeViewerListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenFour(evt);
	}//actionPerformed
	
}//ViewModeViewerListener
