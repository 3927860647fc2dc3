/*
 * Forwards each action event to onRemoveClicked of the DicomPrinterPanel it holds, which deletes
 * the selected printer row.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RemoveActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	//methods
	
	RemoveActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//RemoveActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onRemoveClicked(evt);
	}//actionPerformed
	
}//RemoveActionListener
