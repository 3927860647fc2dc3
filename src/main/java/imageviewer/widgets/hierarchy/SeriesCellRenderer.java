/*
 * Renders series table cells; in the first column it shows the value as text plus an icon chosen
 * by whether that row's series is locked, and in other columns it clears the icon so a reused
 * renderer does not carry one over.
 */
package imageviewer.widgets.hierarchy;

import com.jidesoft.grid.TableModelWrapperUtils;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class SeriesCellRenderer extends DefaultTableCellRenderer {

    public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col) {
    	// On the first column show an icon
    	if (col == 0)	{
	        JLabel renderer = null;
	        if (value != null)
	            renderer = (JLabel)super.getTableCellRendererComponent(table, value.toString(), isSelected, hasFocus, row, col);
	       	else
	            renderer = (JLabel)super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, col);
	        // The view row can differ from the model row after sorting, so it is mapped back to
	        // the series model row before the series is looked up.
	        int actualRow = TableModelWrapperUtils.getActualRowAt(table.getModel(), row, SeriesTableModel.class);
	        if (((SeriesTable)table).getSeriesModel().getSeries(actualRow).isLocked())
	        	renderer.setIcon(PatientStudyTable.WAIT_ICON);
	        else
	            renderer.setIcon(SeriesTable.seriesIcon);
	        return renderer;
    	}
    	
		setIcon(null);
		return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, col);
     }
}
