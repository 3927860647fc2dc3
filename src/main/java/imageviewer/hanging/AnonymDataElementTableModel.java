/*
 * Table model for a set of AnonymDataElement rows that keeps a tag-to-element map for lookup by
 * tag beside a list kept sorted by tag for row order. Every add puts the element in both and
 * re-sorts the list, and every remove takes it out of both. The tag and custom-value columns come
 * from the element itself, and the other two columns come from VrTable lookups on the tag.
 */
package imageviewer.hanging;

import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import elrono.dictionary.VrTable;
import elrono.resources.ServiceLocator;

public class AnonymDataElementTableModel extends AbstractTableModel implements Cloneable {

	public AnonymDataElementTableModel copy() {
		AnonymDataElementTableModel copy = new AnonymDataElementTableModel();
		copy.copyFrom(this);
		return copy;
	}

	public void copyFrom(AnonymDataElementTableModel rhs) {
		// Clearing first makes copying replace rather than merge, and because each element is
		// copied, the two models share no element objects.
		clear();
		for (int idx=0;idx<rhs.elementList.size();++idx) {
			addElement(((AnonymDataElement)rhs.elementList.elementAt(idx)).copy());
		}
	}

	public void clear() {
		tagMap.clear();
		elementList.clear();
	}

	public Enumeration keys() {
		return tagMap.keys();
	}

	public AnonymDataElement getElementByTag(String tag) {
		return (AnonymDataElement)tagMap.get(tag);
	}

	public AnonymDataElement getElementAt(int row) {
		return (AnonymDataElement)elementList.elementAt(row);
	}

	public void addTag(String tag, String customValue) {
		AnonymDataElement ade=new AnonymDataElement(tag, customValue);
		tagMap.put(tag, ade);
		elementList.addElement(ade);
		// Re-sorting after each insert keeps row indexes in tag order; for example, adding tag "B"
		// and then tag "A" leaves "A" at row 0 and "B" at row 1.
		Collections.sort(elementList);
	}

	public void addElement(AnonymDataElement ade) {
		tagMap.put(ade.getTag(), ade);
		elementList.addElement(ade);
		Collections.sort(elementList);
	}

	public void removeByTag(String tag) {
		tagMap.remove(tag);
		// Only the first list entry with an equal tag is removed.
		for (int idx=0; idx<elementList.size(); ++idx) {
			AnonymDataElement ade=(AnonymDataElement)elementList.elementAt(idx);
			if (ade.getTag().equals(tag)) {
				elementList.removeElementAt(idx);
				break;
			}
		}
	}

	public void removeAt(int row) {
		AnonymDataElement ade=(AnonymDataElement)elementList.elementAt(row);
		tagMap.remove(ade.getTag());
		elementList.removeElementAt(row);
	}

	@Override
	public int getColumnCount() {
		return 4;
	}

	@Override
	public int getRowCount() {
		return elementList.size();
	}

	@Override
	public String getColumnName(int columnIndex) {
		if (columnIndex==0) return ServiceLocator.getResources().getString("anonymPrefsFrame.dataElemTagColCaption");
		if (columnIndex==1) return ServiceLocator.getResources().getString("anonymPrefsFrame.dataElemVRColCaption");
		if (columnIndex==2) return ServiceLocator.getResources().getString("anonymPrefsFrame.dataElemNameColCaption");
		if (columnIndex==3) return ServiceLocator.getResources().getString("anonymPrefsFrame.dataElemValueColCaption");
		return "";
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		AnonymDataElement ade=null;
		// A row past the end yields a null cell instead of an exception.
		if (rowIndex<elementList.size())
			ade = (AnonymDataElement)elementList.elementAt(rowIndex);
		if (ade==null)
			return null;
		if (columnIndex==0)
			return ade.getTag();
		if (columnIndex==1)
			return VrTable.getVr(ade.getTag());
		if (columnIndex==2)
			return VrTable.getName(ade.getTag());
		if (columnIndex==3) {
			String customValue=ade.getCustomValue();
			if (customValue!=null)
				return customValue;
			// With no custom value, the fourth column shows a localized placeholder label instead
			// of an empty cell.
			return ServiceLocator.getResources().getString("anonymPrefsFrame.stdDataElems.noCustValueLabel");
		}
		return "";
	}

	@Override
	public Object clone() {
		return copy();
	}

	private Hashtable tagMap = new Hashtable();
	private Vector elementList = new Vector();

}
