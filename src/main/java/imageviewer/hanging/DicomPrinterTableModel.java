/*
 * Swing table model that lists DicomPrinter objects in insertion order and shows the name, AE
 * title and host for each row. Every change to the list schedules a full table refresh on the
 * Swing event thread through TableRefreshTask, so listeners are notified there even when the
 * change is made on another thread.
 */
package imageviewer.hanging;

import imageviewer.utility.GUIUtil;

import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import elrono.resources.ServiceLocator;

public class DicomPrinterTableModel extends AbstractTableModel implements Cloneable {
	
	public DicomPrinterTableModel copy() {
		DicomPrinterTableModel copy = new DicomPrinterTableModel();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(DicomPrinterTableModel rhs) {
		if (rhs!=null) {
			// Each source printer is copied, so edits in one model do not reach the other, and
			// every add schedules its own refresh.
			removeAllPrinters();
			for (int idx=0;idx<rhs.getPrinterCount();++idx) {
				addPrinter(rhs.getPrinter(idx).copyPrinter());
			}
		}
	}

	public void refreshView()
	{
		GUIUtil.runOnEventThread(
				new TableRefreshTask(this),
				false);
	}

	public void addPrinter(DicomPrinter dp) {
		printers.addElement(dp);
		refreshView();
	}

	public int getPrinterCount() {
		return printers.size();
	}

	public DicomPrinter getPrinter(int idx) {
		// An index at or past the end returns null instead of throwing.
		if (idx>=printers.size())
			return null;
		return (DicomPrinter)printers.elementAt(idx);
	}

	public DicomPrinter findPrinterByName(String name) {
		for (int idx=0; idx<printers.size(); ++idx) {
			DicomPrinter dp=(DicomPrinter)printers.elementAt(idx);
			// Names are compared exactly and case-sensitively, and the first match wins.
			if (dp.getName().equals(name))
				return dp;
		}
		return null;
	}

	public void removeAllPrinters() {
		printers.removeAllElements();
		refreshView();
	}

	public void removePrinter(int idx) {
		// An index past the end removes nothing, but a refresh is still scheduled.
		if (idx<printers.size())
			printers.removeElementAt(idx);
		refreshView();
	}

	public void setPrinter(DicomPrinter dicomPrinter, int selectedIndex) {
		// Replaces the printer at that position; the index must already exist in the list.
		printers.setElementAt(dicomPrinter, selectedIndex);
		refreshView();
	}

	@Override
	public int getColumnCount() {
		return 3;
	}

	@Override
	public int getRowCount() {
		return getPrinterCount();
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex==0) return ServiceLocator.getResources().getString("dicomPrinter.nameCaption");
		if (columnIndex==1) return ServiceLocator.getResources().getString("dicomPrinter.aeTitleCaption");
		if (columnIndex==2) return ServiceLocator.getResources().getString("dicomPrinter.hostNameCaption");
		return "";
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		DicomPrinter dp = (DicomPrinter)printers.elementAt(rowIndex);
		if (dp==null) return null;
		if (columnIndex==0) return dp.getName();
		if (columnIndex==1) return dp.getAeTitle();
		if (columnIndex==2) return dp.getHost();
		return null;
	}

	@Override
	public Object clone() {
		return copy();
	}

	private Vector printers = new Vector();
}
