/*
 * Forwards each action event to onAddClicked of the DicomPrinterPanel it was built with;
 * DicomPrinterPanel attaches it to its add button.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AddActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	AddActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//AddActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onAddClicked(evt);
	}//actionPerformed
	
}//AddActionListener
