/*
 * Forwards each action event to onMoveDownClicked of the DicomPrinterPanel it holds, which swaps
 * the selected printer with the next row.
 */
package imageviewer.hangingprotocol;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class MoveDownActionListener implements ActionListener
{
	final DicomPrinterPanel panel;
	
	//methods
	
	MoveDownActionListener(DicomPrinterPanel panel)
	{
		this.panel=panel;
	}//MoveDownActionListener
	
	@Override
	public void actionPerformed(ActionEvent evt)
	{
		this.panel.onMoveDownClicked(evt);
	}//actionPerformed
	
}//MoveDownActionListener
