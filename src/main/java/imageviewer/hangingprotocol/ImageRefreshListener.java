package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards every action event to the add handler of the second view row of the owning HangingProtocolPanel2.
 */
class ImageRefreshListener implements ActionListener
{
	final HangingProtocolPanel2 owner;
	
	//methods
	
	ImageRefreshListener(HangingProtocolPanel2 owner)
	{
		this.owner=owner;
	}//ImageRefreshListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.addButton2ActionPerformed(evt);
	}//actionPerformed
	
}//ImageRefreshListener
