package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenFive of the owning ViewModePanel.
 */
class ViewModeScreenListener implements ActionListener
{
	final ViewModePanel owner;
	
	//methods
	
	ViewModeScreenListener(ViewModePanel owner)
	{
		this.owner=owner;
	}//ViewModeScreenListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenFive(evt);
	}//actionPerformed
	
}//ViewModeScreenListener
