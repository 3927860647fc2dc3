package imageviewer.hangingprotocol;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Mouse adapter for printer list
 */
class PrinterListMouseAdapter extends MouseAdapter
{
	/**
	 * Panel that receives the list's mouse clicks.
	 */
	final DicomPrinterPanel panel;
	
	/**
	 * Constructor
	 * @param panel managing panel
	 */
	PrinterListMouseAdapter(DicomPrinterPanel panel)
	{
		super();
		
		this.panel=panel;
	}//PrinterListMouseAdapter
	
	
	/**
	 * Mouse click event
	 * @param evt
	 */
	@Override
	public void mouseClicked(MouseEvent evt)
	{
		// All clicks go to the panel, which acts only on double-clicks.
		this.panel.handleListMouseClick(evt);
	}//mouseClicked

}//PrinterListMouseAdapter
