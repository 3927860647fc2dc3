// Stand-in for the commercial JIDE grid class com.jidesoft.grid.CellStyleTableHeader (not served): a table
// header whose cells take their look from the table model's HeaderStyleModel.
package com.jidesoft.grid;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

public class CellStyleTableHeader extends JTableHeader {
    public static final String UI_DELEGATE_CLASS_ID = "CellStyleTableHeaderUIDelegate";

    public CellStyleTableHeader() {
    }

    public CellStyleTableHeader(TableColumnModel model) {
        super(model);
    }

    /** The UIManager key whose value names the TableHeaderUIDelegate class the header UI uses. */
    public String getUIDelegateClassID() {
        return UI_DELEGATE_CLASS_ID;
    }

    /** The style of the header cell of the given view column, or null. */
    public CellStyle getCellStyleAt(int row, int viewColumn) {
        JTable table = getTable();
        if (table == null || viewColumn < 0) {
            return null;
        }
        HeaderStyleModel styleModel = (HeaderStyleModel) TableModelWrapperUtils.getActualTableModel(table.getModel(), HeaderStyleModel.class);
        if (styleModel == null || !styleModel.isHeaderStyleOn()) {
            return null;
        }
        return styleModel.getHeaderStyleAt(row, table.convertColumnIndexToModel(viewColumn));
    }

    /** Applies the header cell style of the column to the component its renderer returned. */
    protected void applyCellStyle(Component component, CellStyle style) {
        if (style == null) {
            return;
        }
        if (style.getFont() != null) {
            component.setFont(style.getFont());
        }
        if (style.getForeground() != null) {
            component.setForeground(style.getForeground());
        }
        if (style.getBackground() != null) {
            component.setBackground(style.getBackground());
        }
        if (component instanceof JLabel) {
            JLabel label = (JLabel) component;
            if (style.getIcon() != null) {
                label.setIcon(style.getIcon());
            }
            if (style.getHorizontalAlignment() != -1) {
                label.setHorizontalAlignment(style.getHorizontalAlignment());
            }
            if (style.getVerticalAlignment() != -1) {
                label.setVerticalAlignment(style.getVerticalAlignment());
            }
            if (style.getBorder() != null) {
                label.setBorder(style.getBorder());
            }
        }
    }

    @Override
    protected TableCellRenderer createDefaultRenderer() {
        final TableCellRenderer base = super.createDefaultRenderer();
        return (table, value, isSelected, hasFocus, row, column) -> {
            Component component = base.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
            applyCellStyle(component, getCellStyleAt(0, column));
            return component;
        };
    }
}
