/*
 * Forwards each action event to onDuplicateClicked of the DicomPrinterPanel it holds, which copies
 * the selected printer under a new name.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class DuplicateActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	//methods
	
	DuplicateActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//DuplicateActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onDuplicateClicked(evt);
	}//actionPerformed
	
}//DuplicateActionListener
