package imageviewer.widgets.hierarchy;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A TableCellRenderer that renders an icon before the column
 * Value. It only renders the icon for Column 0.
 *
 * @see PatientStudyTable
 * @see SeriesTable
 */
public class IconCellRenderer2 extends DefaultTableCellRenderer {

    /**
     * Create the JLabel that is rendered in the currently requested cell.
     */
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int colIndex) {

        // Only column 0 gets an icon. The table must be an InstanceTable with a non-null model, or
        // the cast and lookup below fail. The renderer returns the same label for every cell, so
        // the icon is set on each call.
        if (colIndex == 0) {
            JLabel cellRenderer = null;

            if (value != null) {
                cellRenderer = (JLabel) (super.getTableCellRendererComponent(
                        table, value.toString(), isSelected, hasFocus, row, colIndex));
            } else {
                cellRenderer = (JLabel) (super.getTableCellRendererComponent(
                        table, null, isSelected, hasFocus, row, colIndex));
            }

            // The icon follows the view level of the model
            switch (((InstanceTable) table).getInstanceModel().getViewLevel()) {
                // Levels 4 to 7 (RT objects) and 0 have no icon of their own and fall through to
                // the generic icon.
                case 1:
                    cellRenderer.setIcon(InstanceTable.imageIcon);
                    break;

                case 2:
                    cellRenderer.setIcon(InstanceTable.pdfIcon);
                    break;

                case 3:
                    cellRenderer.setIcon(InstanceTable.presentationStateIcon);
                    break;

                case 8:
                    cellRenderer.setIcon(InstanceTable.srIcon);
                    break;

                case 9:
                    cellRenderer.setIcon(InstanceTable.keyIcon);
                    break;

                default:
                    cellRenderer.setIcon(InstanceTable.genericIcon);

            }

            return cellRenderer;
        } else {
            setIcon(null);
            return super.getTableCellRendererComponent(
                    table, value, isSelected, hasFocus, row, colIndex);
        }
    }

}
