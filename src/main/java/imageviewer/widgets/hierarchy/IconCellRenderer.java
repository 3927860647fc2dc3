/*
 * Renders the first column of a study table with a wait icon if that row's study is locked and
 * with a study icon otherwise.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

// Renderer showing a wait icon for locked studies and a study icon otherwise
public class IconCellRenderer extends DefaultTableCellRenderer
{

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		JLabel comp;
		if(column == 0) {
			if(value != null) {
				comp = (JLabel)super.getTableCellRendererComponent(table, value.toString(), isSelected, hasFocus, row, column);
			} else {
				comp = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
			}
			// The view row is mapped through any sorting wrappers to the StudyTableModel row,
			// because getStudyAt expects a model index.
			int actualRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, StudyTableModel.class);
			if(((StudyTable)table).getStudyModel().getStudyAt(actualRow).isLocked()) {
				comp.setIcon(PatientStudyTable.WAIT_ICON);
			} else {
				comp.setIcon(PatientStudyTable.STUDY_ICON);
			}
		} else {
			comp = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// DefaultTableCellRenderer returns itself for every cell, so without clearing here the
			// first column's icon would carry over.
			comp.setIcon(null);
		}
		return comp;
	}
}
