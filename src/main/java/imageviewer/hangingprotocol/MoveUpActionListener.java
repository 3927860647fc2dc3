/*
 * Forwards each action event to onMoveUpClicked of the DicomPrinterPanel it holds, which swaps the
 * selected printer upward.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveUpActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	//methods
	
	MoveUpActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//MoveUpActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onMoveUpClicked(evt);
	}//actionPerformed
	
}//MoveUpActionListener
