/*
 * Forwards each action event to onViewSelectionChanged2 of the HangingProtocolPanel2 it was built
 * with, passing the event on unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageActionListener implements ActionListener
{
	final HangingProtocolPanel2 owner;
	
	//methods
	
	ImageActionListener(HangingProtocolPanel2 owner)
	{
		this.owner=owner;
	}//ImageActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onViewSelectionChanged2(evt);
	}//actionPerformed
	
}//ImageActionListener
