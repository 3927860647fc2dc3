/*
 * Forwards each action event to onViewSelectionChanged1 of the HangingProtocolPanel2 it was built
 * with, passing the event on unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageSelectListener implements ActionListener
{
	final HangingProtocolPanel2 owner;
	
	//methods
	
	ImageSelectListener(HangingProtocolPanel2 owner)
	{
		this.owner=owner;
	}//ImageSelectListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onViewSelectionChanged1(evt);
	}//actionPerformed
	
}//ImageSelectListener
