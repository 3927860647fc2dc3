/*
 * Forwards each action event to onEditClicked of the DicomPrinterPanel it holds; DicomPrinterPanel
 * attaches it to its edit button.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class EditActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	EditActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//EditActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onEditClicked(evt);
	}//actionPerformed
	
}//EditActionListener
