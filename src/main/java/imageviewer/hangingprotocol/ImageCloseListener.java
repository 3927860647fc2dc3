/*
 * Forwards each action event to onDuplicateView2 of the HangingProtocolPanel2 it was built with,
 * passing the event on unchanged.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ImageCloseListener implements ActionListener
{
	final HangingProtocolPanel2 owner;
	
	//methods
	
	ImageCloseListener(HangingProtocolPanel2 owner)
	{
		this.owner=owner;
	}//ImageCloseListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.owner.onDuplicateView2(evt);
	}//actionPerformed
	
}//ImageCloseListener
