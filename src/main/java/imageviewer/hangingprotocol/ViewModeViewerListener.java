package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenFour of the owning ViewModePanel.
 */
class ViewModeViewerListener implements ActionListener
{
	final ViewModePanel owner;
	
	//methods
	
	ViewModeViewerListener(ViewModePanel owner)
	{
		this.owner=owner;
	}//ViewModeViewerListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenFour(evt);
	}//actionPerformed
	
}//ViewModeViewerListener
