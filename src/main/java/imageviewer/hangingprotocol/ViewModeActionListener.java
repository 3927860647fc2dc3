package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to onDefaultViewLayoutChanged of the owning ViewModePanel.
 */
class ViewModeActionListener implements ActionListener
{
	final ViewModePanel owner;
	
	//methods
	
	ViewModeActionListener(ViewModePanel owner)
	{
		this.owner=owner;
	}//ViewModeActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onDefaultViewLayoutChanged(evt);
	}//actionPerformed
	
}//ViewModeActionListener
