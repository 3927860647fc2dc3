/*
 * Forwards each action event to onRemoveAllClicked of the DicomPrinterPanel it holds, which
 * empties the working printer list.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveAllActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	//methods
	
	RemoveAllActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//RemoveAllActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onRemoveAllClicked(evt);
	}//actionPerformed
	
}//RemoveAllActionListener
