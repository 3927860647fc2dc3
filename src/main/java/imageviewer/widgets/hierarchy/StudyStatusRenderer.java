/*
 * Renders the patient-name column of a StudyListTable as text plus an icon chosen by the study's
 * level, first mapping the view row to the model row; other columns render as plain text.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.TableModelWrapperUtils;

import elrono.dicom2.Study;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class StudyStatusRenderer extends DefaultTableCellRenderer
{
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
        StudyListTable studyTable = (StudyListTable) table;
        if (column == StudyTableModel2.COLUMN_PATIENT_NAME)
        {
            JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            int actualIndex = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, StudyTableModel2.class);
            Study st = studyTable.getTableModel().getStudy(actualIndex);
            // Level 1 shows the prefetching icon, level 2 the prefetched icon, and any other level
            // the plain study icon; every branch sets an icon because the renderer's label is
            // reused from cell to cell.
            if (st.getLevel() == 1){
                label.setIcon(StudyListTable.prefetchingIcon);
            }
            else if (st.getLevel() == 2){
                label.setIcon(StudyListTable.prefetchedIcon);
            }
            else{
                label.setIcon(StudyListTable.studyIcon);
            }
            return label;
        }
        return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
}
