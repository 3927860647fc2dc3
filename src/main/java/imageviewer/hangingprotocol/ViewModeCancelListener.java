package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onScreenThree of the owning DisplaySettingsPanel.
 */
class ViewModeCancelListener implements ActionListener
{
	final DisplaySettingsPanel owner;
	
	//methods
	
	ViewModeCancelListener(DisplaySettingsPanel owner)
	{
		this.owner=owner;
	}//ViewModeCancelListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onScreenThree(evt);
	}//actionPerformed
	
}//ViewModeCancelListener
