package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import elrono.dicom2.PatientNode;
import elrono.dicom2.Study;

public class StatusCellRenderer extends DefaultTableCellRenderer {
   /**
    * Renders a cell; the first column gets an icon for the patient or study of the row.
    *
    * @param table      JTable
    * @param value      Object
    * @param isSelected boolean
    * @param hasFocus   boolean
    * @param row        int
    * @param column     int
    * @return Component
    */
   @Override
   public Component getTableCellRendererComponent(final JTable table, final Object value,
         final boolean isSelected, final boolean hasFocus, final int row, final int column) {
      // The cast means this renderer only works inside a PatientStudyTable; any other JTable
      // throws ClassCastException.
      final PatientStudyTable pstable = (PatientStudyTable)table;

      final JLabel cell = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row,
            column);
      cell.setIcon(null);

      // Only the first column gets an icon; locked records show the wait icon instead of their
      // type icon.
      if (column == 0) {
         // mode 1: study rows
         if (pstable.getTableModel().getMode() == 1) {
            // The view row may differ from the model row once a wrapper sorts or filters, so it is
            // mapped back to PatientStudyTableModel before the lookup.
            final int implRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, PatientStudyTableModel.class);
            final Study study = (Study)pstable.getTableModel().getItemAt(implRow);
            // getItemAt returns null for rows past the current list; then no icon is set here.
            if (study != null) {
               if (study.isLocked()) {
                  cell.setIcon(PatientStudyTable.WAIT_ICON);
               }
               else {
                  cell.setIcon(PatientStudyTable.STUDY_ICON);
               }
            }
         }
         // mode 0: patient rows
         else if (pstable.getTableModel().getMode() == 0) {
            final int implRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, PatientStudyTableModel.class);
            final PatientNode pnode = (PatientNode)pstable.getTableModel().getItemAt(implRow);
            if (pnode != null) {
               if (pnode.isLocked()) {
                  cell.setIcon(PatientStudyTable.WAIT_ICON);
               }
               else {
                  cell.setIcon(PatientStudyTable.PATIENT_ICON);
               }
            }

         }
      }
      else if (pstable.getTableModel().getMode() == 1 & column == 11) {
         // status column
      }

      return cell;

   }
}
